/*
 * Inflates the quit dialog layout with no parent and finds its ad container. The root here may be
 * any View.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.all.social.video.downloader.R

class DialogQuitAppBinding(val root: View, val adContainer: FrameLayout) {
    companion object {
        fun inflate(inflater: LayoutInflater): DialogQuitAppBinding {
            val root = inflater.inflate(R.layout.dialog_quit_app, null, false)
            return DialogQuitAppBinding(root, root.findViewById(R.id.ad_container))
        }
    }
}
