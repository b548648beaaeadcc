/*
 * Inflates the progress indicator dialog and keeps only its FrameLayout root. Both overloads
 * inflate without attaching, then add the root to the parent only when asked and a parent exists.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.all.social.video.downloader.R

/** View binding of R.layout.indicator_progress_dialog. */
class IndicatorProgressDialogBinding private constructor(val root: FrameLayout) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): IndicatorProgressDialogBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): IndicatorProgressDialogBinding {
            val root = inflater.inflate(R.layout.indicator_progress_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            // A layout whose root is not a FrameLayout throws ClassCastException here.
            return IndicatorProgressDialogBinding(root as FrameLayout)
        }
    }
}
