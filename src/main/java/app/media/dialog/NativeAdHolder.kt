/*
 * A quit confirmation dialog that loads and shows the quit_app native ad for as long as the
 * fragment lives.
 */
package app.media.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ads.AppConfig
import app.download.ReportKeys
import app.download.ui.ObserverAction
import com.all.social.video.downloader.R
import databinding.DialogQuitAppBinding

/** Asks before quitting the app, with the quit-app native ad slot. */
class NativeAdHolder : DialogFragment() {
    lateinit var binding: DialogQuitAppBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogQuitAppBinding.inflate(layoutInflater)
        // With no unit id for quit_app, AppConfig returns and no ad loads.
        AppConfig.loadNativeAd(requireContext(), "quit_app", ReportKeys.ids["quit_app"])
        AppConfig.observeNativeAd(this, ObserverAction(this, 3))
        // The activity finishes only when the listener passes true.
        val quit: (android.content.DialogInterface, Boolean) -> Unit = { _, confirmed -> if (confirmed) activity?.finish() }
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.quit_app_message)
            .setView(binding.root)
            .setPositiveButton(android.R.string.ok, DialogButtonListener(quit, 0))
            .setNegativeButton(android.R.string.cancel, DialogButtonListener(quit, 1))
            .create()
    }

    override fun onDestroy() {
        // Drops the quit_app entry so the shared native-ad map and load flag stop counting it.
        AppConfig.destroyNativeAd("quit_app")
        super.onDestroy()
    }
}
