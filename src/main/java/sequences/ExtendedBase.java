/*
 * EmptyBase subclass adding no members; its int constructor ignores the argument.
 */
package sequences;

public class ExtendedBase extends EmptyBase {

    public ExtendedBase() {}

    public ExtendedBase(int i) {}
}
