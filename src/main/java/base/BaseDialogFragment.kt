package base

import androidx.fragment.app.DialogFragment

/**
 * A dialog whose content comes from onCreateView.
 */
open class BaseDialogFragment : DialogFragment()
