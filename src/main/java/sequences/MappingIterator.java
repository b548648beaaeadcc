/*
 * Applies source.transform to each element of source.sequence only when next is called, once per
 * element and with no caching. hasNext forwards to the underlying iterator, and removal is
 * unsupported.
 */
package sequences;

import java.util.Iterator;

import markers.IteratorMarker;

public final class MappingIterator implements Iterator, IteratorMarker {
    public final TutorialClickListener source;
    public final Iterator iterator;

    public MappingIterator(TutorialClickListener transformingSequence) {
        this.source = transformingSequence;
        this.iterator = transformingSequence.sequence.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return this.source.transform.invoke(this.iterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
