package sequences;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/**
 * A lazy sequence that applies transform to each element of sequence.
 */
public final class TutorialClickListener implements Sequence {
    public final Sequence sequence;
    public final Function1 transform;

    public TutorialClickListener(Sequence sequence, Function1 transform) {
        this.sequence = sequence;
        this.transform = transform;
    }

    @Override
    public Iterator iterator() {
        // Each call makes a new iterator, so every walk applies transform again.
        return new MappingIterator(this);
    }
}
