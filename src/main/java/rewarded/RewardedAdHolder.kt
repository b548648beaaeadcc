/*
 * Holds the state of one rewarded ad for an ad unit: the loaded RewardedAd, atomic loading and
 * loaded flags, and the callback, listener, handler and request used with that load.
 */
package rewarded

import ads.AdCallback
import ads.AdLoaderBase
import ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import handler.AdLoadedHandler
import java.util.concurrent.atomic.AtomicBoolean
import listener.AdListener

class RewardedAdHolder(adUnitId: String) : AdLoaderBase(adUnitId) {
    @JvmField
    var rewardedAd: RewardedAd? = null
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
