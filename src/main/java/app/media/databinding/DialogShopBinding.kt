/*
 * Holds the shop dialog's views, found once by id from the inflated layout so callers reach them
 * as fields.
 */
package app.media.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.all.social.video.downloader.R

class DialogShopBinding(
    val root: View,
    val btnShopItem1: View,
    val btnShopItem2: View,
    val closeButton: View,
    val termsButton: View,
    val privacyButton: View,
    val freeTrialSection: View,
    val feature1: View,
    val feature2: View,
    val feature3: View,
    val feature4: View,
    val termsText: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): DialogShopBinding {
            // Inflated without a parent and not attached; the caller places root, for example as a
            // dialog's content view.
            val root = inflater.inflate(R.layout.dialog_shop, null, false)
            // Each id must exist in the layout: a missing one gives null, which fails the non-null
            // parameter check here.
            return DialogShopBinding(
                root, root.findViewById(R.id.btn_shop_item_1), root.findViewById(R.id.btn_shop_item_2),
                root.findViewById(R.id.close_button), root.findViewById(R.id.terms_button),
                root.findViewById(R.id.privacy_button), root.findViewById(R.id.free_trial_section),
                root.findViewById(R.id.feature_1), root.findViewById(R.id.feature_2), root.findViewById(R.id.feature_3),
                root.findViewById(R.id.feature_4), root.findViewById(R.id.terms_text)
            )
        }
    }
}
