/*
 * Inflates the native_ad layout and keeps its root together with five child views found by id, so
 * callers reach them without looking them up again.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.all.social.video.downloader.R

class NativeAdBinding(
    val root: View,
    val container: LinearLayout,
    val rvLanguage: RecyclerView,
    val btnSave: Button,
    val adContainer: FrameLayout,
    val contentLayout: LinearLayout
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NativeAdBinding {
            // When attachToParent is true and parent is non-null, inflate returns the parent, so
            // root and the lookups below refer to the parent.
            val root = inflater.inflate(R.layout.native_ad, parent, attachToParent)
            return NativeAdBinding(
                root, root.findViewById(R.id.container), root.findViewById(R.id.rv_language),
                root.findViewById(R.id.btn_save), root.findViewById(R.id.ad_container), root.findViewById(R.id.content_layout)
            )
        }
    }
}
