/*
 * Shows an action menu for one media item: play, details, download, delete and, when the item
 * records where it came from, a 'from' action that opens that origin. onCreateView makes this
 * fragment the click listener of every button, and gives the 'from' button an icon and label that
 * depend on the kind of source. onClick picks an action by comparing the clicked view with the
 * binding's views, and then dismisses the menu. The item comes only from the constructor, so a
 * fragment rebuilt without it has a null item, dismisses itself while its view is created and
 * ignores clicks.
 */
package app.media.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.DialogFragment
import base.BaseDialogFragment
import com.all.social.video.downloader.R
import com.video.downloader.VideoDownloaderApplication
import com.video.downloader.player.PlayerActivity
import databinding.DialogMediaFileOperationBinding
import model.MediaInfo
import social.OpenAuthorVideoTask
import social.OpenVideoTask
import social.UiHandler
import parsing.MediaSourceChecker

/**
 * The default null value lets the class be built with no arguments, which is how a fragment is
 * recreated; the item is not kept in arguments or saved state.
 */
class MediaFileOperationDialog(private val mediaInfo: MediaInfo? = null) :
    BaseDialogFragment(), View.OnClickListener {
    /**
     * Set in onCreateView; onClick compares the clicked view against these bindings, so it relies
     * on the view having been created.
     */
    private lateinit var binding: DialogMediaFileOperationBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogMediaFileOperationBinding.inflate(inflater, container, false)
        binding.actionPlay.setOnClickListener(this)
        binding.actionInfo.setOnClickListener(this)
        binding.actionInformDownloader.setOnClickListener(this)
        binding.actionDelete.setOnClickListener(this)
        // A local copy lets the null check smart-cast the constructor property.
        val mediaInfo = this.mediaInfo
        if (mediaInfo == null) {
            // Dismissal is requested, but the inflated root is still returned below.
            dismiss()
        } else {
            // Sources are tested in order: Twitter, Facebook, TikTok, Instagram, and the first
            // match sets icon and label; if none match, the button stays visible with the layout's
            // own icon and text.
            if (!mediaInfo.mediaSourceFrom.isNullOrEmpty()) {
                binding.actionFrom.visibility = View.VISIBLE
                binding.actionFrom.setOnClickListener(this)
                when {
                    MediaSourceChecker.isTwitter(mediaInfo.source) -> {
                        binding.actionFrom.setCompoundDrawablesWithIntrinsicBounds(
                            AppCompatResources.getDrawable(requireContext(), R.drawable.ic_twitter),
                            null,
                            null,
                            null
                        )
                        binding.actionFrom.setText(R.string.open_in_twitter)
                    }

                    MediaSourceChecker.isFaceBook(mediaInfo.source) -> {
                        binding.actionFrom.setCompoundDrawablesWithIntrinsicBounds(
                            AppCompatResources.getDrawable(requireContext(), R.drawable.ic_facebook),
                            null,
                            null,
                            null
                        )
                        binding.actionFrom.setText(R.string.open_in_facebook)
                    }

                    MediaSourceChecker.isTikTokSource(mediaInfo.source) -> {
                        binding.actionFrom.setCompoundDrawablesWithIntrinsicBounds(
                            AppCompatResources.getDrawable(requireContext(), R.drawable.ic_tiktok),
                            null,
                            null,
                            null
                        )
                        binding.actionFrom.setText(R.string.open_in_tiktok)
                    }

                    MediaSourceChecker.isIns(mediaInfo.source) -> {
                        binding.actionFrom.setCompoundDrawablesWithIntrinsicBounds(
                            AppCompatResources.getDrawable(requireContext(), R.drawable.ic_instagram),
                            null,
                            null,
                            null
                        )
                        binding.actionFrom.setText(R.string.open_in_instagram)
                    }
                }
            } else {
                // Without a recorded origin the 'from' action is hidden and gets no listener.
                binding.actionFrom.visibility = View.GONE
            }
        }
        return binding.root
    }

    override fun onClick(v: View?) {
        // With no item, a click neither acts nor dismisses the menu.
        val mediaInfo = this.mediaInfo ?: return
        // The manager is fetched on every click, but only the download action uses it.
        val downloadManager = VideoDownloaderApplication.getInstance().component.downloadManager()
        when (v) {
            binding.actionPlay -> {
                PlayerActivity.start(requireContext(), mediaInfo)
            }

            binding.actionInfo -> {
                // Any detail dialog already open under the same tag is dismissed first, so at most
                // one is left showing.
                val dialogFragment =
                    parentFragmentManager.findFragmentByTag("DialogMediaInfoDetail")
                if (dialogFragment is DialogFragment) {
                    dialogFragment.dismiss()
                }
                MediaInfoDetailDialog(mediaInfo).show(
                    parentFragmentManager,
                    "DialogMediaInfoDetail"
                )
            }

            binding.actionInformDownloader -> {
                downloadManager.startDownloadAsync(requireContext(), mediaInfo)
            }

            binding.actionDelete -> {
                val context = requireContext()
                // Deletion asks first: Cancel does nothing, OK hands the item to
                // DeleteConfirmListener with type 0, and setCancelable(false) means only a button
                // can close the prompt, which keeps showing after this menu is dismissed below.
                AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.confirm_delete_file_message))
                    .setNegativeButton(R.string.cancel_button_label) { _, _ -> }
                    .setPositiveButton(
                        R.string.ok_button_label,
                        DeleteConfirmListener(0, mediaInfo)
                    )
                    .setCancelable(false)
                    .create()
                    .show()

            }

            binding.actionFrom -> {
                val mediaSource = mediaInfo.source
                // The listener is only set when mediaSourceFrom is non-empty, so it is non-null
                // whenever this branch is reached.
                val mediaFrom = mediaInfo.mediaSourceFrom!!
                if (MediaSourceChecker.isFaceBook(mediaSource)) {
                    // Facebook origins open with code 1 and Twitter origins with code 2, both run
                    // through UiHandler on the main thread.
                    UiHandler.doActionInMain(OpenVideoTask(requireActivity(), 1, mediaFrom))
                } else if (MediaSourceChecker.isTwitter(mediaSource)) {
                    UiHandler.doActionInMain(OpenVideoTask(requireActivity(), 2, mediaFrom))
                } else if (MediaSourceChecker.isTikTokSource(mediaSource)) {
                    // the source is stored as "<first>@<second>", split at the first '@'
                    val index = mediaFrom.indexOf('@')
                    // For "abc@123" this gives user "abc" and id "123"; for "a@b@c" it gives "a"
                    // and "b@c"; with no '@' or a leading '@' both parts are empty strings.
                    val (user, id) = if (index > 0) {
                        Pair(mediaFrom.substring(0, index), mediaFrom.substring(index + 1))
                    } else {
                        Pair("", "")
                    }
                    // TikTok passes 2 as the last argument, while Instagram below passes 1.
                    UiHandler.doActionInMain(OpenAuthorVideoTask(requireActivity(), user, id, 2))
                } else if (MediaSourceChecker.isIns(mediaSource)) {
                    val index = mediaFrom.indexOf('@')
                    // Instagram origins are split the same way, with the part before the first '@'
                    // passed as videoType.
                    val (videoType, id) = if (index > 0) {
                        Pair(mediaFrom.substring(0, index), mediaFrom.substring(index + 1))
                    } else {
                        Pair("", "")
                    }
                    UiHandler.doActionInMain(OpenAuthorVideoTask(requireActivity(), videoType, id, 1))
                }
            }
        }
        // Reached after every handled click, whichever branch ran.
        dismiss()
    }
}
