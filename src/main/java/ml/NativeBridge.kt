package ml

/**
 * Runs the on-device model registered for a feature type. No model ships with the app, so a
 * feature without one gives no output.
 */
object NativeBridge {
    @JvmField
    val models = HashMap<FeatureType, (Array<FloatArray>, Array<String>) -> Array<String?>?>()

    /**
     * A type with no registered model gives null rather than throwing.
     */
    @JvmStatic
    fun runFeature(type: FeatureType, floats: Array<FloatArray>, texts: Array<String>): Array<String?>? =
        models[type]?.invoke(floats, texts)
}
