/*
 * Checks that IntegrityChecker runs the integrity model from NativeBridge.models on a text and
 * flags it for any label other than "none". With no model registered, nothing is flagged.
 */
package integrity

import ml.FeatureType
import ml.NativeBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class IntegrityCheckerTest {
    @Test
    fun flagsLabelsOtherThanNone() {
        val models = NativeBridge.models
        val type = FeatureType.MTML_INTEGRITY_DETECT
        assertFalse(IntegrityChecker.isIntegrityFlagged("no model"))
        // The fake model also checks that the first float input holds 30 values.
        models[type] = { floats, texts ->
            assertEquals(30, floats[0].size)
            arrayOf(if (texts[0] == "bad") "spam" else "none")
        }
        assertFalse(IntegrityChecker.isIntegrityFlagged("ok"))
        assertTrue(IntegrityChecker.isIntegrityFlagged("bad"))
        models[type] = { _, _ -> throw IllegalStateException("model failed") }
        // A throwing model gets that call flagged.
        assertTrue(IntegrityChecker.isIntegrityFlagged("any"))
        // The failure marked the checker as crashing: from then on nothing is flagged.
        models[type] = { _, _ -> arrayOf("spam") }
        assertFalse(IntegrityChecker.isIntegrityFlagged("bad"))
        // The model map is shared, so it is cleared for other tests.
        models.clear()
    }
}
