/*
 * Updates a RewardedInterstitialAdHolder when a rewarded interstitial load finishes, then forwards
 * the outcome to the holder's callback if one is set.
 */
package rewarded

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class RewardedInterstitialLoadCallback(@JvmField val holder: RewardedInterstitialAdHolder) : RewardedInterstitialAdLoadCallback() {

    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        // The flags and ad are stored before the callback runs, so it sees loaded true, loading
        // false and the new ad.
        holder.isLoaded.set(true)
        holder.isLoading.set(false)
        holder.rewardedInterstitialAd = ad
        holder.callback?.onAdLoaded(holder)
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        holder.isLoaded.set(false)
        holder.isLoading.set(false)
        // Any earlier ad is dropped on failure, and the callback receives only the error's message
        // text.
        holder.rewardedInterstitialAd = null
        holder.callback?.onAdFailedToLoad(adError.message)
    }
}
