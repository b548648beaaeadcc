package model

import task.TaskState

/**
 * One media item found for a link, and the row of table media_info that keeps its download.
 * The constructor follows the table's columns; the properties after it are not stored.
 */
data class MediaInfo(
    var key: String,
    var author: String?,
    var authorProfileUrl: String?,
    var caption: String?,
    var source: String?,
    var videoUrl: String?,
    var audioUrl: String?,
    var type: String?,
    var qualityLabel: String?,
    var resolutionLabel: String?,
    var thumbnail: String?,
    var duration: Long,
    var timestamp: Long,
    /** Column totalLength: the size in bytes. */
    var size: Long,
    /** Column endCause: the TaskState ordinal of the download, -1 when not downloaded. */
    var state: Int,
    var fileName: String,
    var mediaSourceFrom: String?,
    /** Column localUri: where the file is saved. */
    var tempUri: String
) {
    /** The page link the media was found on. */
    var url: String = ""
    /**
     * These are declared in the body, so copy(), equals() and hashCode() ignore them.
     */
    var externalUrl: String = ""
    var format: String = ""
    var formatId: String = ""
    var mimeType: String = ""
    var isSelected: Boolean = false

    /**
     * A null url and an empty url both mean there is no stream.
     */
    fun hasVideo() = !videoUrl.isNullOrEmpty()

    fun hasAudio() = !audioUrl.isNullOrEmpty()

    /**
     * Compares with the COMPLETED ordinal, so reordering TaskState changes what stored rows mean.
     */
    fun isDownloaded() = state == TaskState.COMPLETED.ordinal

    /** Only a finished download has a file to play. */
    fun isPlayable() = isDownloaded()
}
