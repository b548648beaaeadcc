/*
 * Handles clicks on the download screen's dialogs, with the behaviour picked by the action code
 * given at construction. Every code dismisses the dialog. Code 2 also removes the downloads marked
 * as selected from the download manager's live list of all media: it cancels their tasks, drops
 * them from the task map and the queue, deletes their stored records, and then posts them to the
 * pending-media live data.
 */
package app.download.ui

import android.content.DialogInterface
import core.AppComponents

/**
 * actionId is fixed per instance, so one dialog button keeps one behaviour. Codes 0, 1, 3 and 4
 * and any other value only dismiss the dialog.
 */
class DialogClickListener(private val actionId: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (actionId) {
            0 -> {
                dialog?.dismiss()
            }

            1 -> {
                dialog?.dismiss()
            }

            2 -> {
                dialog?.dismiss()
                // Cancel and drop the selected downloads, then delete their records
                val downloadManager = AppComponents.getInstance().downloadManager()
                val currentList = downloadManager.allMediaLive.value
                // When allMediaLive holds no list, itemsToRemove is null and the check below skips
                // the removal entirely.
                val itemsToRemove = currentList?.filter { it.isSelected }
                if (!itemsToRemove.isNullOrEmpty()) {
                    // All tasks are cancelled in a first pass, while taskMap still holds them,
                    // before the second pass removes their entries.
                    itemsToRemove.forEach { item -> downloadManager.taskMap[item.key]?.cancel() }
                    itemsToRemove.forEach { item ->
                        downloadManager.taskMap.remove(item.key)
                        val queueList = downloadManager.queueLive.value
                        // indexOf uses equality, so the queue entry must equal the selected item.
                        // A missing queue list or item gives -1 and nothing is removed.
                        val index = queueList?.indexOf(item) ?: -1
                        if (index >= 0) queueList?.removeAt(index)
                    }
                    // pendingMediaLive is posted from callbackExecutor only after the delete's
                    // future finishes.
                    downloadManager.database.mediaInfoDao()
                        .deleteMediaInfos(itemsToRemove)
                        .addListener(
                            { downloadManager.pendingMediaLive.postValue(itemsToRemove) },
                            downloadManager.callbackExecutor
                        )
                }
            }

            3 -> dialog?.dismiss()
            4 -> dialog?.dismiss()
            else -> dialog?.dismiss()
        }
    }
}
