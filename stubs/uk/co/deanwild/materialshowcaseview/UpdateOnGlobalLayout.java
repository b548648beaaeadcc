// Stands in for MaterialShowcaseView's UpdateOnGlobalLayout: redraws the
// overlay when the layout moves its target.
package uk.co.deanwild.materialshowcaseview;

import android.view.ViewTreeObserver;

public class UpdateOnGlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private final MaterialShowcaseView view;

    public UpdateOnGlobalLayout(MaterialShowcaseView view) { this.view = view; }

    @Override
    public void onGlobalLayout() { view.invalidate(); }
}
