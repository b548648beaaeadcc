/*
 * Handles a tapped MediaInfo in one of three ways, chosen by the kind fixed at construction: it
 * plays the item, starts a new download, or resumes an existing one. Every branch first calls
 * host.markMainActivityFlag() before it acts. The resume branch needs the host to be attached. It
 * also checks the Wi-Fi-only rule and may show a confirmation dialog instead of resuming at once.
 */
package app.download.ui

import app.download.DownloadManager
import app.media.dialog.CellularDialog
import callbacks.CellularDialogAction
import model.MediaInfo
import com.video.downloader.player.PlayerActivity

/**
 * Kind selects the branch: 0 plays, 1 downloads, and any other value, including negatives, takes
 * the resume branch.
 */
class MediaInfoAction(
    private val host: HomeFragment,
    private val downloader: DownloadManager,
    private val kind: Int
) : Function1<MediaInfo, Unit> {

    override fun invoke(mediaInfo: MediaInfo) {
        when (kind) {
            0 -> {
                host.markMainActivityFlag()
                // Media that is not playable is dropped without feedback, although the flag has
                // already been marked.
                if (mediaInfo.isPlayable()) {
                    PlayerActivity.start(
                        host.requireContext(),
                        mediaInfo
                    )
                }
            }
            1 -> {
                host.markMainActivityFlag()
                downloader.startDownloadAsync(
                    host.requireContext(),
                    mediaInfo
                )
            }
            else -> {
                host.markMainActivityFlag()
                // requireContext throws when the fragment is detached, so this check keeps the
                // calls below from running without a context.
                if (host.context != null) {
                    // On a cellular connection the user confirms the download first
                    if (DownloadManager.isBlockedByWifiOnly(host.requireContext())) {
                        CellularDialog(
                            mediaInfo,
                            CellularDialogAction(
                                5,
                                downloader,
                                mediaInfo
                            )
                        ).show(
                            host.parentFragmentManager,
                            "DialogDownloadWithCellular"
                        )
                    } else {
                        downloader.resumeOrRestart(
                            mediaInfo,
                            false
                        )
                    }
                }
            }
        }
    }
}
