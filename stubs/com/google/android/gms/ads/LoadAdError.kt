// Stands in for the Google Mobile Ads SDK's LoadAdError.
package com.google.android.gms.ads

class LoadAdError(val message: String)
