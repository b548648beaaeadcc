// Stands in for MaterialShowcaseView's circular-reveal animation factory (shrunk as a9.e_2).
package a9;

public class e_2 {
    public final int kind;

    public e_2(int kind) { this.kind = kind; }
}
