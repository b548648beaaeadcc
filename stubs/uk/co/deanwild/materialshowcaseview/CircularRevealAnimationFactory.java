// Stands in for MaterialShowcaseView's CircularRevealAnimationFactory.
package uk.co.deanwild.materialshowcaseview;

public class CircularRevealAnimationFactory {
    public final int kind;

    public CircularRevealAnimationFactory(int kind) { this.kind = kind; }
}
