// Stands in for MaterialShowcaseView's fade animation factory (shrunk as p7.d_2).
package p7;

public class d_2 {
    public final int kind;

    public d_2(int kind) { this.kind = kind; }
}
