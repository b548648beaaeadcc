/*
 * Shows read-only details of one media item (type, size, quality and caption), taken from the
 * download manager's format for the item's key and format id. The item is held in a LiveData
 * seeded from the constructor; onCreateView observes it with the view lifecycle and refills the
 * views whenever it changes. Only the key is saved, and after recreation onCreate looks the item
 * up again on the manager's work executor and posts the result, so the views fill once the lookup
 * ends and stay empty if it returns null.
 */
package app.media.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import base.BaseDialogFragment
import com.video.downloader.VideoDownloaderApplication
import databinding.DialogMediaInfoDetailBinding
import model.MediaInfo

class MediaInfoDetailDialog(mediaInfo: MediaInfo? = null) : BaseDialogFragment() {
    private val mediaInfoLiveData = MutableLiveData<MediaInfo?>(mediaInfo)
    private lateinit var binding: DialogMediaInfoDetailBinding
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogMediaInfoDetailBinding.inflate(inflater, container, false)
        val downloadManager = VideoDownloaderApplication.getInstance().component.downloadManager()
        mediaInfoLiveData.observe(viewLifecycleOwner,
            Observer<MediaInfo?> { mediaInfo ->
                mediaInfo?.run {
                    val format = downloadManager.getFormat(key, formatId)
                    format.apply {
                        val typeText: String
                        // A video codec of "none" marks audio-only: size shows the vbr value and
                        // quality the audio codec, while otherwise the resolution is both type and
                        // quality and size is the formatted file size.
                        if (getVc() == "none") {
                            typeText = "Audio"
                            binding.mediaSize.setText(getVbr())
                            binding.mediaQuality.text = getAcodec()
                        } else {
                            typeText = getResolution()
                            binding.mediaSize.setText(getFileSize().formatAsFileSizeString())
                            binding.mediaQuality.text = typeText


                        }
                        binding.mediaType.text = typeText

                        binding.mediaInfoDetailDescription.text = mediaInfo.caption
                    }

                }

            })

        binding.actionCancel.setOnClickListener {
            dismiss()
        }

        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            it.getString("media_key")?.let { key ->
                val downloadManager = VideoDownloaderApplication.getInstance().component.downloadManager()
                downloadManager.workExecutor.execute {
                    mediaInfoLiveData.postValue(downloadManager.findMediaInfo(key))
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key is stored only when an item is present, so a dialog without one restores with
        // nothing to look up.
        if (mediaInfoLiveData.value != null) {
            outState.putString("media_key", mediaInfoLiveData.value!!.key)
        }
    }


}
