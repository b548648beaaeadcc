package com.video.downloader.player.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView

/** A list of playback speeds over the player; a choice sets the player's speed and dismisses it. */
class PlaySpeedControlView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Fires after a speed is picked and after a tap beside the choices.
     */
    fun interface OnDismissListener {
        fun onDismiss()
    }

    private var playerView: PlayerView? = null
    private var onDismissListener: OnDismissListener? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        for (speed in SPEEDS) {
            addView(TextView(context).apply {
                // Floats print with a decimal, e.g. 1f shows as "1.0x" and 2f as "2.0x".
                text = "${speed}x"
                setTextColor(Color.WHITE)
                setPadding(32, 24, 32, 24)
                setOnClickListener {
                    // With no player set, a tap only dismisses the list.
                    playerView?.player?.setPlaybackSpeed(speed)
                    onDismissListener?.onDismiss()
                }
            })
        }
        // A tap beside the choices dismisses the list and keeps the speed.
        setOnClickListener { onDismissListener?.onDismiss() }
    }

    fun setPlayerView(playerView: PlayerView?) {
        this.playerView = playerView
    }

    fun setOnDismissListener(listener: OnDismissListener) {
        onDismissListener = listener
    }

    companion object {
        /**
         * The list shows these speeds top to bottom in this order.
         */
        private val SPEEDS = floatArrayOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    }
}
