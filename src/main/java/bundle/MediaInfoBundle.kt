package bundle

import cover.CoverArt
import lyrics.Lyrics
import lyrics.Tags
import track.TrackInfo

/** A track's media details gathered in one place. */
data class MediaInfoBundle(
    val track: TrackInfo,
    val album: TrackInfo,
    val coverArt: CoverArt,
    val lyrics: Lyrics,
    val tags: Tags
)
