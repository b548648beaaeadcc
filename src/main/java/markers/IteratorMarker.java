package markers;

/**
 * Marks the project's read-only iterators.
 */
public interface IteratorMarker {
}
