// Stands in for MaterialShowcaseView's FadeAnimationFactory.
package uk.co.deanwild.materialshowcaseview;

public class FadeAnimationFactory {
    public final int kind;

    public FadeAnimationFactory(int kind) { this.kind = kind; }
}
