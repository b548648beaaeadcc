/*
 * Holds the state of one rewarded interstitial ad for an ad unit: the loaded ad, atomic loading
 * and loaded flags, and the callback, listener, handler and request used with that load.
 */
package rewarded

import ads.AdCallback
import ads.AdLoaderBase
import ads.AdRequest
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import handler.AdLoadedHandler
import java.util.concurrent.atomic.AtomicBoolean
import listener.AdListener

class RewardedInterstitialAdHolder(adUnitId: String) : AdLoaderBase(adUnitId) {
    /**
     * RewardedInterstitialLoadCallback sets this on a successful load and clears it to null on
     * failure.
     */
    @JvmField
    var rewardedInterstitialAd: RewardedInterstitialAd? = null
    @JvmField
    val isLoading = AtomicBoolean(false)
    @JvmField
    val isLoaded = AtomicBoolean(false)
    @JvmField
    var callback: AdCallback? = null
    @JvmField
    var listener: AdListener? = null
    @JvmField
    var handler: AdLoadedHandler? = null
    @JvmField
    var request: AdRequest? = null
}
