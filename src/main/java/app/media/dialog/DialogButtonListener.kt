/*
 * Turns a dialog button click into a call of the optional callback, passing the dialog and a flag.
 * Types 0, 2 and 4 pass true and every other type passes false, and the index of the clicked
 * button is ignored.
 */
package app.media.dialog

import android.content.DialogInterface

internal class DialogButtonListener(
    private val action: ((DialogInterface, Boolean) -> Unit)?,
    private val type: Int
) : DialogInterface.OnClickListener {
    /**
     * With a null action the click does nothing.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> {
                action?.invoke(dialog, true)
            }

            1 -> {
                action?.invoke(dialog, false)
            }

            2 -> {
                action?.invoke(dialog, true)
            }

            3 -> {
                action?.invoke(dialog, false)
            }

            4 -> {
                action?.invoke(dialog, true)
            }

            else -> {
                action?.invoke(dialog, false)
            }
        }
    }
}
