/*
 * Inflates the loading layout and finds its progress text. Unlike the other bindings, it passes
 * attachToParent to the inflater, so with a parent and true the returned root is the parent
 * itself.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.all.social.video.downloader.R

class LoadingBinding(val root: View, val progressText: TextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LoadingBinding {
            val root = inflater.inflate(R.layout.loading, parent, attachToParent)
            return LoadingBinding(root, root.findViewById(R.id.progress_text))
        }
    }
}
