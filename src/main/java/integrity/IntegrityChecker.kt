/*
 * Asks a native model feature whether a text input is flagged for integrity, returning true
 * whenever the prediction is not the literal "none". Any error is passed to ErrorReporter along
 * with this object.
 */
package integrity

import reporting.ErrorReporter
import ml.FeatureType
import ml.NativeBridge

object IntegrityChecker {

    @JvmField
    var integrityEnabled = false

    @JvmField
    var integrityChecked = false

    fun isIntegrityFlagged(input: String): Boolean {
        // When ErrorReporter has disabled this object, the answer is false and no native call is
        // made.
        if (ErrorReporter.isDisabled(this)) {
            return false
        }
        return try {
            // A skipped or failed prediction leaves the result null, which is not "none"
            var result: String? = null
            if (!ErrorReporter.isDisabled(this)) {
                try {
                    // The dense input is 30 zeroed floats, so only the text input can vary the
                    // prediction.
                    val features = FloatArray(30) { 0f }
                    val outputs = NativeBridge.runFeature(
                        FeatureType.MTML_INTEGRITY_DETECT,
                        arrayOf(features),
                        arrayOf(input)
                    )
                    // A null output array, or a null first entry, counts as "none", so the input
                    // is not flagged; for example ["none"] gives false and any other string gives
                    // true.
                    if (outputs != null) {
                        result = outputs[0] ?: "none"
                    } else {
                        result = "none"
                    }
                } catch (e: Throwable) {
                    ErrorReporter.report(this, e)
                }
            }

            "none" != result
        } catch (e: Throwable) {
            // A failure outside the prediction step is reported and treated as not flagged.
            ErrorReporter.report(this, e)
            false
        }
    }
}
