package ads

/** Told when an ad loader's ad is ready or failed to load (with the error message). */
interface AdCallback {
    /**
     * Passes the loader back, so the receiver can read its adUnitId.
     */
    fun onAdLoaded(holder: AdLoaderBase)

    fun onAdFailedToLoad(message: String)
}
