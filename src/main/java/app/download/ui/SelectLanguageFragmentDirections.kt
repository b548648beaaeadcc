/*
 * Navigation from the language screen: one argument-free action to the feature web view, built
 * through the companion.
 */
package app.download.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.all.social.video.downloader.R

class SelectLanguageFragmentDirections private constructor() {
    companion object {
        fun toFeatureWebView(): NavDirections = ActionOnlyNavDirections(R.id.toFeatureWebView)
    }
}
