/*
 * Reacts to view layout changes in one of two ways, chosen by id. For ids 0 and 1 it schedules a
 * relayout of a carousel when the view's bounds change. For any other id it keeps a fragment
 * container's bottom padding equal to the observed view's height plus a small gap. target must be
 * the matching type for the id, or the cast throws ClassCastException.
 */
package app.ui.layout

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import app.download.ui.SelectLanguageFragment
import com.google.android.material.carousel.CarouselLayoutManager

class ViewLayoutChangeListener(
    @JvmField val target: Any,
    @JvmField val id: Int
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Ids 0 and 1 take the same path.
        when(id){
            0 -> {
                val manager = target as CarouselLayoutManager

                // Only a real bounds change triggers work, which avoids endless relayouts when a
                // layout pass leaves the bounds unchanged.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    // Posting defers the layout request to a later message-loop turn rather than
                    // running it inside this layout callback.
                    view.post(RequestLayoutRunnable(manager, 8))
                }
            }
            1 -> {
                val manager = target as CarouselLayoutManager

                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    view.post(RequestLayoutRunnable(manager, 8))
                }
            }
            else -> {
                // Left, top and right padding are re-applied unchanged; only the bottom padding is
                // replaced.
                val fragment = target as SelectLanguageFragment

                val paddedView = fragment.binding.container
                val currentPaddingLeft = fragment.binding.container.paddingLeft
                val currentPaddingTop = fragment.binding.container.paddingTop
                val currentPaddingRight = fragment.binding.container.paddingRight

                val context = view.context
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics().apply {
                    wm.defaultDisplay.getMetrics(this)}
                val densityDpi = metrics.densityDpi.toFloat()
                // 2dp in pixels
                val paddingInPx = (2 * densityDpi / DisplayMetrics.DENSITY_DEFAULT).toInt()
                // Bottom padding follows the laid-out view's height plus 2dp
                paddedView.setPadding(currentPaddingLeft,currentPaddingTop, currentPaddingRight, bottom - top + paddingInPx)
            }

        }
    }
}
