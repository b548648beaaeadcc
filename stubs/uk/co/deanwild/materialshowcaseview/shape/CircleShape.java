// Stands in for MaterialShowcaseView's CircleShape: a circle around the target.
package uk.co.deanwild.materialshowcaseview.shape;

import uk.co.deanwild.materialshowcaseview.target.ViewTarget;

public class CircleShape {
    public final ViewTarget target;
    public final int kind;
    public int padding;

    public CircleShape(ViewTarget target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public void setPadding(int padding) { this.padding = padding; }
}
