/*
 * Inflates the home screen and holds its views as fields, looked up once: the link input, list,
 * navigation and action labels, tutorial layout and banner container. Both overloads inflate
 * without attaching, then add the root to the parent only when asked and a parent exists. The root
 * must be a FrameLayout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.all.social.video.downloader.R
import com.video.downloader.view.UrlInputView

/** View binding of R.layout.fragment_home. */
class FragmentHomeBinding private constructor(val root: FrameLayout) {
    /**
     * The view with this id must be a UrlInputView, so the paste listener can be set on it.
     */
    val urlInput: UrlInputView = root.findViewById(R.id.urlInput)
    val rvList: RecyclerView = root.findViewById(R.id.rvList)
    val historyButton: TextView = root.findViewById(R.id.historyButton)
    val browserButton: TextView = root.findViewById(R.id.browserButton)
    val settingsButton: TextView = root.findViewById(R.id.settingsButton)
    val guideButton: TextView = root.findViewById(R.id.guideButton)
    val accountButton: TextView = root.findViewById(R.id.accountButton)
    val downloadFab: TextView = root.findViewById(R.id.downloadFab)
    val pasteButton: TextView = root.findViewById(R.id.pasteButton)
    val tutorialLayout: View = root.findViewById(R.id.tutorialLayout)
    val bannerContainer: FrameLayout = root.findViewById(R.id.bannerContainer)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentHomeBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentHomeBinding {
            // Inflating with attach set to false returns the layout's own root even when a parent
            // is given. That keeps the FrameLayout cast valid.
            val root = inflater.inflate(R.layout.fragment_home, parent, false)
            if (attachToParent) parent?.addView(root)
            return FragmentHomeBinding(root as FrameLayout)
        }
    }
}
