/*
 * Plays one media file, passed as a "path" intent extra, with ExoPlayer, and wires the extra
 * control and speed control views to the PlayerView. initializePlayer builds the player and
 * releasePlayer tears it down. Above API level M this happens in onStart and onStop; at or below M
 * it happens in onResume and onPause. Before each release and in onSaveInstanceState, the autoplay
 * flag, item index, position and track selector parameters are copied into fields. onCreate
 * restores those fields, so a recreated or restarted activity seeks back to where playback
 * stopped. onNewIntent swaps in new media by releasing the player and clearing that resume state.
 */
package com.video.downloader.player

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.audio.AudioAttributes
import com.all.social.video.downloader.R
import com.google.android.exoplayer2.ui.PlayerView
import com.liulishuo.okdownload.OkDownloadProvider
import com.video.downloader.player.view.PlayExtControlView
import com.video.downloader.player.view.PlaySpeedControlView
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ads.AdsLoader as MediaAdsLoader
import com.google.android.exoplayer2.SimpleExoPlayer.Builder as ExoPlayerBuilder
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import playerhelper.PlayerErrorMessageProvider
import playerhelper.PlayerEventListener
import playerhelper.SpeedControlDismissListener
import com.google.android.exoplayer2.ui.PlayerControlView.VisibilityListener as ControllerVisibilityListener
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters as TrackSelectorParameters
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters.Builder as TrackSelectorParametersBuilder
import com.google.android.exoplayer2.upstream.DefaultDataSource.Factory as DataSourceFactory
import kotlin.math.max
import model.MediaInfo

/** An activity that plays a media file using [SimpleExoPlayer].  */
class PlayerActivity : AppCompatActivity(), View.OnClickListener, ControllerVisibilityListener {

    /**
     * Null until onCreate inflates the layout; initializePlayer and dispatchKeyEvent dereference
     * it with !!.
     */
    private var playerView: PlayerView? = null
    /**
     * URI string from the "path" extra; initializePlayer finishes the activity when it is null.
     */
    private var mediaPath: String? = null

    /**
     * Non-null only between initializePlayer and releasePlayer; onResume uses null here to decide
     * whether to build a new player.
     */
    private var player: SimpleExoPlayer? = null

    /**
     * Holds the single item built from mediaPath; releasePlayer resets it to an empty list.
     */
    private var mediaItems: List<MediaItem>? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Outlives each player instance: it is taken from the live selector before release or save and
     * applied to the next selector.
     */
    private var trackSelectionParameters: TrackSelectorParameters? = null
    private var playWhenReady = false
    /**
     * INDEX_UNSET here means "no resume point", so initializePlayer does no seek and starts the
     * item from the beginning.
     */
    private var resumeWindow = 0
    private var resumePosition: Long = 0

    private var adsLoader: MediaAdsLoader? = null

    /**
     * Mirrors the PlayerView controller: VISIBLE shows the extra controls, and any other state
     * hides them with GONE so they take no space.
     */
    override fun onVisibilityChange(state: Int) {
        when (state) {
            View.VISIBLE -> {
                showControls()
            }

            else -> {
                findViewById<PlayExtControlView>(R.id.playExtControlView)?.visibility = View.GONE
            }
        }
    }

    // Activity lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If inflation throws, the activity finishes and shows a toast through the application
        // context. It returns before any findViewById, which would fail without the layout.
        try {
            setContentView(R.layout.activity_player)
        } catch (ex: Throwable) {
            finish()

            getApplicationContext()?.let { appContext ->
                try {
                    Toast.makeText(appContext, appContext.resources.getText(R.string.error_cannot_open_video_player), Toast.LENGTH_LONG).show()
                } catch (ex: Throwable) {
                }
            }
            return
        }

        mediaPath = intent.getStringExtra("path")

        playerView = findViewById<PlayerView>(R.id.playerView).apply {
            setControllerVisibilityListener(this@PlayerActivity)
            setErrorMessageProvider(PlayerErrorMessageProvider(this@PlayerActivity))
            requestFocus()
            setShowFastForwardButton(true)
        }

        findViewById<PlayExtControlView>(R.id.playExtControlView).apply {
            setPlayerView(playerView)
            setActivity(this@PlayerActivity)
        }

        findViewById<PlaySpeedControlView>(R.id.playSpeedControlView).apply {
            setPlayerView(playerView)
            setOnDismissListener(SpeedControlDismissListener(this@PlayerActivity))
        }

