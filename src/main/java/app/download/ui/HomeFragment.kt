/*
 * Home screen fragment that collects a link and hands it on by posting it to textLiveData, whose
 * observer is HomeCallback(this, 1). The link can come from the "downloadUrl" argument, the
 * clipboard or the text field, and the posting happens on a download-button tap, sometimes after
 * an interstitial. onCreateView builds the task list, then wires the LiveData fields, account
 * state, native ads and download progress to HomeCallback, MediaListObserver and HomeEventObserver
 * instances told apart by an integer. On a first open it shows a tutorial overlay over the
 * download button. onResume reads the clipboard after a short delay unless creation already
 * applied a link or the tutorial is showing.
 */
package app.download.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

import uk.co.deanwild.materialshowcaseview.CircularRevealAnimationFactory
import uk.co.deanwild.materialshowcaseview.FadeAnimationFactory
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.UpdateOnGlobalLayout
import uk.co.deanwild.materialshowcaseview.shape.CircleShape
import uk.co.deanwild.materialshowcaseview.target.ViewTarget

import account.Accounts
import ads.AppConfig
import analytics.Analytics
import callbacks.PickerCallback
import config.FeatureFlags
import app.download.ReportKeys
import databinding.FragmentHomeBinding
import core.AppComponents
import extensions.getClipboardText
import parsing.MediaSourceChecker as Extractors
import factory.ViewModelFactories
import firebase.FirebaseHolder
import json.JsonUtils
import model.MediaInfo
import app.ui.list.DownloadTaskAdapter
import observers.HomeEventObserver
import common.Prefs
import tracking.ScreenTracker
import results.PermissionCallback
import stats.ClickStats
import viewmodel.DownloadingMediaViewModel

/**
 * One listener serves all seven buttons and tells them apart by comparing the clicked view with
 * each binding field.
 */
class HomeFragment : BaseDownloadFragment(), View.OnClickListener {
    /**
     * The base fragment gets the banner container through this property, the same view that
     * loadBanner fills in onCreateView.
     */
    override val containerView get() = binding.bannerContainer

    override fun onClick(v: View) {
        markMainActivityFlag()
        // Clicks are ignored while the fragment has no activity or view.
        if (activity == null || view == null || isDetached) {
            return
        }
        // The four navigation buttons and the account button do nothing while the tutorial layout
        // is visible; the download and paste buttons check no such condition.
        if (binding.historyButton == v && !isProgressVisible) {
            (requireActivity() as MainActivity).addFragment(
                DownloadHistoryFragment(),
                "FragmentDownloadedHistory",
                true
            )
        } else if (binding.browserButton == v && !isProgressVisible) {
            activity?.let { (it as MainActivity).openBrowser(null) }
        } else if (binding.settingsButton == v && !isProgressVisible) {
            (requireActivity() as MainActivity).addFragment(
                SettingsFragment(),
                "FragmentSettings",
                true
            )
        } else if (binding.guideButton == v && !isProgressVisible) {
            (requireActivity() as MainActivity).showGuide()
        } else if (binding.accountButton == v && !isProgressVisible) {
            // The account button only posts a command string, and the observer of
            // authStateLiveData, HomeCallback(this, 3), acts on it.
            if (Accounts.isLoggedIn()) {
                authStateLiveData.postValue("show_logout")
            } else {
                authStateLiveData.postValue("show_login")
            }
        } else if (binding.downloadFab == v) {
            if (activity != null) {
                val url = binding.urlInput.text.toString()
                // Three cases: with the flag off the link is posted directly. With it on and the
                // tutorial visible, a second flag decides whether an interstitial comes first.
                // With it on and no tutorial, the interstitial always comes first and the link is
                // posted from its callback. Example: flags true and false with the tutorial
                // showing posts the link at once.
                if (!FeatureFlags.getBoolean("show_inter_button_download")) {
                    textLiveData.postValue(url)
                } else {
                    if (isProgressVisible) {
                        if (!FeatureFlags.getBoolean("show_inter_click_tut_download")) {
                            textLiveData.postValue(url)
                        } else {
                            AppConfig.showInterstitial(requireActivity(), "fab_download") {
                                textLiveData.postValue(url)
                            }
                        }
                    } else {
                        AppConfig.showInterstitial(requireActivity(), "fab_download") {
                            textLiveData.postValue(url)
                        }
                    }
                }
                // The flags were already read above, so whatever this fetch returns can only
                // change later clicks.
                FeatureFlags.fetch()
                // The counter is incremented before the comparison, so only the click that takes
                // it to 1 logs "first_click_fab_download"; every later click logs
                // "click_fab_download". The new count is then saved to preferences.
                val eventName =
                    if (1L == ++ClickStats.fabDownloadClicks) "first_click_fab_download" else "click_fab_download"
                // A failing Firebase call is swallowed so the second analytics call and the rest
                // of the handler still run.
                try {
                    FirebaseHolder.instance().analytics.logEvent(eventName, null)
                } catch (_: Throwable) {
                }
                Analytics.logEvent(eventName, null, null, null)
                Prefs.getDefault(requireContext()).edit().putLong("click_fab_download_count", ClickStats.fabDownloadClicks).apply()
                if (isProgressVisible) {
                    try {
                        FirebaseHolder.instance().analytics.logEvent("click_tut_download", null)
                    } catch (_: Throwable) {
                    }
                    Analytics.logEvent("click_tut_download", null, null, null)
                }
                // The overlay is hidden on the first download tap and the reference cleared, so
                // later taps skip this step.
                showcaseView?.let {
                    it.hide()
                    showcaseView = null
                }
            }
        } else if (binding.pasteButton == v) {
            // Unlike showClipboardUrl, the paste button copies any clipboard text into the field
            // without checking that it is a supported link.
            val copiedText = requireContext().getClipboardText()
            if (copiedText != null) {
                binding.urlInput.setText(copiedText.toString())
            }
        }
    }

