/*
 * Stores a filter's source, predicate and wanted result; iterator() hands them to a new
 * FilteringIterator on each call, so nothing is filtered until iteration.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/**
 * A lazy sequence of the source's elements whose predicate result equals expected.
 */
public final class FilteringSequence implements Sequence {
    public final Sequence source;
    public final Function1 predicate;
    /**
     * True keeps matching elements, false keeps the rest.
     */
    public final boolean expected;

    public FilteringSequence(Sequence source, Function1 predicate, boolean expected) {
        this.source = source;
        this.predicate = predicate;
        this.expected = expected;
    }

    @Override
    public Iterator iterator() {
        return new FilteringIterator(this);
    }
}
