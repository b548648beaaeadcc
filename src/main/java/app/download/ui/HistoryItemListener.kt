package app.download.ui

import app.download.DownloadManager
import app.media.dialog.RenameDialog
import model.MediaInfo

/**
 * A history row's handler; the constructor order picks the kind. (fragment, manager), kind 0: a
 * long press opens the rename form. (manager, fragment), kind 1: the download button starts the
 * item's download again.
 */
class HistoryItemListener private constructor(
    private val owner: DownloadHistoryFragment,
    private val manager: DownloadManager,
    private val kind: Int
) : (MediaInfo) -> Unit {
    /**
     * Both constructors take the same two types, so the argument order alone picks the kind.
     */
    constructor(owner: DownloadHistoryFragment, manager: DownloadManager) : this(owner, manager, 0)
    /**
     * Swapping the arguments turns a rename handler into a re-download.
     */
    constructor(manager: DownloadManager, owner: DownloadHistoryFragment) : this(owner, manager, 1)

    override fun invoke(mediaInfo: MediaInfo) {
        when (kind) {
            0 -> RenameDialog(mediaInfo).show(owner.parentFragmentManager, "RenameDialog")
            else -> manager.startDownloadAsync(owner.requireContext(), mediaInfo)
        }
    }
}
