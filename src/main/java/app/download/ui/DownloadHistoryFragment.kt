/*
 * Shows the download history list and its header buttons, with a banner and native ad around it.
 * onCreateView must run first: it assigns the binding, view model and adapter, connects the
 * adapter's callbacks, and registers observers on the media list, banner, shared state and native
 * ad. Adapter and popup events come back as MediaActionHandler, HistoryItemListener and
 * DialogActionHandler objects that call into this fragment. The list layout is shared state
 * between layoutMode, the adapter's mode and the "pref_downloaded_list_layout" preference, all set
 * together by setLayoutMode. onDestroy detaches the adapter and starts loading a new native ad.
 */
package app.download.ui

import ads.AppConfig
import tracking.ScreenTracker
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.media.dialog.MediaFileOperationDialog
import app.media.dialog.MoreActionsPopup
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import app.ui.list.DownloadTaskAdapter
import common.StateObserver
import config.FeatureFlags
import core.AppComponents
import databinding.FragmentDownloadHistoryBinding
import factory.ViewModelFactories
import java.util.concurrent.atomic.AtomicBoolean
import model.MediaInfo
import app.download.ReportKeys
import common.Prefs
import viewmodel.DownloadHistoryViewModel

class DownloadHistoryFragment : BaseDownloadFragment(), View.OnClickListener {
    /**
     * Assigned only in onCreateView; containerView, onClick and onDestroy all read it, so any of
     * them used before the view exists throws.
     */
    lateinit var binding: FragmentDownloadHistoryBinding
    var viewModel: DownloadHistoryViewModel? = null
    @JvmField
    var layoutMode = DEFAULT_LAYOUT
    lateinit var adapter: DownloadTaskAdapter
    /**
     * Set back to true on every onCreateView.
     */
    val isActive = AtomicBoolean(true)

    /**
     * The same view that loadBanner fills in onCreateView.
     */
    override val containerView: ViewGroup get() = binding.bannerContainer

    @SuppressLint("NotifyDataSetChanged")
    fun setLayoutMode(mode: Int) {
        layoutMode = mode
        adapter.apply {
            this.mode = mode
            rebuildItems()
            notifyDataSetChanged()
        }
        context?.let { context ->
            Prefs.getDefault(context).edit {
                putInt("pref_downloaded_list_layout", mode)
            }
        }
    }

