/*
 * Base class with no members, extended by ExtendedBase.
 */
package sequences;

public class EmptyBase {
}
