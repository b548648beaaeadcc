package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import core.AppComponents

/**
 * Holds no state of its own and reads the shared download manager.
 */
class DownloadHistoryViewModel(application: Application) : AndroidViewModel(application) {
    /** Every saved download, as the download manager keeps it. */
    val mediaInfos = AppComponents.getInstance().downloadManager().allMediaLive
}
