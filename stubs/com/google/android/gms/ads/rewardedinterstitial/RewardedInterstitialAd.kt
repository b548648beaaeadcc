// Stands in for the Google Mobile Ads SDK's RewardedInterstitialAd.
package com.google.android.gms.ads.rewardedinterstitial

abstract class RewardedInterstitialAd
