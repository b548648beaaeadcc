/*
 * Checks MoreActionsPopup on a bare activity. Built with mode 0, it marks the list entry as
 * selected. Picking the grid entry reports 1 through onLayoutSelected, delete-all runs
 * onDeleteAll, and the popup closes itself after either click.
 */
package app.media.dialog

import android.app.Activity
import android.view.View
import com.all.social.video.downloader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 2, the popup's part: it marks the current layout and hands over the picked one. */
@RunWith(RobolectricTestRunner::class)
class MoreActionsPopupTest {
    @Test
    fun marksTheModeAndReportsThePick() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val anchor = View(activity).also { activity.setContentView(it) }
        // The second argument is the current layout; 0 is marked below as the list entry.
        val popup = MoreActionsPopup(activity, 0)
        val picked = ArrayList<Int>()
        var deleteAll = 0
        popup.onLayoutSelected = { picked.add(it) }
        popup.onDeleteAll = { deleteAll++ }
        assertTrue(popup.contentView.findViewById<View>(R.id.layoutList).isSelected)
        assertFalse(popup.contentView.findViewById<View>(R.id.layoutGrid).isSelected)

        popup.showAsDropDown(anchor)
        popup.contentView.findViewById<View>(R.id.layoutGrid).performClick()
        assertEquals(listOf(1), picked)
        assertFalse(popup.isShowing)

        // The popup is shown again because the layout pick dismissed it.
        popup.showAsDropDown(anchor)
        popup.contentView.findViewById<View>(R.id.actionDeleteAll).performClick()
        assertEquals(1, deleteAll)
        assertFalse(popup.isShowing)
    }
}
