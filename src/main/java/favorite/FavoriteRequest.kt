package favorite

import com.twitter.sdk.android.core.Callback
import tasks.MediaInfoDao

/** Favorite (action 0) or unfavorite a tweet through the repository's API clients. */
class FavoriteRequest(
    @JvmField val action: Int,
    @JvmField val callback: Callback,
    @JvmField val id: Long,
    @JvmField val repository: MediaInfoDao
) {
    /**
     * Only the callback hears of the error. Nothing else happens.
     */
    fun failure(error: RuntimeException) = callback.failure(error)
}
