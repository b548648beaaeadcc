// Stands in for the Google Mobile Ads SDK's AdLoader and the ad service behind it: a request is
// filled only with an ad that a test has handed in for its ad unit; otherwise it fails with no fill.
package com.google.android.gms.ads

import java.util.concurrent.ConcurrentHashMap

class AdLoader(
    private val adUnitId: String,
    private val onLoaded: (Any) -> Unit,
    private val onFailed: (LoadAdError) -> Unit
) {
    fun loadAd() {
        val ad = inventory.remove(adUnitId)
        if (ad != null) onLoaded(ad) else onFailed(LoadAdError("No fill"))
    }

    companion object {
        /** Ads handed in per ad unit id; each fills one request. */
        @JvmField
        val inventory = ConcurrentHashMap<String, Any>()
    }
}
