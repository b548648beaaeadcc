// Stands in for the Google Mobile Ads SDK's RewardedAd.
package com.google.android.gms.ads.rewarded

abstract class RewardedAd
