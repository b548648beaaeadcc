// Stands in for the Google Mobile Ads SDK's LoadAdError: why an ad request was not filled.
package com.google.android.gms.ads

class LoadAdError(val message: String)
