package app.media.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.all.social.video.downloader.R

/**
 * The history screen's More menu: the list layout (mode 0) or the grid layout (mode 1), the
 * current one marked, and deleting the selected downloads.
 */
class MoreActionsPopup(context: Context, layoutMode: Int) : PopupWindow(context) {
    var onLayoutSelected: ((Int) -> Unit)? = null
    var onDeleteAll: (() -> Unit)? = null

    init {
        // Inflated with no parent.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_more_actions, null)
        // The list index is the mode: layoutList is 0 and layoutGrid is 1. The order must match
        // layoutMode.
        listOf(R.id.layoutList, R.id.layoutGrid).forEachIndexed { mode, id ->
            contentView.findViewById<View>(id).apply {
                isSelected = mode == layoutMode
                setOnClickListener {
                    // The popup closes before the callback and closes even when none is set.
                    dismiss()
                    onLayoutSelected?.invoke(mode)
                }
            }
        }
        contentView.findViewById<View>(R.id.actionDeleteAll).setOnClickListener {
            dismiss()
            onDeleteAll?.invoke()
        }
    }
}
