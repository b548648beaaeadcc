// Stands in for MaterialShowcaseView's global-layout listener (shrunk as n.e_2): redraws the
// overlay when the layout moves its target.
package n;

import android.view.ViewTreeObserver;

public class e_2 implements ViewTreeObserver.OnGlobalLayoutListener {
    private final cj.e_2 view;

    public e_2(cj.e_2 view) { this.view = view; }

    @Override
    public void onGlobalLayout() { view.invalidate(); }
}
