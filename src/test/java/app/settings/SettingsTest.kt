/*
 * Checks the settings list that SettingRows.create builds inside a Robolectric MainActivity.
 * Switch rows show their preferences and write them back, the theme row draws the theme colors and
 * saves a pick, and the language and premium rows navigate or call their listener. setUp seeds
 * four preferences, then replaces the activity content with a bare RecyclerView so tests can fetch
 * rows by adapter position. Every row lookup relies on show having drained the main looper after
 * setting the adapter. Recorder turns listener callbacks into strings so a test can assert their
 * order.
 */
package app.settings

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.Switch
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.ui.SettingsFragment
import app.media.dialog.ShopDialogFragment
import app.ui.list.SettingAdapter
import app.ui.list.SettingItem
import app.ui.list.SwitchViewHolder
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import com.video.downloader.view.ThemePickerView
import common.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import util.ThemeColors

/**
 * The qualifiers give a 2000dp-tall screen so every row the tests reach by position is laid out at
 * once; RecyclerView only keeps holders for rows that are on screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class SettingsTest {
    /**
     * Records each callback as a string, for example onCheckedChange(1, false) becomes "check 1
     * false", so one list equality checks both the calls and their order.
     */
    class Recorder : SettingActionListener {
        val calls = mutableListOf<String>()
        override fun onCheckedChange(position: Int, checked: Boolean) { calls += "check $position $checked" }
        override fun onItemClick() { calls += "click" }
    }

    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView
    private val premium = Recorder()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Seeds the preferences before the rows are built: wifi-only off, completed notification
        // off, gallery on, theme color 1. commit writes synchronously, so the rows read these
        // values.
        Prefs.getDefault(activity).edit().putBoolean("pref_download_with_wifi_only", false)
            .putBoolean("pref_noti5_download_completed", false).putBoolean("pref_auto_add_to_gallery", true)
            .putInt("pref_theme_color", 1).commit()
        // Without a LayoutManager the RecyclerView lays out no children, and every row lookup
        // would fail.
        list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        show(SettingAdapter(SettingRows.create(activity, premium)))
    }

    /**
     * Draining the main looper after swapping the adapter lets layout run, so view holders exist
     * before a test asks for them.
     */
    private fun show(adapter: SettingAdapter) {
        list.adapter = adapter
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The !! fails the test at once when the position has no bound holder, for example an
     * off-screen row.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun toggle(position: Int) = row(position).findViewById<Switch>(R.id.checkbox)

    /**
     * Reads with default false, so a key that was never written reads as false.
     */
    private fun pref(key: String) = Prefs.getDefault(activity).getBoolean(key, false)

    @Test
    fun switchRowsShowAndSaveTheirPreferences() {
        // Position 0 is wifi-only (seeded false), 2 is the completed notification (seeded false),
        // 3 is the failed notification (never seeded, shown true) and 4 is gallery (seeded true);
        // the asserts below tie each position to its key.
        assertEquals(listOf(false, true, false, true, true), (0..4).map { toggle(it).isChecked })

        // A row click and a direct switch click both flip the value: row 0 and the switch at 2 go
        // from false to true, and rows 3 and 4 go from true to false.
        row(0).performClick()
        toggle(2).performClick()
        row(3).performClick()
        row(4).performClick()
        assertTrue(pref("pref_download_with_wifi_only"))
        assertTrue(pref("pref_noti5_download_completed"))
        // Read with default true, so this passes only if the key was really written as false, not
        // merely absent.
        assertFalse(Prefs.getDefault(activity).getBoolean("pref_noti5_download_failed", true))
        assertFalse(pref("pref_auto_add_to_gallery"))
        // The adapter's SettingItem is updated in place as well as the stored preference.
        assertEquals(false, (list.adapter as SettingAdapter).getItem(4).checked)

        val listener = Recorder()
        // The fifth SettingItem argument is the checked state, as the later assertNull on
        // noSwitch.checked shows; here it is null, and in the second item it is true.
        val noSwitch = SettingItem(true, null, "none", null, null, listener, false)
        show(SettingAdapter(listOf(SettingAdapter.TYPE_SWITCH to noSwitch, SettingAdapter.TYPE_SWITCH to
            SettingItem(true, null, "on", null, true, listener, false))))
        // Both rows are TYPE_SWITCH, so even the item with a null checked state gets a
        // SwitchViewHolder.
        assertTrue(list.findViewHolderForAdapterPosition(0) is SwitchViewHolder)
        // For the null item, neither a row click nor setting its switch reaches the listener or
        // changes checked. The checked row reports "check 1 false" and then "click", in that
        // order.
        row(0).performClick()
        toggle(0).isChecked = true
        assertNull(noSwitch.checked)
        row(1).performClick()
        assertEquals(listOf("check 1 false", "click"), listener.calls)
    }

    @Test
    fun themeRowShowsThemeColorsAndSavesThePick() {
        // Position 5 is the theme row. Each picker child is a swatch whose ColorDrawable
        // background is the resolved color of the ThemeColors entry at the same index.
        val picker = row(5).findViewById<ThemePickerView>(R.id.themes_list)
        assertEquals(ThemeColors.colors.map { ContextCompat.getColor(activity, (it as Number).toInt()) },
            (0 until picker.childCount).map { (picker.getChildAt(it).background as ColorDrawable).color })
        // Child 1 starts selected because setUp saved theme color 1.
        assertTrue(picker.getChildAt(1).isSelected)

        // Clicking swatch 3 saves index 3 and moves the selection from swatch 1 to swatch 3.
        picker.getChildAt(3).performClick()
        assertEquals(3, Prefs.getDefault(activity).getInt("pref_theme_color", 0))
        assertTrue(picker.getChildAt(3).isSelected)
        assertFalse(picker.getChildAt(1).isSelected)
    }

    @Test
    fun languageAndPremiumRowsOpenTheirScreens() {
        // A separate activity with SettingsFragment added under the tag "settings", so the test
        // can check that opening the language screen removes it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.addFragment(SettingsFragment(), "settings", true)
        shadowOf(Looper.getMainLooper()).idle()
        // Index 6 is the language row. Its listener is called directly rather than through a view
        // click.
        SettingRows.create(main, premium)[6].second.listener!!.onItemClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Opening the language screen drops the settings fragment and navigates with isFirstOpen
        // false, keeping a previous back stack entry to return to.
        assertNull(main.supportFragmentManager.findFragmentByTag("settings"))
        assertEquals(R.id.selectLanguageFragment, main.navController.currentDestination!!.id)
        assertEquals(false, main.navController.currentBackStackEntry!!.arguments!!.getBoolean("isFirstOpen", true))
        assertNotNull(main.navController.previousBackStackEntry)
        // Row 7 of the setUp list is the premium row: its switch is not visible, and a click
        // reports only onItemClick, never a check change.
        assertTrue(premium.calls.isEmpty() && toggle(7).visibility != android.view.View.VISIBLE)
        row(7).performClick()
        assertEquals("click", premium.calls.last())
    }

    @Test
    fun premiumRowOfTheSettingsScreenOpensTheShop() {
        // Here the click goes through the RecyclerView that SettingsFragment uses as its root
        // view, so the fragment's own listener opens the dialog tagged "ShopDialog".
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.addFragment(SettingsFragment(), "settings", true)
        shadowOf(Looper.getMainLooper()).idle()
        (main.supportFragmentManager.findFragmentByTag("settings")!!.view as RecyclerView).findViewHolderForAdapterPosition(7)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("ShopDialog") is ShopDialogFragment)
    }
}
