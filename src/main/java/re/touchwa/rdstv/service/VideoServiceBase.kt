/*
 * Runs an Android service that owns one ExoPlayer playing an HLS live stream, capped to SD-sized
 * video. onCreate builds the player and then calls createURL. The first call fetches the stream
 * config on an IO coroutine and builds a base URL. It then collects session UUIDs from
 * preferences, and each UUID rebuilds the URL and re-prepares the player on Main. Later calls,
 * made through the binder, reuse the cached base URL and UUID with a fresh timestamp. Those two
 * values live in the companion object, so every instance in the process shares them, and the built
 * URL is published in ServiceConfig.HLS_URL.
 */
package re.touchwa.rdstv.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.util.MimeTypes

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import re.touchwa.rdstv.modules.NetworkModule
import re.touchwa.rdstv.modules.PreferencesModule
import re.touchwa.rdstv.utils.playLiveEdge

import timber.log.Timber

open class VideoServiceBase : Service() {

    companion object {

        private const val STREAM_PARAM_PREFIX = "?"
        private const val STREAM_PARAM_SEPARATOR = "&"
        private const val STREAM_PARAM_APP = "app="
        private const val STREAM_PARAM_APP_TYPE = "android"
        private const val STREAM_PARAM_USER = "user="
        private const val STREAM_PARAM_SESSION = "session="

        /**
         * Stays null until a config fetch succeeds, and a null or blank value sends createURL back
         * to fetching.
         */
        private var HLS_BASE_URL: String? = null
        private var UUID: String? = null
    }

    protected var exoPlayer: SimpleExoPlayer? = null

    /**
     * Runs the stream URL fetch and its session UUID collector; cancelled when the service is
     * destroyed.
     */
    private val serviceScope = CoroutineScope(IO)

    override fun onBind(intent: Intent): IBinder {
        return VideoServiceBinderCommon()
    }

    override fun onCreate() {
        super.onCreate()
        initializeExoPlayer()
        createURL()
    }

    override fun onDestroy() {
        // Cancelling before release ends the UUID collector so it does not prepare a released
        // player.
        serviceScope.cancel()
        exoPlayer?.release()
        super.onDestroy()
    }

    private fun initializeExoPlayer() {
        val trackSelector = DefaultTrackSelector(this)
        // Limits track selection to SD-sized renditions of the HLS stream.
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setMaxVideoSizeSd()
        )

        exoPlayer = SimpleExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .build()
    }

    /**
     * create the mediaItem, set it on the ExoPlayer and prepare playback
     */
    internal fun prepareExoPlayer(url: String) {
        // ExoPlayer must be used from the thread it was built on (main, in onCreate), so callers
        // switch to Main first.
        exoPlayer?.apply {
            val mediaItem = MediaItem.Builder()
                .setUri(url)
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .build()
            setMediaItem(mediaItem)
            playWhenReady = true
            prepare()
        }
    }

    fun createURL() {

        // calculate timestamp in seconds
        val timestamp = System.currentTimeMillis() / 1000L

        if (HLS_BASE_URL.isNullOrBlank() || UUID.isNullOrBlank()) {
            // HLS_BASE_URL or UUID is empty == first time: fetch the stream config and the UUID
            serviceScope.launch {
                // Offline or a server error leaves HLS_BASE_URL null, so the next createURL (play
                // or reconnect) fetches again.
                val config = try {
                    NetworkModule.retrofitService.getConfig()
                } catch (e: CancellationException) {
                    // Rethrown so that cancellation is not swallowed as an ordinary fetch failure.
                    throw e
                } catch (e: Exception) {
                    return@launch
                }
                HLS_BASE_URL = config.streamUrl +
                        "$STREAM_PARAM_PREFIX$STREAM_PARAM_APP$STREAM_PARAM_APP_TYPE" + STREAM_PARAM_SEPARATOR +
                        STREAM_PARAM_USER
                // collect does not return while the flow stays active, so this coroutine lives
                // until serviceScope is cancelled. The timestamp captured above is reused for
                // every later UUID emission.
                PreferencesModule.getInstance(applicationContext).sessionUUID.collect { uuid ->
                    UUID = uuid
                    // With streamUrl S, uuid U and timestamp T this yields
                    // S?app=android&user=U&session=$U|T.
                    ServiceConfig.HLS_URL =
                        HLS_BASE_URL + UUID + STREAM_PARAM_SEPARATOR +
                                STREAM_PARAM_SESSION + "\$" + UUID + "|" + timestamp

                    Timber.d("new HLS_URL: ${ServiceConfig.HLS_URL}")

                    withContext(Main) {
                        // Switches to Main because the player was created on the main thread.
                        prepareExoPlayer(ServiceConfig.HLS_URL!!)
                    }
                }
            }
        } else {
            // for first time == else block will never be executed
            ServiceConfig.HLS_URL =
                    HLS_BASE_URL + UUID + STREAM_PARAM_SEPARATOR +
                    STREAM_PARAM_SESSION + "\$" + UUID + "|" + timestamp

            Timber.d("old HLS_URL: ${ServiceConfig.HLS_URL}")

            // re-prepare the player if it is idle
            if (exoPlayer?.playbackState == Player.STATE_IDLE) {
                CoroutineScope(IO).launch {
                    withContext(Main) {
                        prepareExoPlayer(ServiceConfig.HLS_URL!!)
                    }
                }
            }
            // Replaces the media item so that a player that is not idle also switches to the URL
            // with the new timestamp.
            val mediaItem = MediaItem.Builder()
                .setUri(ServiceConfig.HLS_URL)
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .build()
            exoPlayer?.setMediaItem(mediaItem)
            exoPlayer?.playLiveEdge()        // for later prepared exoPlayer
        }
    }

    /**
     * Returned from onBind, and both methods rerun createURL: it refetches if no config was ever
     * obtained, otherwise it only restamps the URL.
     */
    inner class VideoServiceBinderCommon : Binder() {

        /**
         * Read on each access, so it always reflects the service's current exoPlayer field.
         */
        val exoPlayerInstance: SimpleExoPlayer? get() = exoPlayer

        fun tryToReconnect() {
            createURL()
        }

        fun refreshTimestamp() {
            createURL()
        }
    }
}
