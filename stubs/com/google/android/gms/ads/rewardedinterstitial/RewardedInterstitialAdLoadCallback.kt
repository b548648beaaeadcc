// Stands in for the Google Mobile Ads SDK's RewardedInterstitialAdLoadCallback.
package com.google.android.gms.ads.rewardedinterstitial

import com.google.android.gms.ads.LoadAdError

abstract class RewardedInterstitialAdLoadCallback {
    open fun onAdLoaded(ad: RewardedInterstitialAd) {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
