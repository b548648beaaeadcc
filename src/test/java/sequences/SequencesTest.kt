/*
 * Checks two lazy sequence wrappers. FilteringSequence keeps matches when its flag is true and
 * drops them when false, reading the source only as far as next() needs. TutorialClickListener
 * maps one element per next(). Neither iterator supports remove().
 */
package sequences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SequencesTest {

    @Test
    fun filteringKeepsOrDropsMatchesLazily() {
        val read = mutableListOf<Int>()
        val source = generateSequence(1) { it + 1 }.take(5).map { read.add(it); it }
        val even = { n: Any? -> (n as Int) % 2 == 0 }

        val kept = FilteringSequence(source, even, true).iterator()
        assertEquals(2, kept.next())
        // Reaching 2 read only 1 and 2, so matches are pulled one at a time.
        assertEquals(listOf(1, 2), read)
        assertEquals(listOf(4), kept.asSequence().toList())
        assertFalse(kept.hasNext())
        assertThrows<NoSuchElementException> { kept.next() }
        assertThrows<UnsupportedOperationException> { (kept as MutableIterator<*>).remove() }

        // A new iterator reruns the source, and the false flag yields the odd numbers.
        assertEquals(listOf(1, 3, 5), FilteringSequence(source, even, false).toList())
    }

    @Test
    fun mappingAppliesTheTransformOncePerNext() {
        var calls = 0
        val mapped = TutorialClickListener(sequenceOf("a", "b")) { s -> calls++; (s as String).uppercase() }
        val iterator = mapped.iterator()
        assertEquals(true, iterator.hasNext())
        // hasNext() alone does not call the transform.
        assertEquals(0, calls)
        assertEquals("A", iterator.next())
        assertEquals("B", iterator.next())
        assertEquals(2, calls)
        assertFalse(iterator.hasNext())
        assertThrows<UnsupportedOperationException> { (iterator as MutableIterator<*>).remove() }
    }

    /**
     * Passes only if the block throws T. Another throwable is rethrown, and no throw at all fails.
     */
    private inline fun <reified T : Throwable> assertThrows(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            if (e is T) return
            throw e
        }
        throw AssertionError("expected " + T::class.java.simpleName)
    }
}
