/*
 * Kotlin Sequence that also opens two further sequences by an int index.
 */
package sequences;

import kotlin.sequences.Sequence;

public interface SequenceSource extends Sequence {
    Sequence openFirst(int index);

    Sequence openSecond(int index);
}
