/*
 * Drives MainActivity's start flow under Robolectric: splash and its timeout, the language picker,
 * tutorial and guide, the quit dialog, link intents, ad loading, remote config defaults and
 * LanguageAdapter fallbacks. start builds a set-up activity and installs a FragmentFactory, screen
 * reads the destination shown in the NavHostFragment at R.id.container, and idle advances the main
 * looper's clock so delayed posts such as the splash timeout fire on cue. Ads reach the code by
 * being put into AdLoader.inventory under a unit key before the code asks for them.
 */
package com.video.downloader.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import ads.AppConfig
import app.download.ui.SelectLanguageFragment
import app.download.ui.SplashFragment
import app.download.ui.TimeoutChecker
import app.download.ui.TutorialStepFragment
import app.language.LanguageItem
import app.media.dialog.NativeAdHolder
import app.ui.list.LanguageAdapter
import app.ui.list.LanguageViewHolder
import app.ui.list.SpecialLanguages
import com.all.social.video.downloader.R
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import common.Prefs
import config.FeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartNavigationTest {

    /** HomeFragment belongs to the home issue; a plain fragment takes its place here. */
    private fun start(intent: Intent = Intent()): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // The factory is installed after setup, so it affects only fragments created later, such
        // as the home destination.
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(loader: ClassLoader, name: String): Fragment =
                if (name == "app.download.ui.HomeFragment") Fragment() else super.instantiate(loader, name)
        }
        return controller
    }

    /**
     * primaryNavigationFragment is the destination currently shown; the !! fails the test if none
     * is set.
     */
    private fun screen(activity: MainActivity): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.container) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    /**
     * idleFor moves the looper clock forward by the given time and runs every task that falls due,
     * so idle(0) runs only what is already due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * A minimal native ad whose headline the tests later find in R.id.ad_headline; icon and media
     * are null.
     */
    private fun nativeAd(title: String) = object : NativeAd() {
        override val icon: Image? = null
        override val headline = title
        override val body = "body"
        override val mediaContent: MediaContent? = null
        override val callToAction = "Install"
    }

    @Test
    fun startShowsSplashWithFirstOpenTimeoutAndLink() {
        // A VIEW intent's data and a SEND intent's EXTRA_TEXT both become the splash's downloadUrl
        // argument. The first launch is a first open with a 10000 ms timeout, and a later launch
        // is not.
        val first = screen(start(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.co/a"))).get()) as SplashFragment
        assertTrue(first.isFirstOpen())
        assertEquals(10000L, first.requireArguments().getLong("timeOutInMillis"))
        assertEquals("https://t.co/a", first.requireArguments().getString("downloadUrl"))
        val shared = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "https://t.co/b")
        val later = screen(start(shared).get()) as SplashFragment
        assertFalse(later.isFirstOpen())
        assertEquals("https://t.co/b", later.requireArguments().getString("downloadUrl"))
    }

    @Test
    fun splashLeavesOnTimeToLanguageThenLaterToHomeWithLink() {
        val first = start().get()
        // At 9000 ms the splash is still shown; by 10100 ms the first-open timeout has passed and
        // the language screen is current.
        idle(9000)
        assertTrue(screen(first) is SplashFragment)
        idle(1100)
        assertEquals(R.id.selectLanguageFragment, first.navController.currentDestination!!.id)
        val later = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.co/c"))).get()
        // A later launch goes to home within 5100 ms and carries its link as downloadUrl.
        idle(5100)
        assertEquals(R.id.homeFragment, later.navController.currentDestination!!.id)
        assertEquals("https://t.co/c", screen(later).requireArguments().getString("downloadUrl"))
    }

    @Test
    fun timeoutCheckerLeavesWhenOfflineOrAdIsInAndStopsWhenDetached() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = cm.activeNetworkInfo
        // With no active network, the splash leaves for the language screen within 20 ms instead
        // of waiting out its timeout. The saved network info is restored afterwards, so later
        // launches are online.
        shadowOf(cm).setActiveNetworkInfo(null)
        val offline = start().get()
        idle(20)
        assertEquals(R.id.selectLanguageFragment, offline.navController.currentDestination!!.id)
        shadowOf(cm).setActiveNetworkInfo(online)

        // Any cached select_language ad is dropped, one is offered in inventory, and clearing the
        // preferences makes the launch a first open again.
        AppConfig.destroyNativeAd("select_language")
        AdLoader.inventory["native_select_language"] = nativeAd("Language ad")
        Prefs.getDefault(RuntimeEnvironment.getApplication()).edit().clear().commit()
        val withAd = start().get()
        idle(20)
        assertEquals(R.id.selectLanguageFragment, withAd.navController.currentDestination!!.id)
        // The language screen shows the ad the splash waited for (ObserverAction kind 2).
        val slot = (screen(withAd) as SelectLanguageFragment).binding.adContainer
        assertEquals("Language ad", (slot.getChildAt(0) as NativeAdView).findViewById<TextView>(R.id.ad_headline).text)
        AppConfig.destroyNativeAd("select_language")

        // A SplashFragment that was never attached: running TimeoutChecker posts nothing more, so
        // the check stops instead of repeating.
        val detached = SplashFragment()
        val handler = android.os.Handler(Looper.getMainLooper())
        TimeoutChecker(detached, handler, 40).run()
        assertFalse(handler.hasMessagesOrCallbacks())
    }

    @Test
    fun chooseLanguageSavesItAndAppliesItAtStart() {
        val activity = start().get()
        activity.openLanguageSelection(false, true)
        idle(0)
        val fragment = screen(activity) as SelectLanguageFragment
        val adapter = fragment.binding.rvLanguage.adapter as LanguageAdapter
        // The picker lists seven codes in this order and starts with "en" selected.
        assertEquals(listOf("en", "hi", "de", "pt", "es", "fr", "ja"), adapter.languages.map { it.code })
        assertEquals("en", adapter.selectedLanguage)
        val rows = fragment.binding.rvLanguage
        // Lays out the RecyclerView by hand at 480x2000 so holders for positions 5 and 6 exist.
        // lay runs again after each click because a selection change rebinds rows.
        val lay = { rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)); rows.layout(0, 0, 480, 2000) }
        lay()
        val french = rows.findViewHolderForAdapterPosition(5) as LanguageViewHolder
        assertEquals("Français", french.languageName.text)
        // Clicking a row and clicking another row's checkbox both select a language; the last one
        // wins, and the earlier row's checkbox is cleared.
        french.itemView.performClick()
        lay()
        (rows.findViewHolderForAdapterPosition(6) as LanguageViewHolder).checkBox.performClick()
        lay()
        assertEquals("ja", adapter.selectedLanguage)
        assertFalse((rows.findViewHolderForAdapterPosition(5) as LanguageViewHolder).checkBox.isChecked)
        // No interstitial is loaded, so Save continues at once.
        fragment.binding.btnSave.performClick()
        idle(0)
        // Save stores the code under pref_language_code and moves on to featureWebView. Back from
        // there lands on home with isFirstOpenHome true, and a fresh launch uses "ja" as its first
        // configuration locale.
        assertEquals("ja", Prefs.getDefault(activity).getString("pref_language_code", ""))
        assertEquals(R.id.featureWebView, activity.navController.currentDestination!!.id)
        activity.onBackPressed()
        idle(0)
        assertTrue(screen(activity).requireArguments().getBoolean("isFirstOpenHome"))
        assertEquals("ja", start().get().resources.configuration.locales[0].language)
    }

    @Test
    fun tutorialAndGuideLeadHomeAndBackFromHomeAsksToQuitWithAd() {
        val activity = start().get()
        // Both the tutorial from startTutorial and the one from showGuide return to home when back
        // is pressed.
        MainActivity.startTutorial(activity, true, 2)
        idle(0)
        assertTrue(screen(activity) is TutorialStepFragment)
        activity.onBackPressed()
        idle(0)
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)
        assertTrue(screen(activity).requireArguments().getBoolean("isFirstOpenHome"))
        activity.showGuide()
        idle(0)
        assertTrue(screen(activity) is TutorialStepFragment)
        activity.onBackPressed()
        idle(0)
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)

        // With a quit ad in inventory, back on home shows the quit_app dialog with that ad, and
        // its positive button finishes the activity.
        AdLoader.inventory["native_quit_app"] = nativeAd("Quit ad")
        activity.onBackPressed()
        idle(0)
        val quit = activity.supportFragmentManager.findFragmentByTag("quit_app") as NativeAdHolder
        assertEquals("Quit ad", quit.binding.adContainer.getChildAt(0).findViewById<TextView>(R.id.ad_headline).text)
        (quit.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linkSharedToRunningAppReachesHomeEvent() {
        val controller = start()
        val seen = mutableListOf<String>()
        // Each SEND or VIEW intent delivered to the running activity reaches homeEvent observers,
        // in arrival order.
        controller.get().homeEvent!!.observeEvent(controller.get()) { seen.add(it) }
        controller.newIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "https://t.co/d"))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.co/e")))
        assertEquals(listOf("https://t.co/d", "https://t.co/e"), seen)
    }

    @Test
    fun interstitialAndBannerGoThroughTheStandIn() {
        val activity = start().get()
        val banner = FrameLayout(activity)
        // Without an inventory entry the banner container stays empty; with a view under
        // BANNER_UNIT, exactly one child is added.
        AppConfig.loadBanner(activity, banner)
        assertEquals(0, banner.childCount)
        AdLoader.inventory[AppConfig.BANNER_UNIT] = View(activity)
        AppConfig.loadBanner(activity, banner)
        assertEquals(1, banner.childCount)

        var shown: InterstitialAd? = null
        // The interstitial records itself when shown. openTutorialAfterAd waits for the ad's
        // dismissal callback before opening the tutorial, and afterwards the ad is no longer
        // ready.
        AdLoader.inventory[AppConfig.INTERSTITIAL_UNIT] = object : InterstitialAd() {
            override fun show(activity: android.app.Activity) { shown = this }
        }
        AppConfig.loadInterstitial()
        assertTrue(AppConfig.isInterstitialReady())
        activity.openTutorialAfterAd(10000L, true)
        idle(0)
        assertFalse(screen(activity) is TutorialStepFragment)
        shown!!.fullScreenContentCallback!!.onAdDismissedFullScreenContent()
        idle(0)
        assertTrue(screen(activity) is TutorialStepFragment)
        assertFalse(AppConfig.isInterstitialReady())
    }

    @Test
    fun remoteConfigReadsShippedDefaultsAndEventsReachTheLog() {
        // Flags come from the shipped defaults, and an unknown key reads as an empty string.
        assertTrue(FeatureFlags.getBoolean("show_select_language_at_first_open"))
        assertEquals(600L, FeatureFlags.getLong("device_height_home_banner"))
        assertEquals(0.4, FeatureFlags.getAdMediaHeightRatio(), 0.0)
        assertEquals("", FeatureFlags.getString("missing"))
        start()
        // After 10100 ms the splash has timed out, so the loading-screen enter, view and exit
        // events and the language-screen event are all in the log.
        idle(10100)
        val logs = ShadowLog.getLogs().map { it.msg }
        assertTrue(logs.any { it.startsWith("enter_loading_screen") })
        assertTrue(logs.any { it.startsWith("Logging event: screen_view") && "FirstLoadingScreenView" in it })
        assertTrue(logs.any { it.startsWith("Logging event: exit_loading_screen") })
        assertTrue(logs.any { it.startsWith("Logging event: enter_language_screen") })
    }

    @Test
    fun languageAdapterFallsBackToEnglish() {
        val items = listOf(LanguageItem("en"), LanguageItem("fr"), SpecialLanguages.nativeAdItem, SpecialLanguages.adContainerItem)
        // The selected code must match an item's code exactly; "fra" and unknown codes fall back
        // to "en".
        assertEquals("fr", LanguageAdapter(items, "fr").selectedLanguage)
        assertEquals("en", LanguageAdapter(items, "fra").selectedLanguage)
        assertEquals("en", LanguageAdapter(items, "xx").selectedLanguage)
        val adapter = LanguageAdapter(items, "fr")
        // Out-of-range positions (-1 and 4) and the ad rows at 2 and 3 give "en"; position 1 gives
        // "fr".
        assertEquals(listOf("en", "en", "en", "fr"), listOf(-1, 4, 2, 1).map { adapter.getLanguageCode(it) })
        assertEquals("en", adapter.getLanguageCode(3))
        // View type 0 is a language row, 1 the native ad item and 2 the ad container.
        assertEquals(listOf(0, 0, 1, 2), items.indices.map { adapter.getItemViewType(it) })
        // The ad rows bind with no ad to show.
        val parent = android.widget.FrameLayout(RuntimeEnvironment.getApplication())
        // The check is only that creating and binding these rows does not throw.
        listOf(2, 3).forEach { adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, adapter.getItemViewType(it)), it) }
    }
}
