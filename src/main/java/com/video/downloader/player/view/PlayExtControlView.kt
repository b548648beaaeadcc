/*
 * Adds two tappable white labels to this row. The first finishes the attached activity. The second
 * switches the attached player's video between fit and zoom. Both targets are given later through
 * the setters, and each action uses a ?. call, so a tap does nothing until its target is set or
 * after it is set to null.
 */
package com.video.downloader.player.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.all.social.video.downloader.R
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView

/** The controls shown beside the player's own controller: back, and fit/zoom of the video. */
class PlayExtControlView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var playerView: PlayerView? = null
    private var activity: Activity? = null

    init {
        addView(button(R.string.player_back) { activity?.finish() })
        addView(button(R.string.player_resize) {
            playerView?.apply {
                // Only fit goes to zoom. Every other mode, including one set elsewhere such as
                // fill, goes to fit on the next tap.
                resizeMode = if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        })
    }

    fun setPlayerView(playerView: PlayerView?) {
        this.playerView = playerView
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * The listener calls onClick only at tap time, so it uses whatever activity or player is set
     * at that moment.
     */
    private fun button(textId: Int, onClick: () -> Unit) = TextView(context).apply {
        setText(textId)
        setTextColor(Color.WHITE)
        setPadding(32, 32, 32, 32)
        setOnClickListener { onClick() }
    }
}
