/*
 * Keeps the app's ad state in LiveData for screens to observe: loaded native ads keyed by
 * placement, whether any native ad is loaded, and whether a banner filled. Native ads enter and
 * leave only through setNativeAd, which republishes the map and the load flag together. The
 * interstitial is held in a plain field and is given up when shown. The next one is then loaded
 * when the shown one is dismissed.
 */
package ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

/** The app's ads: native ads per placement, the interstitial and the banners. */
object AppConfig {
    const val INTERSTITIAL_UNIT = "interstitial"
    const val BANNER_UNIT = "banner"

    /** Placement -> ConfigValue of its loaded native ad. */
    private val nativeAds = MutableLiveData<HashMap<String, Any?>>(HashMap())

    /** True while some native ad is loaded. */
    private val loadState = MutableLiveData(false)

    /** True once a banner shows, false when none was filled. */
    private val banner = MutableLiveData<Boolean>()

    private var interstitial: InterstitialAd? = null

    fun observeNativeAd(owner: LifecycleOwner, observer: Observer<Any?>) = nativeAds.observe(owner, observer)

    fun observeLoadState(owner: LifecycleOwner, observer: Observer<Any?>) = loadState.observe(owner, observer)

    fun observeBanner(owner: LifecycleOwner, observer: Observer<Any?>) = banner.observe(owner, observer)

    fun loadNativeAd(context: Context, key: String, adUnitId: String?) {
        AdLoader(adUnitId ?: return, { ad -> setNativeAd(key, ConfigValue(ad)) }, {}).loadAd()
    }

    fun destroyNativeAd(key: String) = setNativeAd(key, null)

    private fun setNativeAd(key: String, value: ConfigValue?) {
        // Copies the map so observers get a new object and none holds a map that changes under it;
        // setting value must happen on the main thread.
        val ads = HashMap(nativeAds.value!!)
        if (value == null) ads.remove(key) else ads[key] = value
        nativeAds.value = ads
        // Example: with home and quit_app loaded, destroying quit_app leaves one entry, so the
        // flag stays true.
        loadState.value = ads.isNotEmpty()
    }

    fun loadInterstitial() {
        AdLoader(INTERSTITIAL_UNIT, { ad -> interstitial = ad as InterstitialAd }, {}).loadAd()
    }

    fun isInterstitialReady() = interstitial != null

    /** Shows the loaded interstitial at [placement] and continues when it closes; without one continues at once. */
    fun showInterstitial(activity: Activity, placement: String, then: () -> Unit) {
        val ad = interstitial ?: return then()
        // Cleared before showing so the same ad cannot be shown twice.
        interstitial = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Loads the next interstitial before continuing, so a later call may find one
                // ready.
                loadInterstitial()
                then()
            }
        }
        ad.show(activity)
    }

    fun loadBanner(activity: Activity, container: ViewGroup) {
        AdLoader(BANNER_UNIT, { ad ->
            container.removeAllViews()
            container.addView(ad as View)
            banner.value = true
        }, { banner.value = false }).loadAd()
    }

    fun getNavigationBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id == 0) 0 else context.resources.getDimensionPixelSize(id)
    }
}
