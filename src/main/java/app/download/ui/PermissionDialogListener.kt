/*
 * Routes a permission dialog's click by requestType. Type 0 treats target as a HomeFragment and
 * requests write-storage permission through its launcher. Any other type hands the click on to
 * target, which must then be a dialog click listener.
 */
package app.download.ui

import android.Manifest
import android.content.DialogInterface

class PermissionDialogListener(
    private val target: Any,
    private val requestType: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (requestType) {
            0 -> {
                target as HomeFragment
                // When the fragment is detached, the dialog stays open and no request is made.
                if (target.context != null) {
                    dialog?.dismiss()
                    target.permissionLauncher?.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
            else -> (target as DialogInterface.OnClickListener).onClick(dialog, which)
        }
    }
}
