/*
 * Drives a shared progress indicator from a LiveData of messages, using the parent fragment
 * manager of the given dialog and the tag "IndicatorProgressDialog". A null or empty message
 * dismisses whatever dialog fragment holds that tag.
 */
package app.media.dialog

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import app.download.ui.ProgressDialogFragment

class ProgressDialogObserver(
    private val dialog: ShopDialogFragment
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Any non-String value makes this cast throw ClassCastException.
        val message = value as String?
        if (message.isNullOrEmpty()) {
            val dialogFragment =
                dialog.parentFragmentManager.findFragmentByTag("IndicatorProgressDialog")
            if (dialogFragment is DialogFragment) {
                dialogFragment.dismiss()
            }
        } else if (dialog.parentFragmentManager.findFragmentByTag("IndicatorProgressDialog") == null) {
            // A non-empty value shows the indicator unless one is already shown under the tag.
            ProgressDialogFragment()
                .show(
                    dialog.parentFragmentManager,
                    "IndicatorProgressDialog"
                )
        }
    }
}