    override fun onClick(view: View?) {
        // A header tap is handled only while the fragment has an activity and a view and is not
        // detached.
        if (activity != null) {
            if (this.view != null) {
                if (!isDetached) {
                    if (binding.ivBack == view) {
                        (requireActivity() as MainActivity).onBackPressed()
                    } else if (binding.ivMore == view) {
                        if (context != null && activity != null && this.view != null && isVisible) {
                            val moreActionPopup = MoreActionsPopup(requireContext(), layoutMode).apply {
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                                width = ViewGroup.LayoutParams.WRAP_CONTENT
                                isOutsideTouchable = true
                                isFocusable = true
                                elevation = requireContext().getResources().getDimensionPixelSize(R.dimen.options_pop_elevation).toFloat()
                            }
                            // Filled with the button's x and y in window coordinates; only y is
                            // used.
                            val location = IntArray(2)
                            val moreButton = binding.ivMore
                            moreButton.getLocationInWindow(location)
                            // The popup's height is WRAP_CONTENT, so its content is measured for pixels.
                            moreActionPopup.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                            val popupHeight = moreActionPopup.contentView.measuredHeight
                            val measuredWidth = moreButton.measuredWidth
                            val measuredHeight = moreButton.measuredHeight
                            // The popup opens above the button when there is not enough room below
                            // it. Example: screen 2000 px, popup 600, button 90 tall gives a limit
                            // of 2000-600-45 = 1355. A button at y 1500 is past it, so yoff =
                            // -600-60 = -660. A button at y 100 gets yoff = -30. Either way xoff
                            // shifts left by the button's width.
                            if (location[1] > requireContext().getResources().displayMetrics.heightPixels - popupHeight - measuredHeight / 2) {
                                moreActionPopup.showAsDropDown(moreButton, -measuredWidth, (-popupHeight) - (measuredHeight * 2) / 3)
                            } else {
                                moreActionPopup.showAsDropDown(moreButton, -measuredWidth, (-measuredHeight) / 3)
                            }
                            // Layout picks return through setLayoutMode; delete-all goes to the
                            // confirmation dialog.
                            moreActionPopup.onLayoutSelected = MediaActionHandler(this, 4)
                            moreActionPopup.onDeleteAll = DialogActionHandler(this, 1)
                        }
                    } else if (binding.ivBrowser == view) {
                        if (activity != null) {
                            (requireActivity() as MainActivity).openBrowser(null)
                        }
                    } else if (binding.ivHome == view) {
                        (requireActivity() as MainActivity).openHome()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ScreenTracker.logScreen("DownloadedHistoryScreenView")
        isActive.set(true)
        binding = FragmentDownloadHistoryBinding.inflate(inflater, container, false)

        viewModel = ViewModelProvider(this, ViewModelFactories.create(requireActivity().application)).get(
            DownloadHistoryViewModel::class.java
        )

        val downloadManager = AppComponents.getInstance().downloadManager()
        // Falls back to layout 0 when no value was stored.
        layoutMode = Prefs.getDefault(requireContext()).getInt("pref_downloaded_list_layout", DEFAULT_LAYOUT)

        adapter = DownloadTaskAdapter(downloadManager, binding.rvList, layoutMode, true).apply {
            onItemLongClick = HistoryItemListener(this@DownloadHistoryFragment, downloadManager)
            downloadListener = HistoryItemListener(downloadManager, this@DownloadHistoryFragment)
            // The handler types map to actions: 0 opens the detail dialog, 1 asks to confirm
            // deleting one file, and 2 and 3 both open the file-operation dialog.
            onInfoClick = MediaActionHandler(this@DownloadHistoryFragment, 0)
            onDeleteClick = MediaActionHandler(this@DownloadHistoryFragment, 1)
            onMoreClick = MediaActionHandler(this@DownloadHistoryFragment, 2)
            onItemClick = MediaActionHandler(this@DownloadHistoryFragment, 3)
            // Type 0 opens the home screen.
            onEmptyClick = DialogActionHandler(this@DownloadHistoryFragment, 0)
        }

        // The list, banner, native and shared-state observers use the view lifecycle, so a
        // recreated view does not add a second list observer.
        viewModel?.mediaInfos?.observe(viewLifecycleOwner, HistoryUiObserver(this, 0))

        binding.ivBack.setOnClickListener(this)
        binding.ivMore.setOnClickListener(this)
        binding.ivHome.setOnClickListener(this)
        binding.ivBrowser.setOnClickListener(this)

        AppConfig.observeBanner(viewLifecycleOwner, HistoryUiObserver(this, 1))

        val sharedViewModel = (requireActivity() as MainActivity).sharedState
        // The shared state is nullable; when it is missing, no StateObserver is registered.
        if (sharedViewModel != null) {
            sharedViewModel.observeState(viewLifecycleOwner, StateObserver(1, sharedViewModel, this))
        }

        // The threshold is in dp and is compared with the screen height in dp. Example: 2400 px at
        // density 3.0 is 800 dp, so a flag of 700 loads the banner and 900 skips it.
        if (FeatureFlags.getLong("device_height_history_banner") <= (requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager).run {
                DisplayMetrics().also { defaultDisplay.getMetrics(it) }.let { (it.heightPixels / it.density).toInt() }
            }) {
            AppConfig.loadBanner(requireActivity(), binding.bannerContainer)
        }

        AppConfig.observeNativeAd(viewLifecycleOwner, HistoryUiObserver(this, 2))

        return binding.root
    }

    override fun onDestroy() {
        // The adapter's parentView is cleared and the RecyclerView lets go of the adapter before
        // the fragment is destroyed.
        val recyclerAdapter = binding.rvList.adapter
        if (recyclerAdapter is DownloadTaskAdapter) {
            recyclerAdapter.parentView = null
        }
        binding.rvList.adapter = null
        // The old "download_history" ad is destroyed and a new one starts loading at once, using
        // the id mapped to the same key in ReportKeys.ids.
        AppConfig.destroyNativeAd("download_history")
        AppConfig.loadNativeAd(requireContext(), "download_history", ReportKeys.ids.get("download_history"))
        super.onDestroy()
    }

    companion object {
        private const val DEFAULT_LAYOUT = 0

        @JvmStatic
        fun showMediaInfoDialog(historyFragment: DownloadHistoryFragment, mediaInfo: MediaInfo) {
            // Any dialog still shown under this tag is dismissed before the new one opens, so two
            // copies do not stack.
            historyFragment.parentFragmentManager.findFragmentByTag("DialogMoreActionMediaInfo")?.let {
                if (it is DialogFragment) {
                    it.dismiss()
                }
            }
            MediaFileOperationDialog(mediaInfo).show(historyFragment.parentFragmentManager, "DialogMoreActionMediaInfo")
        }
    }
}
