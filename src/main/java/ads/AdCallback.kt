package ads

/** Told when an ad loader's ad is ready (r) or failed to load (q, with the error message). */
interface AdCallback {
    fun r(holder: AdLoaderBase)

    fun q(message: String)
}
