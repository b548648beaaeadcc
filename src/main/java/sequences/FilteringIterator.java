/*
 * Lazily yields the elements of sequence.source whose predicate result equals sequence.expected,
 * so expected false yields the elements the predicate rejects. The state field caches one
 * lookahead: hasNext and next call advance only when state is -1, and next resets it. Because of
 * this, repeated hasNext calls never skip an element.
 */
package sequences;

import java.util.Iterator;
import java.util.NoSuchElementException;

import markers.IteratorMarker;

public final class FilteringIterator implements Iterator, IteratorMarker {

    public final Iterator iterator;

    public final FilteringSequence sequence;

    public Object nextItem;

    // -1: not computed yet, 0: exhausted, 1: nextItem holds the next match
    public int state;

    public FilteringIterator(FilteringSequence filteringSequence) {
        this.sequence = filteringSequence;
        this.iterator = this.sequence.source.iterator();
        this.state = -1;
    }

    /**
     * Pulls from the source until one element matches. For example, source 1, 2, 3 with predicate
     * even and expected true stores 2 and sets state 1; a later call finds no further match and
     * sets state 0.
     */
    public final void advance() {
        Object element;
        while (true) {
            if (this.iterator.hasNext()) {
                element = this.iterator.next();
                FilteringSequence filteringSequence = this.sequence;
                if (((Boolean) filteringSequence.predicate.invoke(element)).booleanValue() == filteringSequence.expected) {
                    break;
                }
            } else {
                this.state = 0;
                return;
            }
        }
        this.nextItem = element;
        this.state = 1;
    }

    @Override
    public final boolean hasNext() {
        if (this.state == -1) {
            advance();
        }
        return this.state == 1;
    }

    @Override
    public final Object next() {
        if (this.state == -1) {
            advance();
        }
        if (this.state == 0) {
            throw new NoSuchElementException();
        }
        Object item = this.nextItem;
        // nextItem is cleared so the iterator keeps no reference to an element it has already
        // returned.
        this.nextItem = null;
        this.state = -1;
        return item;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
