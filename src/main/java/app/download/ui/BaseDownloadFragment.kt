package app.download.ui

import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A download screen (home or history) that holds a banner ad.
 */
abstract class BaseDownloadFragment : Fragment() {
    /** The view the banner ad is placed in. */
    abstract val containerView: ViewGroup
}
