package com.video.downloader.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.LocaleListCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import ads.AppConfig
import app.download.ReportKeys
import app.media.billing.BillingHelper
import app.media.dialog.NativeAdHolder
import appcompat.internal.ConfigurationUtils
import billing.HomeDownloadObserver
import billing.PlayBillingClient
import com.all.social.video.downloader.R
import com.google.android.gms.internal.play_billing.zzs
import common.Prefs
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : AppCompatActivity() {

    /** A link handed to the running app, for home to submit. */
    class HomeEvent : MutableLiveData<String>() {
        /**
         * LiveData keeps the last value, so a new observer gets the last link again.
         */
        fun observeEvent(owner: LifecycleOwner, observer: Observer<in String>) = observe(owner, observer)
    }

    /** A value the screens share. */
    class SharedState : MutableLiveData<Any?>() {
        fun observeState(owner: LifecycleOwner, observer: Observer<in Any?>) = observe(owner, observer)
    }

    val userInteracted = AtomicBoolean(false)
    var sharedState: SharedState? = null
    var homeEvent: HomeEvent? = null
    lateinit var navController: NavController

    /** Play billing for the shop; the Play Store here is the stand-in, which sells nothing. */
    var billingHelper: BillingHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // An empty code keeps the system language.
        val code = Prefs.getDefault(this).getString("pref_language_code", "")!!
        if (code.isNotEmpty()) {
            // Applied before super.onCreate, so restored screens and the layout inflate in the
            // chosen language.
            ConfigurationUtils.applyLocalesTo(resources.configuration, LocaleListCompat.forLanguageTags(code))
            resources.updateConfiguration(resources.configuration, resources.displayMetrics)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        sharedState = SharedState()
        homeEvent = HomeEvent()
        // A single-thread executor keeps billing calls in order. Pending one-time purchases are
        // accepted, but pending subscriptions are not.
        billingHelper = BillingHelper(PlayBillingClient(this, zzs(), HomeDownloadObserver(true, false), true, true, true), Executors.newSingleThreadExecutor())
        val host = if (savedInstanceState == null) {
            val prefs = Prefs.getDefault(this)
            val isFirstOpen = prefs.getBoolean("is_first_open", true)
            // Cleared at once, so only the very first launch counts as first open, even if it
            // closes early.
            prefs.edit().putBoolean("is_first_open", false).apply()
            // The splash of the first open waits for the language screen's ad.
            if (isFirstOpen) AppConfig.loadNativeAd(this, "select_language", ReportKeys.ids["select_language"])
            // The first open waits up to 10000 ms and later opens wait up to 5000 ms.
            val args = bundleOf("isFirstOpen" to isFirstOpen, "timeOutInMillis" to if (isFirstOpen) 10000L else 5000L, "downloadUrl" to linkOf(intent))
            NavHostFragment.create(R.xml.nav_graph, args).also {
                // commitNow makes host.navController ready on the next line. The primary
                // navigation fragment gets the back handling.
                supportFragmentManager.beginTransaction().replace(R.id.container, it, "nav_host").setPrimaryNavigationFragment(it).commitNow()
            }
        } else {
            // An added screen may hold the container; the nav host then waits on the back stack.
            supportFragmentManager.findFragmentByTag("nav_host") as NavHostFragment
        }
        navController = host.navController
        AppConfig.loadInterstitial()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is kept, so later reads of intent see the new link.
        setIntent(intent)
        val link = linkOf(intent)
        // Only a non-empty link is posted, and home gets it through homeEvent.
        if (link.isNotEmpty()) homeEvent?.value = link
    }

    /** The link of a VIEW or SEND intent, else "". */
    private fun linkOf(intent: Intent): String = when (intent.action) {
        Intent.ACTION_VIEW -> intent.dataString
        Intent.ACTION_SEND -> intent.getStringExtra(Intent.EXTRA_TEXT)
        else -> null
    } ?: ""

    /**
     * Home with no link, with the stack cleared.
     */
    fun openHome() = openHome("", true)

    /** Shows home with [url] to submit; [clearStack] drops every screen before it. */
    fun openHome(url: String, clearStack: Boolean, isFirstOpenHome: Boolean = false) {
        // Leaving an added screen (history, settings) for the home below it keeps that home.
        val popped = supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // No navigation happens when popping has already revealed home and there is no link to
        // submit.
        if (popped && url.isEmpty() && navController.currentDestination?.id == R.id.homeFragment) return
        // Popping up to the graph, inclusive, empties the stack, so home has nothing below it.
        val options = if (clearStack) NavOptions.Builder().setPopUpTo(navController.graph.id, true).build() else null
        navController.navigate(R.id.homeFragment, bundleOf("downloadUrl" to url, "isFirstOpenHome" to isFirstOpenHome), options)
    }

    /** [keepCurrent] leaves the current screen below, so saving goes back to it. */
    fun openLanguageSelection(keepCurrent: Boolean, isFirstOpen: Boolean) {
        // An added screen (settings) stops the nav host; it goes first so the navigation runs.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // keepCurrent works the other way round from clearStack in openHome.
        val options = if (keepCurrent) null else NavOptions.Builder().setPopUpTo(navController.graph.id, true).build()
        navController.navigate(R.id.selectLanguageFragment, bundleOf("isFirstOpen" to isFirstOpen), options)
    }

    fun openBrowser(url: String?) {
        startActivity(
            if (url == null) Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
            else Intent(Intent.ACTION_VIEW, Uri.parse(url))
        )
    }

    /** Feedback goes to the app's store page. */
    fun openFeedback() = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))

    fun addFragment(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        // replace removes whatever holds the container, the nav host included. Only with
        // addToBackStack does popping bring it back.
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commit()
    }

    /** The tutorial over home; back returns to home. */
    fun showGuide() = navController.navigate(R.id.featureWebView)

    /** Shows the interstitial, then the tutorial once it closes or [timeOutInMillis] has passed. */
    fun openTutorialAfterAd(timeOutInMillis: Long, isFirstOpen: Boolean) {
        // done makes the tutorial start once, whichever comes first: the ad closing or the timer.
        val done = AtomicBoolean(false)
        val next = Runnable { if (done.compareAndSet(false, true)) startTutorial(this, isFirstOpen, 2) }
        // With a timeout of 5000 ms and no ad closed by then, the tutorial starts at 5000 ms. A
        // later close then does nothing.
        window.decorView.postDelayed(next, timeOutInMillis)
        AppConfig.showInterstitial(this, "tutorial") { next.run() }
    }

    override fun onBackPressed() {
        when {
            // Added screens sit on the fragment back stack and close before any navigation step.
            supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
            // Back on home opens the quit_app dialog instead of finishing.
            navController.currentDestination?.id == R.id.homeFragment -> NativeAdHolder().show(supportFragmentManager, "quit_app")
            navController.previousBackStackEntry != null -> navController.popBackStack()
            // Only the tutorial that the first open's language screen opened has nothing below it.
            else -> openHome("", true, navController.currentDestination?.id == R.id.featureWebView)
        }
    }

    companion object {
        /** [defaults] is the default-argument mask of the call form the callers keep. */
        fun startTutorial(activity: MainActivity, isFirstOpen: Boolean, defaults: Int) {
            // clearStack is true, so the tutorial opens over a home with nothing below it.
            activity.openHome("", true, isFirstOpen)
            activity.showGuide()
        }

        /** [defaults] 4 leaves isFirstOpenHome at its default. */
        fun startHome(activity: MainActivity, url: String, clearStack: Boolean, defaults: Int) =
            activity.openHome(url, clearStack)
    }
}