    lateinit var permissionLauncher: ActivityResultLauncher<String>
    lateinit var pickerLauncher: ActivityResultLauncher<String>

    /**
     * "Progress" here means the tutorial layout; it is made visible only on a first open without a
     * link argument.
     */
    val isProgressVisible get() = binding.tutorialLayout.isVisible
    lateinit var binding: FragmentHomeBinding
    val statusLiveData = MutableLiveData<Any>()
    val errorLiveData = MutableLiveData<Any>()
    val downloadsObserver = UrlResultObserver(this)
    /**
     * Starts at "", so its observer receives that value as soon as it is attached in onCreateView.
     */
    val authStateLiveData = MutableLiveData<Any>("")
    val visibilityLiveData = MutableLiveData<Any>(false)
    val textLiveData = MutableLiveData<Any>()
    var initialized = false
    /**
     * Set when onCreateView puts a link in the field, so that the next onResume skips the
     * clipboard; onResume clears it again.
     */
    val urlApplied = AtomicBoolean(false)
    var showcaseView: MaterialShowcaseView? = null
    /**
     * Holds the link from the "demo_video_link" flag that is placed in the field on a first open.
     */
    var demoVideoLink: String = ""
    /** The found item that waits for the storage permission. */
    var pickedMedia: MediaInfo? = null

    /**
     * Records on MainActivity that the user has interacted; it is called at the start of every
     * click, before the lifecycle check.
     */
    fun markMainActivityFlag() {
        (activity?.let { it as MainActivity? })?.userInteracted?.set(true)
    }

