/*
 * Turns HomeFragment's LiveData values and list events into UI work, one kind per instance, so a
 * single class serves as each observer and row handler. The value's type depends on the kind: a
 * Boolean for 0 and 2, a String for 1 and 3, a MediaInfo for 4 to 6, a list for 7. Found media go
 * to a quality picker dialog. Its choice either opens a downloaded item, asks for storage
 * permission, or hands the item to the download path.
 */
package app.download.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import account.Accounts
import app.ui.list.DownloadTaskAdapter
import app.ui.list.VideoQualityAdapter
import com.all.social.video.downloader.R
import com.video.downloader.player.PlayerActivity
import core.AppComponents
import model.MediaInfo
import parsing.MediaSourceChecker

/**
 * Home's observers and row handlers, by kind: 0 progress shown or hidden, 1 a link submitted,
 * 2 login state, 3 account prompts, 4 download progress, 5 play, 6 share, 7 media found,
 * 8 extraction ended.
 */
class HomeCallback(private val home: HomeFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // Looked up by tag so at most one progress dialog is shown; showNow commits at
                // once, so the next lookup finds it.
                val shown = home.childFragmentManager.findFragmentByTag("progress") as DialogFragment?
                if (value == true) {
                    if (shown == null) ProgressDialogFragment().showNow(home.childFragmentManager, "progress")
                } else {
                    shown?.dismiss()
                }
            }
            // Unsupported or empty input does nothing; the link is taken once.
            1 -> {
                val url = (value as String).trim()
                if (!MediaSourceChecker.isSupportedUrl(url)) return
                // Clears the input and shows progress before the extraction starts.
                home.textLiveData.value = ""
                home.visibilityLiveData.value = true
                MediaSourceChecker.submit(url)
            }
            2 -> home.binding.accountButton.isSelected = value == true
            3 -> {
                val builder = AlertDialog.Builder(home.requireContext()).setNegativeButton(R.string.cancel_button_label, null)
                when (value) {
                    "show_login", "show_require_login" -> builder
                        .setMessage(if (value == "show_login") R.string.home_login_message else R.string.home_require_login_message)
                        .setPositiveButton(R.string.home_login) { _, _ -> Accounts.accountState.value = true }
                    "show_logout" -> builder.setMessage(R.string.home_logout_message)
                        .setPositiveButton(R.string.home_logout) { _, _ -> Accounts.accountState.value = false }
                    else -> return
                }
                // Cleared before showing, so a repeated delivery of the same value finds "" and
                // returns in the else branch instead of stacking dialogs.
                home.authStateLiveData.value = ""
                builder.show()
            }
            // The manager outlives the screen, so progress may come after the list is gone.
            4 -> {
                val adapter = home.view?.let { home.binding.rvList.adapter as DownloadTaskAdapter? } ?: return
                val index = adapter.items.indexOfFirst { it.key == (value as MediaInfo).key }
                // When an ad row exists it takes position 0, so item index 2 is notified at
                // position 3.
                if (index >= 0) adapter.notifyItemChanged(if (adapter.ad != null) index + 1 else index)
            }
            5 -> PlayerActivity.start(home.requireContext(), value as MediaInfo)
            6 -> {
                val media = value as MediaInfo
                val send = Intent(Intent.ACTION_SEND).setType(media.mimeType.ifEmpty { "video/*" })
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse(media.tempUri))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                home.startActivity(Intent.createChooser(send, null))
            }
            // A null list returns without touching the status.
            7 -> showFound(value as List<MediaInfo>? ?: return)
            else -> {
                home.visibilityLiveData.value = false
                home.binding.tutorialLayout.visibility = View.GONE
            }
        }
    }

    /** The found media, one row per quality; a tap plays a downloaded one, else downloads it. */
    private fun showFound(items: List<MediaInfo>) {
        val context = home.requireContext()
        // Resets the status before any outcome, including the empty case.
        home.statusLiveData.value = null
        if (items.isEmpty()) {
            Toast.makeText(context, R.string.home_no_media, Toast.LENGTH_SHORT).show()
            return
        }
        val manager = AppComponents.getInstance().downloadManager()
        val adapter = VideoQualityAdapter(manager, items)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Titled by the first item's caption; the list is non-empty here, so items[0] exists.
        val dialog = AlertDialog.Builder(context).setTitle(items[0].caption).setView(list).show()
        adapter.qualityClickListener = { item, _ ->
            dialog.dismiss()
            if (item.isDownloaded()) {
                MediaInfoAction(home, manager, 0).invoke(item)
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                // Kept on the fragment while the permission prompt is up, since the chosen item is
                // not otherwise held once the picker closes.
                home.pickedMedia = item
                AlertDialog.Builder(context).setMessage(R.string.home_storage_permission_message)
                    .setPositiveButton(R.string.ok_button_label, PermissionDialogListener(home, 0)).show()
            } else {
                MediaInfoAction(home, manager, 1).invoke(item)
            }
        }
    }
}
