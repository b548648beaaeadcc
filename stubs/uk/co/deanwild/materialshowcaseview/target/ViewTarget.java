// Stands in for MaterialShowcaseView's ViewTarget: the view the overlay points at.
package uk.co.deanwild.materialshowcaseview.target;

import android.view.View;

public class ViewTarget {
    public final View view;

    public ViewTarget(View view) { this.view = view; }
}
