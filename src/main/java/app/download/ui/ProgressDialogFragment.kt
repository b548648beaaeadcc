/*
 * Builds a progress dialog from the indicator layout that the user cannot dismiss.
 */
package app.download.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.all.social.video.downloader.R
import databinding.IndicatorProgressDialogBinding

class ProgressDialogFragment : DialogFragment() {
    lateinit var binding: IndicatorProgressDialogBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The binding exists only once onCreateDialog has run.
        binding = IndicatorProgressDialogBinding.inflate(layoutInflater, null, false)
        val builder = AlertDialog.Builder(requireContext(), R.style.IndicatorProgressDialog)
            .setView(binding.root)
            .setCancelable(false)
        // The fragment's own flag also has to be off; otherwise back or outside taps could still
        // close it.
        isCancelable = false
        return builder.create()
    }
}
