package app.download.ui

import android.view.View

/** A tap on the tutorial hint closes it, which ends the tutorial on home. */
class TutorialClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Only hides the tapped view. No state is saved.
        v.visibility = View.GONE
    }
}
