/*
 * Provides one Observer class whose behaviour and owner type depend on the kind value, used by the
 * splash, language-selection and quit-ad screens. Kind 0 reads a map of ConfigValue entries keyed
 * by placement and sets the splash's languageSelected flag once the "select_language" ad exists;
 * TimeoutChecker polls that flag. Kind 1 takes a Boolean and adds or clears bottom padding on the
 * language screen's content layout. Kind 2 renders the "select_language" ad into that screen's ad
 * container, and the remaining kinds render the "quit_app" ad into a NativeAdHolder, capping its
 * media height to a share of the screen.
 */
package app.download.ui

import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.media.dialog.NativeAdHolder
import com.all.social.video.downloader.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import ads.AppConfig
import ads.ConfigValue
import config.FeatureFlags
import app.ui.layout.ViewLayoutChangeListener
import logging.Logger

/**
 * The owner must match the kind: 0 needs a SplashFragment, 1 and 2 a SelectLanguageFragment, and
 * anything else a NativeAdHolder. A mismatch, or a value of the wrong type, throws
 * ClassCastException inside onChanged.
 */
class ObserverAction(
    private val owner: Fragment,
    private val kind: Int
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val splash = owner as SplashFragment
                val map = value as HashMap<String, Any?>
                // A missing entry or an entry without an ad leaves the flag as it was; this branch
                // only ever sets it to true.
                val entry = map["select_language"] as ConfigValue?
                if (entry?.ad != null) {
                    splash.languageSelected.set(true)
                }
            }
            1 -> {
                val fragment = owner as SelectLanguageFragment
                // The value must be a Boolean here: true adds padding for the navigation bar and
                // false removes it.
                if (value as Boolean) {
                    val contentView = fragment.binding.contentLayout
                    val paddingLeft = contentView.paddingLeft
                    val paddingTop = contentView.paddingTop
                    val paddingRight = contentView.paddingRight
                    val navBarHeight = AppConfig.getNavigationBarHeight(fragment.requireContext())
                    val context = fragment.requireContext()
                    val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val metrics = DisplayMetrics()
                    // Example: at densityDpi 480, 480 * 4 / 160 gives 12 px; with a 126 px
                    // navigation bar the bottom padding becomes 138 px. The other three paddings
                    // keep their current values.
                    manager.defaultDisplay.getMetrics(metrics)
                    // Extra 4dp below the bottom inset
                    contentView.setPadding(
                        paddingLeft,
                        paddingTop,
                        paddingRight,
                        (((metrics.densityDpi.toFloat() * 4.0f) / DisplayMetrics.DENSITY_DEFAULT).toInt()) + navBarHeight
                    )
                } else {
                    val contentView = fragment.binding.contentLayout
                    val paddingLeft = contentView.paddingLeft
                    val paddingTop = contentView.paddingTop
                    // Only the bottom padding is reset to 0; left, top and right are read back and
                    // kept.
                    contentView.setPadding(paddingLeft, paddingTop, contentView.paddingRight, 0)
                }
            }
            2 -> {
                val fragment = owner as SelectLanguageFragment
                val map = value as HashMap<String, Any?>
                val entry = map["select_language"] as ConfigValue?
                if (entry != null) {
                    // The ad may be a NativeAd, which is inflated and bound here, or a ready-made
                    // View. Any other value leaves view null, and the container is left untouched.
                    val content = entry.ad
                    var view: View? = null
                    if (content is NativeAd) {
                        // Inflating with a null root means the layout's own root layout_
                        // attributes are not applied until the view is added to the container.
                        val adView = LayoutInflater.from(fragment.context)
                            .inflate(R.layout.admob_native_ad_big_item, null, false) as NativeAdView
                        view = adView
                        val ad = content
                        adView.visibility = View.VISIBLE
                        val iconView = adView.findViewById<ImageView>(R.id.ad_icon)
                        // With no icon the icon view is hidden, but it is still registered below.
                        if (ad.icon != null) {
                            iconView.visibility = View.VISIBLE
                            iconView.setImageDrawable(ad.icon!!.drawable)
                        } else {
                            iconView.visibility = View.GONE
                        }
                        // Registering each asset view on the NativeAdView links those views to the
                        // ad the SDK serves.
                        adView.iconView = iconView
                        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
                        headlineView.text = ad.headline
                        adView.headlineView = headlineView
                        val bodyView = adView.findViewById<TextView>(R.id.ad_body)
                        // Body and media views are optional in the layout; findViewById returns
                        // null when the id is absent, and that asset is then skipped.
                        if (bodyView != null) {
                            bodyView.text = ad.body
                            adView.bodyView = bodyView
                        }
                        val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
                        if (mediaView != null) {
                            adView.mediaView = mediaView
                            if (ad.mediaContent != null) {
                                mediaView.mediaContent = ad.mediaContent
                            }
                        }
                        val button = adView.findViewById<Button>(R.id.ad_call_to_action)
                        if (ad.callToAction != null) {
                            button.visibility = View.VISIBLE
                            button.text = ad.callToAction
                        } else {
                            button.visibility = View.GONE
                        }
                        adView.callToActionView = button
                        // The ad is assigned after all asset views are registered, so it binds to
                        // views that are already in place.
                        adView.nativeAd = ad
                    } else if (content is View) {
                        view = content
                    }
                    if (view != null) {
                        // The listener is attached before the view is added, so it also sees the
                        // view's first layout pass.
                        view.addOnLayoutChangeListener(ViewLayoutChangeListener(fragment, 2))
                        // Clearing first means a repeated emission replaces the previous ad
                        // instead of stacking a second one.
                        fragment.binding.adContainer.removeAllViews()
                        fragment.binding.adContainer.addView(view)
                    }
                } else {
                    // With no entry for this placement, the bottom padding is dropped to 0 and the
                    // ad container keeps whatever it held.
                    val contentView = fragment.binding.contentLayout
                    contentView.setPadding(contentView.paddingLeft, contentView.paddingTop, contentView.paddingRight, 0)
                }
            }
            else -> {
                val holder = owner as NativeAdHolder
                val map = value as HashMap<String, Any?>
                // A null entry makes content null below, so neither type check matches and nothing
                // is shown.
                val entry = map["quit_app"] as ConfigValue?
                if (holder.activity != null && holder.context != null) {
                    val content = entry?.ad
                    if (content is NativeAd) {
                        val adView = LayoutInflater.from(holder.context)
                            .inflate(R.layout.admob_native_ad_big_item, null, false) as NativeAdView
                        val ad = content
                        adView.visibility = View.VISIBLE
                        val iconView = adView.findViewById<ImageView>(R.id.ad_icon)
                        if (ad.icon != null) {
                            iconView.visibility = View.VISIBLE
                            iconView.setImageDrawable(ad.icon!!.drawable)
                        } else {
                            iconView.visibility = View.GONE
                        }
                        adView.iconView = iconView
                        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
                        headlineView.text = ad.headline
                        adView.headlineView = headlineView
                        val bodyView = adView.findViewById<TextView>(R.id.ad_body)
                        if (bodyView != null) {
                            bodyView.text = ad.body
                            adView.bodyView = bodyView
                        }
                        val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
                        if (mediaView != null) {
                            adView.mediaView = mediaView
                            if (ad.mediaContent != null) {
                                mediaView.mediaContent = ad.mediaContent
                            }
                            val context = adView.context
                            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                            val defaultDisplay = manager.defaultDisplay
                            // getSize fills the point with the display size in pixels; only its
                            // height is used.
                            val point = Point()
                            defaultDisplay.getSize(point)
                            // Cap the media height to a configured share of the screen height
                            val ratio = FeatureFlags.getAdMediaHeightRatio()
                            // Example: a 2000 px tall display with ratio 0.4 gives maxHeight 800,
                            // so a media view declared 1000 px tall is cut to 800. Special heights
                            // such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) are negative, fall
                            // below any non-negative cap, and are left as they are.
                            val maxHeight = (point.y * ratio).toInt()
                            val message =
                                "AdmobNativeAdViewItemHolder " + mediaView.layoutParams.height + " , " + maxHeight + " , " + ratio
                            Logger.log(message)
                            if (mediaView.layoutParams.height > maxHeight) {
                                mediaView.layoutParams.height = maxHeight
                                // Changing layoutParams.height in place does not re-measure the
                                // view, so a layout pass is requested explicitly.
                                mediaView.requestLayout()
                                val resizedMessage =
                                    "AdmobNativeAdViewItemHolder " + mediaView.width + " , " + mediaView.height
                                Logger.log(resizedMessage)
                            }
                        }
                        val button = adView.findViewById<Button>(R.id.ad_call_to_action)
                        if (ad.callToAction != null) {
                            button.visibility = View.VISIBLE
                            button.text = ad.callToAction
                        } else {
                            button.visibility = View.GONE
                        }
                        adView.callToActionView = button
                        adView.nativeAd = ad
                        // Unlike the language-screen path, no layout change listener is attached
                        // here.
                        holder.binding.adContainer.removeAllViews()
                        holder.binding.adContainer.addView(adView)
                    } else if (content is View) {
                        // A ready-made View is added as it is, without the media height cap.
                        holder.binding.adContainer.removeAllViews()
                        holder.binding.adContainer.addView(content)
                    }
                }
            }
        }
    }
}
