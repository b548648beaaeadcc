// Stands in for MaterialShowcaseView's CircleShape (shrunk as s8.i_2): a circle around the target.
package s8;

public class i_2 {
    public final ej.b_2 target;
    public final int kind;
    public int padding;

    public i_2(ej.b_2 target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public void c(int padding) { this.padding = padding; }
}
