// Stands in for the Google Mobile Ads SDK's NativeAd: the assets of a loaded native ad.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import com.google.android.gms.ads.MediaContent

abstract class NativeAd {
    abstract val icon: Image?
    abstract val headline: String?
    abstract val body: String?
    abstract val mediaContent: MediaContent?
    abstract val callToAction: String?

    abstract class Image {
        abstract val drawable: Drawable?
    }
}
