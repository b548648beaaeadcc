// Stands in for MaterialShowcaseView's ViewTarget (shrunk as ej.b_2): the view the overlay points at.
package ej;

import android.view.View;

public class b_2 {
    public final View view;

    public b_2(View view) { this.view = view; }
}
