// Stands in for the Google Mobile Ads SDK's FullScreenContentCallback.
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    abstract fun onAdDismissedFullScreenContent()
}
