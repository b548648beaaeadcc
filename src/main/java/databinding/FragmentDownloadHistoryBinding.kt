/*
 * Inflates the download history screen and holds its navigation labels, list and banner container
 * as fields, each looked up once. Both overloads inflate without attaching, then add the root to
 * the parent only when attachToParent is true and a parent exists. The root must be a
 * LinearLayout.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.all.social.video.downloader.R

/** View binding of R.layout.fragment_download_history. */
class FragmentDownloadHistoryBinding private constructor(val root: LinearLayout) {
    val ivBack: TextView = root.findViewById(R.id.ivBack)
    val ivMore: TextView = root.findViewById(R.id.ivMore)
    val ivBrowser: TextView = root.findViewById(R.id.ivBrowser)
    val ivHome: TextView = root.findViewById(R.id.ivHome)
    val rvList: RecyclerView = root.findViewById(R.id.rvList)
    val bannerContainer: FrameLayout = root.findViewById(R.id.bannerContainer)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentDownloadHistoryBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentDownloadHistoryBinding {
            // Passing false here makes inflate return the layout's root rather than the parent,
            // and the cast below needs that.
            val root = inflater.inflate(R.layout.fragment_download_history, parent, false)
            if (attachToParent) parent?.addView(root)
            return FragmentDownloadHistoryBinding(root as LinearLayout)
        }
    }
}
