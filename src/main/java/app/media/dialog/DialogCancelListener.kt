/*
 * Reports a cancelled dialog to the optional callback, always with false; the type value never
 * changes the outcome.
 */
package app.media.dialog

import android.content.DialogInterface

class DialogCancelListener(
    private val action: ((DialogInterface, Boolean) -> Unit)?,
    private val type: Int
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        when (type) {
            0 -> action?.invoke(dialog, false)
            1 -> action?.invoke(dialog, false)
            else -> action?.invoke(dialog, false)
        }

    }
}
