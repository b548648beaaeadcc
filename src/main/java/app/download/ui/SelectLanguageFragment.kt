/*
 * Shows the language picker with a native ad and saves the chosen language code. onCreateView logs
 * entry analytics on first open. It then builds the adapter with the current code preselected and
 * starts loading the native ad and watching it. The save button runs its work inside the
 * interstitial callback: it stores the code, then either returns to the previous screen or opens
 * the web view. onDestroyView frees the ad under the same "select_language" key that was used to
 * load it.
 */
package app.download.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import ads.AppConfig
import app.download.ReportKeys
import app.ui.list.LanguageAdapter
import bindings.NativeAdBinding
import com.all.social.video.downloader.R
import analytics.Analytics
import app.language.LanguageItem
import common.Prefs
import firebase.FirebaseHolder
import tracking.ScreenTracker
import java.util.Locale

class SelectLanguageFragment : Fragment() {

    /**
     * Assigned in onCreateView; any use before that throws.
     */
    lateinit var binding: NativeAdBinding

    companion object {
        const val DEFAULT_ID = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A missing argument, or no arguments bundle at all, counts as a first open.
        val isFirstOpen = arguments?.getBoolean("isFirstOpen", true) ?: true
        if (isFirstOpen) {
            // Log entering the language screen; analytics failures are ignored
            try {
                // An exception from the analytics call is caught and dropped, so the second
                // logEvent below still runs.
                FirebaseHolder.instance().analytics.logEvent("enter_language_screen", null)
            } catch (e: Throwable) {
            }
            Analytics.logEvent("enter_language_screen", null, null, null)
        }
        ScreenTracker.logScreen("SelectLanguageScreenView")
        binding = NativeAdBinding.inflate(inflater, container, false)

        // 1. Prepare Data List
        val languages = listOf(
            LanguageItem("en"),
            LanguageItem("hi"),
            LanguageItem("de"),
            LanguageItem("pt"),
            LanguageItem("es"),
            LanguageItem("fr"),
            LanguageItem("ja")
        )

        // 2. Determine Current Language to Select
        // Priority: Saved Preference -> System Default
        val savedCode = Prefs.getDefault(requireContext())
            .getString("pref_language_code", "") ?: ""
        val systemCode = Locale.getDefault().language
        // A stored "" or a missing key falls back to the system language, so with no saved code
        // and a German locale, "de" is preselected.
        val currentCode = savedCode.ifEmpty { systemCode }

        // 3. Setup RecyclerView
        val adapter = LanguageAdapter(languages, currentCode)
        binding.rvLanguage.adapter = adapter

        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // rather than when the fragment is.
        AppConfig.observeLoadState(viewLifecycleOwner, ObserverAction(this, 1))

        // 4. Handle Save
        binding.btnSave.setOnClickListener {
            AppConfig.showInterstitial(requireActivity(), "select_language") {
                // Read when the callback runs, so it holds the latest choice made in the list.
                val selectedCode = adapter.selectedLanguage

                Prefs.getDefault(requireContext()).edit {
                    putString("pref_language_code", selectedCode)
                }

                // Navigate
                if (findNavController().previousBackStackEntry != null) findNavController().popBackStack()
                else findNavController().navigate(
                    SelectLanguageFragmentDirections.toFeatureWebView(),
                    NavOptions.Builder()
                        .setPopUpTo(R.id.selectLanguageFragment, true)
                        .setLaunchSingleTop(true)
                        .build()
                )
            }
        }

        // Loading and destroying both use the key "select_language"; the two calls must keep the
        // same key.
        AppConfig.loadNativeAd(requireContext(), "select_language", ReportKeys.ids["select_language"])
        AppConfig.observeNativeAd(
            viewLifecycleOwner,
            ObserverAction(this, 2)
        )
        return binding.root
    }

    override fun onDestroyView() {
        AppConfig.destroyNativeAd("select_language")
        super.onDestroyView()
    }
}
