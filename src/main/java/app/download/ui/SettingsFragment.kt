/*
 * Shows the settings rows from SettingRows in a RecyclerView built in code, with no layout file.
 */
package app.download.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.dialog.ShopDialogFragment
import app.settings.SettingActionListener
import app.settings.SettingRows
import app.ui.list.SettingAdapter
import com.video.downloader.activity.MainActivity

/** The settings list; the fragment itself is the premium row's listener and opens the shop. */
class SettingsFragment : Fragment(), SettingActionListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            // this@SettingsFragment is needed because inside apply, this is the RecyclerView; the
            // cast fails unless the host is MainActivity.
            adapter = SettingAdapter(SettingRows.create(requireActivity() as MainActivity, this@SettingsFragment))
        }

    /**
     * Only the premium row reaches this listener and it has no switch state, so changes are
     * ignored.
     */
    override fun onCheckedChange(position: Int, checked: Boolean) {}

    override fun onItemClick() {
        ShopDialogFragment().show(parentFragmentManager, "ShopDialog")
    }
}
