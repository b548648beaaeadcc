/*
 * Inflates the media detail dialog and holds its size, quality, type and description labels and
 * its cancel action as fields. Both overloads inflate without attaching, then attach the root only
 * when asked and a parent is given. The root must be a LinearLayout, and each id must exist.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.LinearLayout
import com.all.social.video.downloader.R

/** View binding of R.layout.dialog_media_info_detail. */
class DialogMediaInfoDetailBinding private constructor(val root: LinearLayout) {
    val mediaSize: TextView = root.findViewById(R.id.mediaSize)
    val mediaQuality: TextView = root.findViewById(R.id.mediaQuality)
    val mediaType: TextView = root.findViewById(R.id.mediaType)
    val mediaInfoDetailDescription: TextView = root.findViewById(R.id.mediaInfoDetailDescription)
    val actionCancel: TextView = root.findViewById(R.id.actionCancel)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogMediaInfoDetailBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogMediaInfoDetailBinding {
            // Attaching by hand after inflating keeps the returned view the layout's root even
            // when attachToParent is true.
            val root = inflater.inflate(R.layout.dialog_media_info_detail, parent, false)
            if (attachToParent) parent?.addView(root)
            return DialogMediaInfoDetailBinding(root as LinearLayout)
        }
    }
}
