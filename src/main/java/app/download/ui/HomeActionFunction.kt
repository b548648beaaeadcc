/*
 * Runs one of two home-screen actions when invoked, chosen by actionType. Type 0 marks the
 * main-activity flag and copies clipboard text into the URL field. Any other type asks the hosting
 * MainActivity to open feedback.
 */
package app.download.ui

import com.video.downloader.activity.MainActivity
import extensions.getClipboardText

class HomeActionFunction(
    private val fragment: HomeFragment,
    private val actionType: Int
) : Function0<Unit> {

    override fun invoke() {
        when (actionType) {
            0 -> {
                fragment.markMainActivityFlag()
                val clipText = fragment.requireContext().getClipboardText()
                // With no clipboard text, the URL field keeps its current content.
                if (clipText != null) {
                    fragment.binding.urlInput.setText(clipText.toString())
                }
            }
            else -> {
                if (fragment.activity == null) return
                (fragment.activity as MainActivity).openFeedback()
            }
        }
    }
}
