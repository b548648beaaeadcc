/*
 * Checks the open-in tasks run through UiHandler.doActionInMain. OpenVideoTask and
 * OpenAuthorVideoTask start an intent whose data is a web page built from their arguments. That
 * intent is aimed at the site's app package only when the package manager holds an activity of
 * that package handling https views.
 */
package social

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 4, "open in": an intent to the source app when installed, else to its web page. */
@RunWith(RobolectricTestRunner::class)
class OpenInSourceAppTest {
    @Test
    fun opensTheAppWhenInstalledElseTheWebPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shadow = shadowOf(activity)

        UiHandler.doActionInMain(OpenVideoTask(activity, 1, "https://www.facebook.com/watch?v=7"))
        // No activity is registered yet, so the intent carries the page and no package.
        shadow.nextStartedActivity.let {
            assertEquals("https://www.facebook.com/watch?v=7", it.dataString)
            assertNull(it.`package`)
        }
        UiHandler.doActionInMain(OpenAuthorVideoTask(activity, "someone", "123", 2))
        // The author and the id end up in the page path.
        assertEquals("https://www.tiktok.com/@someone/video/123", shadow.nextStartedActivity.dataString)

        val instagram = ComponentName("com.instagram.android", "Main")
        // Registering an activity of the app's package with a DEFAULT https VIEW filter is what
        // makes the task set that package on its intent.
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(instagram)
            addIntentFilterForActivity(instagram, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("https")
            })
        }
        UiHandler.doActionInMain(OpenAuthorVideoTask(activity, "reel", "abc", 1))
        shadow.nextStartedActivity.let {
            assertEquals("https://www.instagram.com/reel/abc/", it.dataString)
            assertEquals("com.instagram.android", it.`package`)
        }
    }
}
