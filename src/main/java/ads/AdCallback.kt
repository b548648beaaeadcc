package ads

/** Told when an ad loader has loaded (r) or failed with a message (q). */
interface AdCallback {
    fun r(holder: AdLoaderBase)
    fun q(message: String)
}
