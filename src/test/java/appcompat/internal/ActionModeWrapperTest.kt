/*
 * Drives ActionModeWrapper against a real ActionBarContextView and ActionBarHost, recording every
 * callback and overflow request in events. start makes each new wrapper the host's active mode.
 * Title and custom-view calls are forwarded to the context bar. Menu clicks and invalidate reach
 * the callback only while the wrapper is the active mode. Finishing while the content is hidden
 * hands the mode to the host instead of destroying it.
 */
package appcompat.internal

import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionBarContextView
import androidx.appcompat.widget.ActionBarOverlayLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import view.ActionMode
import view.ActionModeCallback

@RunWith(RobolectricTestRunner::class)
class ActionModeWrapperTest {

    /**
     * AppCompat widgets need an AppCompat theme to resolve their attributes.
     */
    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat
    )
    private val events = mutableListOf<String>()
    /**
     * Records overflow requests instead of showing a menu.
     */
    private val contextView = object : ActionBarContextView(context) {
        override fun showOverflowMenu() = events.add("overflow")
    }
    private val host = ActionBarHost(context, contextView, ActionBarOverlayLayout(context))
    private val callback = object : ActionModeCallback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            events += "create"
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            menu.clear()
            // Names the single item after the event count at prepare time, so the title shows
            // which prepare built the menu.
            menu.add("item " + events.size)
            events += "prepare"
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            events += "click " + item.title
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            events += "destroy"
        }
    }

    private fun start() = ActionModeWrapper(host, context, callback).also { host.activeMode = it }

    @Test
    fun titlesAndCustomViewGoToTheContextBar() {
        val mode = start()
        mode.setTitle("Selected")
        mode.setSubtitle("2 items")
        val custom = View(context)
        mode.setCustomView(custom)
        mode.setTitleOptionalHint(true)
        assertEquals("Selected", host.contextView.title)
        assertEquals("2 items", mode.subtitle)
        assertSame(custom, mode.customView)
        assertTrue(mode.isTitleOptional)
    }

    @Test
    fun menuClicksAndInvalidateReachTheCallbackUntilFinished() {
        val mode = start()
        // The wrapper's constructor does not call onCreateActionMode, so the first recorded event
        // is "prepare"; invalidate runs onPrepareActionMode again.
        mode.invalidate()
        val menu = mode.menu as MenuBuilder
        assertEquals("item 0", menu.getItem(0).title.toString())
        assertTrue(menu.performItemAction(menu.getItem(0), 0))
        mode.invalidate()
        // onMenuModeChange asks the context view to show its overflow menu.
        mode.onMenuModeChange(menu)
        assertEquals(listOf("prepare", "click item 0", "prepare", "prepare", "overflow"), events)
        // Because prepare calls menu.clear first, two prepares still leave one item.
        assertEquals(1, menu.size())

        mode.finishMode()
        assertNull(host.activeMode)
        assertEquals("destroy", events.last())
        val item = menu.getItem(0)
        // After finishMode the callback is cut off: item actions return false, and invalidate,
        // onMenuModeChange and a second finish add nothing. That leaves the five earlier events
        // plus "destroy".
        assertFalse(menu.performItemAction(item, 0))
        mode.invalidate()
        mode.onMenuModeChange(menu)
        mode.finishMode()
        assertEquals(6, events.size)
    }

    @Test
    fun finishWhileHiddenHandsTheModeToTheHost() {
        val mode = start()
        // With content hidden, finish parks the mode and its callback on the host and clears
        // activeMode, without calling onDestroyActionMode.
        host.contentHidden = true
        mode.finishMode()
        assertSame(mode, host.pendingMode)
        assertSame(callback, host.pendingCallback)
        assertNull(host.activeMode)
        assertTrue(events.isEmpty())

        // A wrapper that is not the host's activeMode ignores both finish and invalidate.
        val foreign = ActionModeWrapper(host, context, callback)
        host.activeMode = start()
        foreign.finishMode()
        foreign.invalidate()
        assertTrue(events.isEmpty())
    }
}
