package app.media.callback

import android.widget.Toast
import androidx.lifecycle.Observer
import app.media.billing.BillingHelper
import app.media.dialog.ShopDialogFragment
import billing.ResultStatus

/** Follows the answers of [helper]'s purchase flows for the screen in [owner]. */
class BillingCallback(private val kind: Int, private val helper: BillingHelper, private val owner: Any) : Observer<ResultStatus> {
    override fun onChanged(result: ResultStatus) {
        when (kind) {
            4 -> {
                // Kind 4 needs a ShopDialogFragment owner, or the cast throws. Any other kind
                // ignores every answer.
                val dialog = owner as ShopDialogFragment
                // A closed shop takes no answer.
                if (!dialog.isAdded) return
                // The store's purchase screen takes over from the shop; a refusal is told and the shop stays.
                if (result.responseCode == 0) dialog.dismiss()
                else Toast.makeText(dialog.requireContext(), result.debugMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
