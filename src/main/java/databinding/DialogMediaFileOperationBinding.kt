/*
 * Inflates the media file operation dialog and looks up its five action labels once, so callers
 * reach them as fields. Both overloads inflate without attaching, then add the root to the parent
 * only when asked; the one-argument form has no parent. A missing id or a root that is not a
 * LinearLayout fails at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.LinearLayout
import com.all.social.video.downloader.R

/** View binding of R.layout.dialog_media_file_operation. */
class DialogMediaFileOperationBinding private constructor(val root: LinearLayout) {
    val actionPlay: TextView = root.findViewById(R.id.actionPlay)
    val actionInfo: TextView = root.findViewById(R.id.actionInfo)
    val actionInformDownloader: TextView = root.findViewById(R.id.actionInformDownloader)
    val actionDelete: TextView = root.findViewById(R.id.actionDelete)
    val actionFrom: TextView = root.findViewById(R.id.actionFrom)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogMediaFileOperationBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogMediaFileOperationBinding {
            // Inflating with attach set to false returns the layout's own root rather than the
            // parent, and the cast below relies on that.
            val root = inflater.inflate(R.layout.dialog_media_file_operation, parent, false)
            if (attachToParent) parent?.addView(root)
            return DialogMediaFileOperationBinding(root as LinearLayout)
        }
    }
}
