/*
 * Maps each MediaInfo onto a media_info row through ContentValues and writes it with the writable
 * database. The kind chosen at construction decides only whether handleMultiple deletes or
 * updates; insertAndReturnIdsList always inserts.
 */
package database

import android.content.ContentValues
import model.MediaInfo

/** Writes MediaInfo rows of table media_info: kind 0 inserts, 1 deletes, 2 updates (by key). */
class EntityAdapter(private val database: AppDatabase, private val kind: Int) {

    /**
     * insertOrThrow throws on a duplicate key, so the items after a key that is already stored are
     * not inserted. The returned row ids follow the list order. An item that is not a MediaInfo
     * throws ClassCastException.
     */
    fun insertAndReturnIdsList(list: List<*>): List<Long> =
        list.map { database.writableDatabase.insertOrThrow("media_info", null, values(it as MediaInfo)) }

    /** Returns the number of rows deleted or updated. */
    fun handleMultiple(list: List<*>): Int = list.sumOf {
        val media = it as MediaInfo
        // Every kind other than 1 updates. Because key is the primary key, each item adds 0 or 1
        // to the sum, so three items with one of them missing from the table give 2.
        if (kind == 1) database.writableDatabase.delete("media_info", "key = ?", arrayOf(media.key))
        else database.writableDatabase.update("media_info", values(media), "key = ?", arrayOf(media.key))
    }

    private fun values(media: MediaInfo) = ContentValues().apply {
        put("key", media.key)
        put("author", media.author)
        put("authorProfileUrl", media.authorProfileUrl)
        put("caption", media.caption)
        put("source", media.source)
        put("videoUrl", media.videoUrl)
        put("audioUrl", media.audioUrl)
        put("type", media.type)
        put("qualityLabel", media.qualityLabel)
        put("resolutionLabel", media.resolutionLabel)
        put("thumbnail", media.thumbnail)
        put("duration", media.duration)
        put("timestamp", media.timestamp)
        put("totalLength", media.size)
        put("endCause", media.state)
        put("fileName", media.fileName)
        put("mediaSourceFrom", media.mediaSourceFrom)
        put("localUri", media.tempUri)
    }
}
