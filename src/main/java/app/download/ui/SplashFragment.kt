/*
 * Shows the launch screen and decides when and where to leave it. On view creation it logs entry
 * under first-open or regular names. It then subscribes ObserverAction kind 0 to native ad updates
 * and starts a TimeoutChecker on the main looper. The checker polls every pollIntervalMillis until
 * it calls navigateNext, whose navigated flag lets only the first call route onward.
 */
package app.download.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.download.ReportKeys
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import ads.AppConfig
import analytics.Analytics
import config.FeatureFlags
import databinding.LoadingBinding
import firebase.FirebaseHolder
import tracking.ScreenTracker
import java.util.concurrent.atomic.AtomicBoolean

class SplashFragment : Fragment() {

    /**
     * Poll period in milliseconds; TimeoutChecker divides the timeout by it. For example, 10000 /
     * 20 gives 500 polls.
     */
    val pollIntervalMillis: Int = 20

    private val navigated = AtomicBoolean(false)

    /**
     * Set by ObserverAction kind 0 and read by TimeoutChecker on each first-open poll.
     */
    val languageSelected = AtomicBoolean(false)

    private lateinit var binding: LoadingBinding

    /**
     * Missing arguments and a missing key both count as not first open.
     */
    fun isFirstOpen(): Boolean = arguments?.getBoolean("isFirstOpen") ?: false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (isFirstOpen()) {
            ScreenTracker.logScreen("FirstLoadingScreenView")
            ScreenTracker.logEvent(null, "enter_loading_screen")
            Analytics.logEvent("enter_loading_screen", null, null, null)
        } else {
            ScreenTracker.logScreen("SplashScreenView")
            ScreenTracker.logEvent(null, "enter_splash_screen")
            Analytics.logEvent("enter_splash_screen", null, null, null)
        }
        binding = LoadingBinding.inflate(inflater, container, false)
        // On first open the layout's own progress text is kept.
        if (!isFirstOpen()) {
            binding.progressText.setText(R.string.loading_progress_text)
        }
        // Observing with viewLifecycleOwner ends the subscription when this view is destroyed.
        AppConfig.observeNativeAd(viewLifecycleOwner, ObserverAction(this, 0))
        val handler = Handler(Looper.getMainLooper())
        // The 10000 ms default applies both when there are no arguments and when the key is
        // absent.
        val timeout = arguments?.getLong("timeOutInMillis", 10000L) ?: 10000L
        // The first check runs after one interval rather than immediately.
        handler.postDelayed(TimeoutChecker(this, handler, timeout), pollIntervalMillis.toLong())
        return binding.root
    }

    override fun onDestroyView() {
        val adUnitIds = ReportKeys.ids
        // Native ads for the home and download_history placements start loading as the splash view
        // is torn down, before super.onDestroyView runs.
        AppConfig.loadNativeAd(requireContext(), "home", adUnitIds["home"])
        AppConfig.loadNativeAd(requireContext(), "download_history", adUnitIds["download_history"])
        super.onDestroyView()
    }

    companion object {

        fun navigateNext(splash: SplashFragment) {
            if (!splash.navigated.get()) {
                // The flag is set before the activity check, so a call made while detached still
                // uses up the one navigation.
                splash.navigated.set(true)
                val activity = splash.activity ?: return
                val mainActivity = activity as MainActivity
                if (splash.isFirstOpen()) {
                    try {
                        // Firebase logging is wrapped so that a failure there cannot stop
                        // navigation; the Analytics call beside it is not wrapped.
                        FirebaseHolder.instance().analytics.logEvent("exit_loading_screen", null)
                    } catch (e: Throwable) {}
                    Analytics.logEvent("exit_loading_screen", null, null, null)
                    // Language selection takes precedence over the tutorial, and the tutorial
                    // takes precedence over home.
                    if (FeatureFlags.getBoolean("show_select_language_at_first_open")) {
                        mainActivity.openLanguageSelection(false, true)
                    } else if (FeatureFlags.getBoolean("show_tut_at_first_open")) {
                        if (AppConfig.isInterstitialReady()) {
                            mainActivity.openTutorialAfterAd(10000L, true)
                        } else {
                            MainActivity.startTutorial(mainActivity, true, 2)
                        }
                    } else {
                        mainActivity.openHome("", true, true)
                    }
                } else {
                    if (AppConfig.isInterstitialReady()) {
                        try {
                            FirebaseHolder.instance().analytics.logEvent("exit_splash_with_inters", null)
                        } catch (e: Throwable) {}
                        Analytics.logEvent("exit_splash_with_inters", null, null, null)
                    } else {
                        try {
                            FirebaseHolder.instance().analytics.logEvent("exit_splash_without_inters", null)
                        } catch (e: Throwable) {}
                        Analytics.logEvent("exit_splash_without_inters", null, null, null)
                    }
                    // With no arguments, or with the key absent, the URL passed to home is the
                    // empty string.
                    val downloadUrl = if (splash.arguments != null) {
                        splash.requireArguments().getString("downloadUrl", "")
                    } else ""
                    MainActivity.startHome(mainActivity, downloadUrl, true, 4)
                }
            }
        }
    }
}
