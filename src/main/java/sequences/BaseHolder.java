package sequences;

/**
 * Common base of the sequence holders; keeps the int its subclass passes.
 */
public class BaseHolder {
    /**
     * Final, set once by the subclass constructor through super.
     */
    public final int value;

    public BaseHolder(int value) {
        this.value = value;
    }
}