        findViewById<TextView>(R.id.tvSpeed).apply {
            setOnClickListener { this@PlayerActivity.findViewById<View>(R.id.playSpeedControlView).visibility = View.VISIBLE }
        }

        // Restores the state written by onSaveInstanceState. A missing key falls back to the
        // Bundle default, e.g. getInt gives 0, so resumeWindow becomes 0 and a seek to item 0
        // happens.
        if (savedInstanceState != null) {
            val bundle = savedInstanceState.getParcelable<Bundle>(KEY_TRACK_SELECTOR_PARAMETERS)
            if (bundle != null) {
                trackSelectionParameters = TrackSelectorParameters.CREATOR.fromBundle(bundle)
            }
            playWhenReady = savedInstanceState.getBoolean(KEY_AUTO_PLAY)
            resumeWindow = savedInstanceState.getInt(KEY_WINDOW)
            resumePosition = savedInstanceState.getLong(KEY_POSITION)
        } else {
            // Fresh start: default track parameters, autoplay on and no resume point.
            trackSelectionParameters = TrackSelectorParametersBuilder(this).build()
            playWhenReady = true
            resumeWindow = INDEX_UNSET
            resumePosition = TIME_UNSET
        }
    }

    /**
     * The old player is dropped and the resume state reset, so the next initializePlayer does not
     * seek to a position from the previous item. The extra controls stay on screen, so they are
     * attached again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        releasePlayer()
        clearPlayerViews()
        playWhenReady = true
        resumeWindow = INDEX_UNSET
        resumePosition = TIME_UNSET
        setIntent(intent)
        mediaPath = intent.getStringExtra("path")
        findViewById<PlayExtControlView>(R.id.playExtControlView)?.apply {
            setPlayerView(playerView)
            setActivity(this@PlayerActivity)
        }
        findViewById<PlaySpeedControlView>(R.id.playSpeedControlView)?.setPlayerView(playerView)
    }

    override fun onStart() {
        super.onStart()
        // Above M the player is built in onStart and stays alive while the activity is visible but
        // paused.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer()
            playerView?.apply {
                onResume()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // At or below M, onResume always builds the player. Above M it rebuilds only when onStart
        // left none, e.g. after onNewIntent released it while the activity stayed started.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer()

            playerView?.apply {
                onResume()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume for M and below; newer versions release in onStop instead.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            playerView?.apply {
                onPause()
            }
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            playerView?.apply {
                onPause()
            }
            releasePlayer()
        }
    }

    override fun onDestroy() {
        clearPlayerViews()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as from a cancelled request, changes nothing; otherwise only the
        // first result decides between starting playback and finishing the activity.
        if (grantResults.isEmpty()) {
            return
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer()
        } else {
            showToast(R.string.storage_permission_denied)
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The live selector and player are read first so the saved values reflect the current
        // playback, not the last release.
        trackSelector?.let {
            trackSelectionParameters = it.parameters
        }
        updatePlaybackState()
        // The parameters bundle is stored only when parameters exist; the other three values are
        // always written.
        if (trackSelectionParameters?.toBundle() != null) {
            outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectionParameters!!.toBundle())
        }
        outState.putBoolean(KEY_AUTO_PLAY, playWhenReady)
        outState.putInt(KEY_WINDOW, resumeWindow)
        outState.putLong(KEY_POSITION, resumePosition)
    }

    // OnClickListener methods
    override fun onClick(v: View) {
    }

    // Internal methods
    private fun initializePlayer() {
        // Without a path there is nothing to play, so the activity closes.
        if (mediaPath == null) {
            finish()
            return
        }

        // An existing player is reused; only the seek and the media items below are applied again.
        if (player == null) {
            val uri = Uri.parse(mediaPath)
            mediaItems = listOf(MediaItem.fromUri(uri))
            if (mediaItems!!.isEmpty()) {
                return
            }

            // The data source factory takes its context from OkDownloadProvider rather than from
            // this activity.
            val dataSourceFactory = DataSourceFactory(OkDownloadProvider.context)
            val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory, DefaultExtractorsFactory())

            trackSelector = DefaultTrackSelector(this)
            // The stored parameters are applied to the new selector, then rebuilt from the
            // selector's own parameters and set again. It relies on trackSelectionParameters being
            // non-null at this point.
            trackSelector!!.let { selector ->
                trackSelectionParameters!!.let { selectParams ->
                    if (selectParams is TrackSelectorParameters) {
                        selector.setParameters(selectParams)
                    }

                    selector.setParameters(selector.parameters.buildUpon().build())
                }
            }

            adsLoader = null

            // Seek back and forward buttons jump 10000 ms, i.e. 10 s, in either direction.
            player = ExoPlayerBuilder(this)
                .setSeekBackIncrementMs(10000L)
                .setSeekForwardIncrementMs(10000L)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(trackSelector!!)
                .build()
                .apply {
                    addListener(PlayerEventListener(this@PlayerActivity))
                    addAnalyticsListener(EventLogger(this@PlayerActivity.trackSelector))
                    setAudioAttributes(AudioAttributes.DEFAULT, true /* handleAudioFocus */)
                    // Copies the activity's autoplay flag into the new player, which is how a
                    // saved paused state stays paused.
                    playWhenReady = this@PlayerActivity.playWhenReady
                }
            playerView!!.player = player
        }

        // Seeking comes before setMediaItems, and resetPosition is the negation of
        // haveResumePosition. For example, resumeWindow 0 with resumePosition 42000 seeks to 42 s
        // and keeps it. With INDEX_UNSET there is no seek and the item starts at 0.
        val haveResumePosition = resumeWindow != INDEX_UNSET
        if (haveResumePosition) {
            player?.seekTo(resumeWindow, resumePosition)
        }

        player?.apply {
            setMediaItems(mediaItems!!, !haveResumePosition)
            prepare()
        }
        showControls()
    }

    private fun releasePlayer() {
        // A null player means there is nothing to release, so repeated calls (e.g. onStop followed
        // by onNewIntent) do nothing.
        if (player != null) {
            trackSelector?.let {
                trackSelectionParameters = it.parameters
            }
            // State is read from the player before release, since release makes it unusable and
            // nulling it loses the position.
            updatePlaybackState()

            player?.release()
            player = null

            mediaItems = emptyList()
            trackSelector = null
        }
    }

    /**
     * Detaches the custom views from the activity and player so they hold no references after
     * destroy; a new intent attaches them again.
     */
    private fun clearPlayerViews() {
        // The null-safe lookups let this run even when onCreate left without inflating the layout.
        findViewById<PlayExtControlView>(R.id.playExtControlView)?.apply {
            setActivity(null)
            setPlayerView(null)
        }
        findViewById<PlaySpeedControlView>(R.id.playSpeedControlView)?.apply {
            setPlayerView(null)
        }
    }

    private fun showControls() {
        findViewById<PlayExtControlView>(R.id.playExtControlView)?.visibility = View.VISIBLE
    }

    private fun showToast(messageId: Int) {
        showToast(getString(messageId))
    }

    private fun showToast(message: String?) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show()
    }

    /**
     * Copies autoplay, item index and content position from the live player; a negative position
     * is clamped, so -5 becomes 0.
     */
    private fun updatePlaybackState() {
        val curPlayer = player
        if (curPlayer != null) {
            playWhenReady = curPlayer.playWhenReady
            resumeWindow = player!!.currentMediaItemIndex
            resumePosition = max(0L, player!!.contentPosition)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The player view gets the key first, so its controls can handle it; only an unconsumed
        // key goes to the activity.
        return playerView!!.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
    }

    companion object {
        // Saved instance state keys.
        private const val KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters"
        /**
         * Bundle keys shared by onSaveInstanceState and the restore in onCreate; changing one
         * breaks restoring state saved under the old name.
         */
        private const val KEY_WINDOW = "window"
        private const val KEY_POSITION = "position"
        private const val KEY_AUTO_PLAY = "auto_play"

        // No stored window index or position.
        private const val INDEX_UNSET = C.INDEX_UNSET
        /**
         * Only the index is tested for "unset"; the position is used only when an index is set.
         */
        private const val TIME_UNSET = C.TIME_UNSET

        /** Opens the player on the media's saved file (its localUri column). */
        fun start(context: Context, media: MediaInfo) {
            // Puts the media's tempUri into the "path" extra. onCreate reads it, or onNewIntent
            // when an existing activity receives the intent.
            context.startActivity(Intent(context, PlayerActivity::class.java).putExtra("path", media.tempUri))
        }
    }
}
