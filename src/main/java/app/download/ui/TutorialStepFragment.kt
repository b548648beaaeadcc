/*
 * Shows one fixed tutorial step by inflating layout_tutorial_step_5, with no state and no
 * bindings.
 */
package app.download.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.all.social.video.downloader.R

class TutorialStepFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        this.layoutInflater.inflate(R.layout.layout_tutorial_step_5, container, false)
}
