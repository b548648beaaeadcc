package sort

import model.MediaInfo

/**
 * Orders media for a list. Kind 10, the one in use, puts the newest (largest timestamp) first.
 */
class MediaComparator(val kind: Int) : Comparator<MediaInfo> {
    /**
     * The swapped operands give descending order; equal timestamps compare as 0.
     */
    override fun compare(a: MediaInfo, b: MediaInfo): Int = b.timestamp.compareTo(a.timestamp)
}
