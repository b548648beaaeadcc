/*
 * Wraps an inflated native ad layout, whose root view must be a NativeAdView or the cast in init
 * throws.
 */
package app.ui.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAdView

class NativeAdViewHolder(adapter: LanguageAdapter, itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val adView: NativeAdView

    init {
        this.adView = itemView as NativeAdView
    }
}
