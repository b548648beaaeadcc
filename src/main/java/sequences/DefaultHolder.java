/*
 * BaseHolder subclass whose two constructors both pass 0, ignoring any int argument.
 */
package sequences;

public class DefaultHolder extends BaseHolder {

    public DefaultHolder() {
        super(0);
    }

    public DefaultHolder(int i) {
        super(0);
    }
}