    fun showClipboardUrl() {
        val text = context?.getClipboardText()
        // The clipboard read runs from a delayed post, so the fragment may have lost its context,
        // view or activity by now; in that case nothing is read or written.
        if (text == null || view == null || activity == null || isDetached) return
        val urlStr = text.toString()
        // Clipboard text replaces the field only when it is a supported link; anything else is
        // ignored.
        if (Extractors.isSupportedUrl(urlStr)) {
            binding.urlInput.setText(urlStr)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        ScreenTracker.logScreen("HomeScreenView")
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        binding.urlInput.setOnPasteClickListener(HomeActionFunction(this, 0))
        val downloadManager = AppComponents.getInstance().downloadManager()
        // The item list is cleared and rebuilt before the adapter is attached, so it starts from
        // the download manager's current tasks.
        val adapter = DownloadTaskAdapter(downloadManager, binding.rvList, 0, false)
        adapter.onItemClick = DownloadItemCallback(this, downloadManager, 0)
        adapter.onItemLongClick = DownloadItemCallback(this, downloadManager, 1)
        adapter.onPlayClick = HomeCallback(this, 5)
        adapter.onShareClick = HomeCallback(this, 6)
        adapter.onDeleteClick = DownloadItemCallback(this, downloadManager, 2)
        adapter.mode = 0
        adapter.items.clear()
        adapter.rebuildItems()
        binding.rvList.adapter = adapter
        binding.rvList.itemAnimator = null
        val application = requireActivity().application
        val factory = ViewModelFactories.create(application)
        // The view model is scoped to this fragment, and its observer is tied to the view
        // lifecycle, so it stops when the view is destroyed.
        val downloadingMediaViewModel = ViewModelProvider(this, factory)[DownloadingMediaViewModel::class.java]
        downloadingMediaViewModel.observeDownloading(viewLifecycleOwner, MediaListObserver(this, 0))

        statusLiveData.observe(viewLifecycleOwner, Observer(HomeCallback(this, 7)))
        errorLiveData.observe(viewLifecycleOwner, Observer(HomeCallback(this, 8)))
        visibilityLiveData.observe(viewLifecycleOwner, Observer(HomeCallback(this, 0)))
        textLiveData.observe(viewLifecycleOwner, Observer(HomeCallback(this, 1)))

        Accounts.accountState.observe(viewLifecycleOwner, Observer(HomeCallback(this, 2)))
        authStateLiveData.observe(viewLifecycleOwner, Observer(HomeCallback(this, 3)))

        downloadManager.progressListener = HomeCallback(this, 4)

        // Both launchers are registered during onCreateView, which runs before the fragment
        // starts, as the Activity Result API requires.
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission(), PermissionCallback(28, downloadManager, this))

        pickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), PickerCallback(this, 11))

        binding.historyButton.setOnClickListener(this)
        binding.guideButton.setOnClickListener(this)
        binding.browserButton.setOnClickListener(this)
        binding.settingsButton.setOnClickListener(this)
        binding.accountButton.setOnClickListener(this)
        binding.downloadFab.setOnClickListener(this)
        binding.pasteButton.setOnClickListener(this)

        AppConfig.observeNativeAd(viewLifecycleOwner, MediaListObserver(this, 1))

        (requireActivity() as MainActivity).homeEvent?.let { event ->
            event.observeEvent(viewLifecycleOwner, HomeEventObserver(2, event, this))
        }

        // A missing argument is treated as empty. A supported link is shown, posted at once and
        // marked as applied. The first-open tutorial is considered only when no link was passed,
        // so an unsupported link shows neither the link nor the tutorial.
        var url = arguments?.getString("downloadUrl")
        if (url == null) url = ""
        val isFirstOpenHome = arguments?.getBoolean("isFirstOpenHome") ?: false
        if (url.isNotEmpty()) {
            if (Extractors.isSupportedUrl(url)) {
                binding.urlInput.setText(url)
                textLiveData.postValue(url)
                urlApplied.set(true)
            }
        } else if (isFirstOpenHome) {
            val demoVideoLink = FeatureFlags.getString("demo_video_link")
            this.demoVideoLink = demoVideoLink
            binding.urlInput.setText(demoVideoLink)
            urlApplied.set(true)
            binding.tutorialLayout.visibility = View.VISIBLE
            binding.tutorialLayout.setOnClickListener(TutorialClickListener())
            // Defaults are 500 ms delay and 300 ms fade. JSON keys "delay" and "fade_duration"
            // override them: {"delay":800} gives 800 and 300. Bad JSON yields an empty map and
            // keeps the defaults, and a non-numeric value throws inside the outer try, keeping
            // whatever was set before it.
            val jsonString = FeatureFlags.getString("first_tut_anim_config")
            var configMap: HashMap<String, Any> = HashMap()
            var delay = 500
            var duration = 300
            if (jsonString.isNotEmpty()) {
                try {
                    configMap = try {
                        JsonUtils.toMap(JSONObject(jsonString))
                    } catch (e: Exception) {
                        HashMap()
                    }
                    if (configMap.containsKey("delay")) {
                        delay = (configMap["delay"] as Number).toInt()
                    }
                    if (configMap.containsKey("fade_duration")) {
                        duration = (configMap["fade_duration"] as Number).toInt()
                    }
                } catch (_: Throwable) {
                }
            }
            // Tutorial overlay that points at the download button.
            val hostActivity = requireActivity()
            // The overlay view is configured field by field here and then shown directly.
            val showcase = MaterialShowcaseView(hostActivity)
            showcase.shapePadding = 10
            showcase.v = false
            showcase.dismissOnTargetTouch = false
            showcase.x = false
            showcase.A = true
            showcase.useFadeAnimation = false
            showcase.fadeDurationInMillis = 300L
            showcase.delayInMillis = 0L
            showcase.E = 0
            showcase.H = false
            showcase.I = true
            showcase.setWillNotDraw(false)
            showcase.listeners = ArrayList()
            showcase.layoutListener = UpdateOnGlobalLayout(showcase)
            showcase.viewTreeObserver.addOnGlobalLayoutListener(showcase.layoutListener)
            showcase.setOnTouchListener(showcase)
            showcase.maskColour = Color.parseColor("#dd335075")
            showcase.visibility = View.INVISIBLE
            val content = LayoutInflater.from(showcase.context).inflate(R.layout.showcase_content, showcase, true)
            showcase.contentBox = content.findViewById(R.id.content_box)
            showcase.titleTextView = content.findViewById<TextView>(R.id.tv_title)
            showcase.contentTextView = content.findViewById<TextView>(R.id.tv_content)
            showcase.dismissButton = content.findViewById<TextView>(R.id.tv_dismiss)
            showcase.dismissButton.setOnClickListener(showcase)
            showcase.skipButton = content.findViewById<TextView>(R.id.tv_skip)
            showcase.skipButton.setOnClickListener(showcase)
            // These calls apply the configured delay and fade after the fixed values set above, so
            // the configured values take effect.
            MaterialShowcaseView.setDelay(showcase, delay)
            MaterialShowcaseView.setFadeDuration(showcase, duration)
            MaterialShowcaseView.setDismissOnTargetTouch(showcase)
            MaterialShowcaseView.setContentBoxColour(showcase, ContextCompat.getColor(requireContext(), R.color.tutorial_download_bg))
            showcase.setTarget(ViewTarget(binding.downloadFab))
            MaterialShowcaseView.showTitle(showcase)
            MaterialShowcaseView.showContent(showcase)
            MaterialShowcaseView.showSkip(showcase)
            // A circular shape and an animation factory are supplied only when none was set. The
            // factory depends on useFadeAnimation, which was set to false above.
            if (showcase.shape == null) {
                showcase.setShape(CircleShape(showcase.target, 2))
            }
            if (showcase.animationFactory == null) {
                if (!showcase.useFadeAnimation) {
                    showcase.setAnimationFactory(CircularRevealAnimationFactory(24))
                } else {
                    showcase.setAnimationFactory(FadeAnimationFactory(20))
                }
            }
            // Padding is applied after the shape is settled, so it also applies to the fallback
            // circle.
            showcase.shape.setPadding(showcase.shapePadding)
            showcase.show(hostActivity)
            // The reference is kept so a download tap can hide the overlay.
            showcaseView = showcase
        }
        // The banner loads only when the screen height in dp is at least the flag value; pixels
        // divided by density gives dp, truncated. Example: 2340 px at density 3.0 gives 780 dp, so
        // a flag of 700 loads the banner.
        val deviceHeightDp = FeatureFlags.getLong("device_height_home_banner")
        val windowManager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The banner is only shown when the screen is at least the configured height in dp.
        if (deviceHeightDp <= (displayMetrics.heightPixels / displayMetrics.density).toInt()) {
            AppConfig.loadBanner(requireActivity(), binding.bannerContainer)
        }
        AppConfig.observeNativeAd(viewLifecycleOwner, HomeEventObserver(3, this, adapter))
        return binding.root
    }

    /**
     * The adapter's parent link is cleared and the adapter detached. The "home" native ad is
     * destroyed and a new one requested, and every extractor is released.
     */
    override fun onDestroy() {
        if (binding.rvList.adapter is DownloadTaskAdapter) {
            (binding.rvList.adapter as DownloadTaskAdapter).parentView = null
        }
        binding.rvList.adapter = null
        (AppConfig).also { manager ->
            manager.destroyNativeAd("home")
            manager.loadNativeAd(requireContext(), "home", ReportKeys.ids["home"])
        }
        Extractors.extractors.forEach { it.release() }
        super.onDestroy()
    }

    override fun onPause() {
        // Removed here and added again in onResume, so link results reach downloadsObserver only
        // while the fragment is resumed.
        Extractors.urlLiveData.removeObserver(downloadsObserver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Extractors.urlLiveData.observe(viewLifecycleOwner, downloadsObserver)
        if (view != null) {
            // The clipboard is skipped when creation applied a link or the tutorial is visible.
            // urlApplied is cleared afterwards, so only the first resume after such a creation is
            // skipped. The 200 ms post runs showClipboardUrl, which checks the fragment's state
            // again.
            if (!urlApplied.get() && !isProgressVisible) {
                view?.postDelayed(Runnable { showClipboardUrl() }, 200)
            }
            urlApplied.set(false)
        }
    }
}
