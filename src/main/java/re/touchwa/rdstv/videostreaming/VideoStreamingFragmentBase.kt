/*
 * Drives a full-screen streaming screen: it inflates the layout, builds its view model from the
 * preferences module, and collects three view-model flows (selected city, snackbar message id,
 * on-air media) into button labels and enabled states. Subclasses call setButtonListeners, which
 * creates the navigation helper and an auto-hide countdown timer; every menu action restarts the
 * timer, and when it runs out the four button layouts are hidden. The fragment is also a player
 * listener and metadata output: ID3 text frames go to the view model, and playback state changes
 * drive the loading spinner and, through synchronizeState, the media session that
 * initializeMediaSession creates. The player comes from the service binder in videoService, so
 * while that is null the session sync and player commands are skipped; once the binder has a
 * player, initializeMediaSession must have run before synchronizeState writes to mSession.
 */
package re.touchwa.rdstv.videostreaming

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.flow.collect

import re.touchwa.rdstv.R
import re.touchwa.rdstv.CitySelected
import re.touchwa.rdstv.modules.PreferencesModule
import re.touchwa.rdstv.service.VideoService
import re.touchwa.rdstv.utils.Constants
import re.touchwa.rdstv.utils.PlatformTools
import re.touchwa.rdstv.utils.hideSystemUI
import re.touchwa.rdstv.videostreaming.mediaOnAir.ContentType
import re.touchwa.rdstv.videostreaming.mediaOnAir.MediaOnAirResponse
import re.touchwa.rdstv.videostreaming.mediaOnAir.EmptyMediaOnAirResponse

/**
 * Base screen that subclasses extend with their own listener wiring; it owns the view model, the
 * menu timer and the media session, and receives player events directly.
 */
open class VideoStreamingFragmentBase : Fragment(), Player.EventListener, MetadataOutput {

    private lateinit var viewModel: VideoStreamingViewModel
    /**
     * Replaced on each emission of the citySelected flow; the meteo, news and your-city handlers
     * read its name, so they rely on that flow having emitted first.
     */
    lateinit var selectedCity: CitySelected
    /**
     * Assigned only for non-empty responses, so after an empty one it still holds the last loaded
     * content that the artist, lyrics, social and videoclip handlers read.
     */
    protected lateinit var mediaOnAirResponse: MediaOnAirResponse
    /**
     * Assigned in setButtonListeners; hideButtonsArea, showFirstLevelButtons and the button
     * actions all use it, so setButtonListeners must run before any of them.
     */
    protected lateinit var timer: CountDownTimer
    protected lateinit var mSession: MediaSessionCompat
    private var mPlatformType = -1
    /**
     * Null until assigned and again after onDestroyView; every use is a null-checked call, so with
     * no binder the service and player commands are skipped.
     */
    protected var videoService: VideoService.VideoServiceBinder? = null
    /**
     * Bitmask of the three play and pause actions, advertised to the media session on every
     * synchronizeState.
     */
    val MEDIA_ACTIONS_PLAY_PAUSE: Long = PlaybackStateCompat.ACTION_PLAY or
            PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_PLAY_PAUSE

    private lateinit var viewModelFactory: VideoStreamingViewModelFactory

    protected lateinit var navigationFromVideoStreamingFragment: NavigationFromVideoStreamingFragment

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Platform type is computed again each time the view is created.
        mPlatformType = PlatformTools.checkPlatformType(requireActivity())
        return inflater.inflate(R.layout.video_streaming_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The factory receives the preferences module built from the application context; scoping
        // the provider to the fragment keeps one view model across view recreation.
        viewModelFactory = VideoStreamingViewModelFactory(PreferencesModule.getInstance(requireActivity().applicationContext))
        viewModel = ViewModelProvider(this, viewModelFactory).get(VideoStreamingViewModel::class.java)

        // The view exists at this point, so observeViewModel can use viewLifecycleOwner.
        observeViewModel()
    }

    override fun onStart() {
        super.onStart()
        // Asks the view model to connect to the on-air source on every start, including returns
        // from other screens.
        viewModel.connectToMediaOnAir()
        activity?.hideSystemUI()
    }

    override fun onResume() {
        super.onResume()
        viewModel.cur = ""
        viewModel.new = ""
        viewModel.updated = false
    }

    override fun onDestroyView() {
        /** Release the service binder reference */
        videoService = null
        super.onDestroyView()
    }

    /** Button listener List */
    protected open fun setButtonListeners() {

        // All navigation handlers and action methods use this helper, so it must exist before any
        // button is tapped.
        navigationFromVideoStreamingFragment = NavigationFromVideoStreamingFragment(this)

        // Counts down COUNTDOWN_MILLIS in one-second ticks; onTick is empty, so only the final
        // onFinish has an effect.
        timer = object : CountDownTimer(Constants.COUNTDOWN_MILLIS, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            /** Hide buttons after n second(s)*/
            override fun onFinish() {
                // Deferring to a started lifecycle means a timer that ends while the fragment is
                // stopped hides the layouts only once it is started again.
                lifecycleScope.launchWhenStarted {
                    requireView().findViewById<LinearLayout>(R.id.first_level_buttons_layout).visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(R.id.curiosity_layout).visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(R.id.your_city_layout).visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(R.id.video_layout).visibility = View.INVISIBLE
                }
            }
        }

        // The menus disappear after one full countdown unless an action resets the timer first.
        timer.start()

        /** Tappable area */
        requireView().findViewById<RelativeLayout>(R.id.tappable_area_layout).setOnClickListener {

            /** If any layout is visible, hide them if tap */
            val check = (requireView().findViewById<View>(R.id.first_level_buttons_layout).visibility == View.VISIBLE) or
                    (requireView().findViewById<View>(R.id.curiosity_layout).visibility == View.VISIBLE) or
                    (requireView().findViewById<View>(R.id.your_city_layout).visibility == View.VISIBLE) or
                    (requireView().findViewById<View>(R.id.video_layout).visibility == View.VISIBLE)

            if (check) {
                hideButtonsArea()
            } else {
                showFirstLevelButtons()
            }
        }

        /** Main Player button */
        requireView().findViewById<ImageButton>(R.id.exo_play).setOnClickListener {
            // mPlaybackState holds the last state the player reported; READY refreshes the
            // timestamp, while any other value, including -1 before the first callback, asks the
            // service to reconnect.
            if (mPlaybackState == Player.STATE_READY) {
                videoService?.refreshTimestamp()
            } else {
                videoService?.tryToReconnect()
            }
        }

        /** Menu button listeners section */

        /** Your city first level buttons */
        requireView().findViewById<MaterialButton>(R.id.button_city_selection).setOnClickListener {
            navigationFromVideoStreamingFragment.navigateToYourCitySelection()
        }

        requireView().findViewById<MaterialButton>(R.id.button_meteo).setOnClickListener {
            // Passes the name stored by the citySelected collector.
            navigationFromVideoStreamingFragment.navigateToMeteo(selectedCity.name)
        }

        requireView().findViewById<MaterialButton>(R.id.button_news).setOnClickListener {
            navigationFromVideoStreamingFragment.navigateToNews(selectedCity.name)
        }

        /** Curiosity first level buttons */
        requireView().findViewById<MaterialButton>(R.id.button_artist).setOnClickListener {
            // Reads the last non-empty response stored by the media collector.
            navigationFromVideoStreamingFragment.navigateToArtistBio(mediaOnAirResponse.artistInfo)
        }

        requireView().findViewById<MaterialButton>(R.id.button_lyrics).setOnClickListener {
            navigationFromVideoStreamingFragment.navigateToLyrics(mediaOnAirResponse.songInfo)
        }

        requireView().findViewById<MaterialButton>(R.id.button_social).setOnClickListener {
            navigationFromVideoStreamingFragment.navigateToSocial(mediaOnAirResponse.artistInfo)
        }
    }

    /** Video menu buttons listeners */
    protected open fun menuVideoSection(
            timer: CountDownTimer,
            navigationFromVideoStreamingFragment: NavigationFromVideoStreamingFragment,
    ) {
        requireView().findViewById<MaterialButton>(R.id.button_videoclip).setOnClickListener {
            // Prefers videoclipMixato when it is not blank; with it blank and videoclip set, the
            // plain videoclip is opened.
            navigationFromVideoStreamingFragment.navigateToVideoclip(
                    if (mediaOnAirResponse.songInfo.videoclipMixato.isNotBlank()) mediaOnAirResponse.songInfo.videoclipMixato
                    else mediaOnAirResponse.songInfo.videoclip
            )
        }

        requireView().findViewById<MaterialButton>(R.id.button_showcase).setOnClickListener {
            buttonShowcaseAction()
        }

        requireView().findViewById<MaterialButton>(R.id.button_kitchen_sound).setOnClickListener {
            // Each showcase kind is chosen by a string key: "ks" here, "showcase" and "top_chart"
            // in the action methods below.
            navigationFromVideoStreamingFragment.navigateToShowcase("ks")
        }

        requireView().findViewById<MaterialButton>(R.id.button_cinema).setOnClickListener {
            buttonCinemaAction()
        }
    }

    /** VIDEO STREAMING FRAGMENT BASE START */
    private fun observeViewModel() {
        // The collectors belong to the view, so a view made again on return collects only once.

        /** Selected city update */
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Labels change only for a non-blank name, so a blank city keeps the previous text,
            // while the meteo and news buttons always follow the city's flags.
            viewModel.citySelected.collect { citySelected ->
                this@VideoStreamingFragmentBase.selectedCity = citySelected

                if (citySelected.name.isNotBlank()) {
                    requireView().findViewById<MaterialButton>(R.id.button_your_city).text = citySelected.name
                    requireView().findViewById<MaterialButton>(R.id.button_city_selection).text = citySelected.name
                }

                requireView().findViewById<MaterialButton>(R.id.button_meteo).isEnabled = citySelected.hasMeteo
                requireView().findViewById<MaterialButton>(R.id.button_news).isEnabled = citySelected.hasNews
            }
        }

        /** snackbar */
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.snackbarTextResID.collect {
                /** -1 carries no message */
                if (it != -1) {
                    // Anchoring to the first-level button layout places the snackbar above that
                    // row instead of over it.
                    val snackbar = Snackbar.make(
                        requireView().findViewById(R.id.parent_view),
                        getString(it),
                        Snackbar.LENGTH_LONG
                    )
                        .setAnchorView(requireView().findViewById(R.id.first_level_buttons_layout))
                    snackbar.show()
                }
            }
        }

        /** Media Data */
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.mediaOnAirResponse.collect {
                // An empty response disables like, curiosity and videoclip and leaves the stored
                // response unchanged.
                if (it == EmptyMediaOnAirResponse) {
                    /** UI for init (if mediaOnAirResponse == empty) */
                    requireView().findViewById<MaterialButton>(R.id.button_like).isEnabled = false
                    requireView().findViewById<MaterialButton>(R.id.button_curiosity).isEnabled = false
                    requireView().findViewById<MaterialButton>(R.id.button_videoclip).isEnabled = false
                } else {
                    this@VideoStreamingFragmentBase.mediaOnAirResponse = it

                    /** UI for any loaded content */
                    requireView().findViewById<MaterialButton>(R.id.button_like).isEnabled = true
                    requireView().findViewById<MaterialButton>(R.id.button_your_city).isEnabled = true
                    requireView().findViewById<MaterialButton>(R.id.button_video).isEnabled = true

                    /** UI for songs */
                    if (it.type == ContentType.SONG) {
                        /** Enable artist depend of bio */
                        requireView().findViewById<MaterialButton>(R.id.button_curiosity).isEnabled =
                            true
                        requireView().findViewById<MaterialButton>(R.id.button_artist).isEnabled =
                            it.artistInfo.bio.isNotBlank()
                        requireView().findViewById<MaterialButton>(R.id.button_lyrics).isEnabled =
                            it.songInfo.lyrics.isNotBlank()
                        // Either videoclip enables the button; the click handler prefers the mixed
                        // one.
                        requireView().findViewById<MaterialButton>(R.id.button_videoclip).isEnabled =
                            it.songInfo.videoclip.isNotBlank() || it.songInfo.videoclipMixato.isNotBlank()
                    } else {
                        /** UI for non-song types */
                        requireView().findViewById<MaterialButton>(R.id.button_curiosity).isEnabled = false
                        requireView().findViewById<MaterialButton>(R.id.button_videoclip).isEnabled = false
                    }
                }
            }
        }
    }

    /** Hide buttons and stop timer */
    protected fun hideButtonsArea() {
        requireView().findViewById<LinearLayout>(R.id.first_level_buttons_layout).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.curiosity_layout).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.your_city_layout).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.video_layout).visibility = View.INVISIBLE
        // Cancelling drops the pending onFinish, which would only repeat this hide.
        timer.cancel()
    }

    /** Show buttons and start timer */
    protected fun showFirstLevelButtons() {
        requireView().findViewById<LinearLayout>(R.id.first_level_buttons_layout).visibility = View.VISIBLE
        // Showing the first level restarts the countdown.
        timer.start()
    }

    /** Restart timer */
    protected fun CountDownTimer.reset() {
        // Cancelling before start makes the countdown begin again from the full duration instead
        // of carrying on.
        cancel()
        start()
    }

    /** Stop timer */
    protected fun CountDownTimer.stop() {
        cancel()
    }

    private fun showLikeAnimation() {
        requireView().findViewById<ImageView>(R.id.like_animation).visibility = View.VISIBLE
        // Shows the heart view, then loads the GIF into it; on success the GIF plays once and its
        // end callback hides the view again.
        Glide.with(this).asGif().load(R.drawable.animation_cuore_def)
            .listener(object : RequestListener<GifDrawable> {
                override fun onResourceReady(
                        resource: GifDrawable?,
                        model: Any?,
                        target: Target<GifDrawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                ): Boolean {
                    resource?.setLoopCount(1)
                    resource?.registerAnimationCallback(object :
                            Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            requireView().findViewById<ImageView>(R.id.like_animation).visibility =
                                View.INVISIBLE
                        }
                    })

                    // Returning false lets Glide go on and put the GIF into the view.
                    return false
                }

                override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<GifDrawable>?,
                        isFirstResource: Boolean,
                ): Boolean {
                    // Returning true marks the failure as handled, so Glide does not pass it to
                    // the target; the view stays visible without an image.
                    return true
                }
            })
            .into(requireView().findViewById<ImageView>(R.id.like_animation))
    }
    /** VIDEO STREAMING FRAGMENT BASE END */

    /** EXO PLAYER SECTION START */
    override fun onMetadata(metadata: Metadata) {
        // Walks every entry of this metadata batch; only ID3 text frames reach the view model, so
        // a batch with two such frames makes two parseMetadata calls and any other entry type is
        // ignored.
        for (i in 0 until metadata.length()) {
            val entry = metadata[i]
            if (entry is TextInformationFrame) {
                viewModel.parseMetadata(entry)
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // The spinner shows while buffering and hides for READY and IDLE; STATE_ENDED leaves it as
        // it was.
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            }
            Player.STATE_IDLE -> {
                requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            }
        }
        // Kept for the play button handler, which chooses between refresh and reconnect by this
        // value.
        mPlaybackState = playbackState
        /** Update media session state each time exoplayer changed */
        synchronizeState()
    }
    /** EXO PLAYER SECTION END */


    /** MediaSession Section START */
    protected inner class MediaSessionCallback : MediaSessionCompat.Callback() {
        /**
         * Play from a controller refreshes the service timestamp and does not call the player's
         * play directly; both callbacks then hide the player controls and push the new state to
         * the session.
         */
        override fun onPlay() {
            super.onPlay()
            videoService?.refreshTimestamp()
            if (requireView().findViewById<View>(R.id.video_view) != null) {
                requireView().findViewById<PlayerView>(R.id.video_view).hideController()
            }
            synchronizeState()
        }

        override fun onPause() {
            super.onPause()
            videoService?.exoPlayerInstance?.pause()
            if (requireView().findViewById<View>(R.id.video_view) != null) {
                requireView().findViewById<PlayerView>(R.id.video_view).hideController()
            }
            synchronizeState()
        }
    }

    protected fun initializeMediaSession() {
        // A session is created only while video_view has a player attached; otherwise mSession
        // stays unset, so callers must attach the player first.
        if (requireView().findViewById<PlayerView>(R.id.video_view).player != null) {
            /** Create a new mSession */
            mSession = MediaSessionCompat(requireActivity().applicationContext, this.javaClass.name)
            //Enable callbacks from MediaButtons and TransportControls
            mSession.setFlags(
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS or MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
            )
            // Active session with transport and media-button flags, so hardware media keys and
            // controllers reach MediaSessionCallback.
            mSession.isActive = true
            // Attach the session's controller to the activity
            MediaControllerCompat.setMediaController(requireActivity(), mSession.controller)
            // MediaSessionCallback handles callbacks from a media controller
            mSession.setCallback(MediaSessionCallback())
        }
    }

    private fun updatePlaybackState(
            state: Int,
            playbackActions: Long,
            position: Long,
            mediaId: Int,
    ) {
        // Builds the state at normal speed 1.0; the int id is widened to long for the active queue
        // item id, and synchronizeState passes the player's audio session id here.
        val playbackStateBuilder: PlaybackStateCompat.Builder =
                PlaybackStateCompat.Builder().setActions(playbackActions)
                        .setState(state, position, 1.0f)
                        .setActiveQueueItemId(mediaId.toLong())

        mSession.setPlaybackState(playbackStateBuilder.build())
    }

    /**
     * -1 until the first playback state callback.
     */
    private var mPlaybackState = -1

    protected fun synchronizeState() {
        // Without a player there is nothing to report, so the session keeps its last state.
        if (videoService?.exoPlayerInstance != null) {
            // The non-null assertion holds because getVideoServiceStatus returns null only when
            // the player is null, which this check has just excluded.
            val state = getVideoServiceStatus()!!
            val currentPosition = videoService?.exoPlayerInstance!!.currentPosition
            updatePlaybackState(
                    state,
                    MEDIA_ACTIONS_PLAY_PAUSE,
                    currentPosition,
                    videoService?.exoPlayerInstance!!.audioSessionId
            )
        }
    }

    protected fun getVideoServiceStatus(): Int? {
        // Only isPlaying decides the mapping: a player that is buffering or idle is reported as
        // PAUSED, and a missing player gives null.
        return if (videoService?.exoPlayerInstance != null) {
            if (videoService?.exoPlayerInstance?.isPlaying == true) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        } else {
            null
        }
    }
    /** MediaSession Section END */

    protected fun buttonLikeAction() {
        // Plays the heart animation, reports the like to the view model and restarts the menu
        // countdown.
        showLikeAnimation()
        viewModel.likeButtonClicked()
        timer.reset()
    }

    protected fun buttonYourCityAction() {
        // With no city chosen yet, the button opens city selection; otherwise it swaps the
        // first-level row for the city submenu and restarts the countdown.
        if (selectedCity.name.isBlank()) {
            navigationFromVideoStreamingFragment.navigateToYourCitySelection()
        } else {
            requireView().findViewById<LinearLayout>(R.id.first_level_buttons_layout).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.your_city_layout).visibility = View.VISIBLE
            timer.reset()
        }
    }

    /**
     * Swaps the first-level row for the curiosity submenu; the timer reset gives the submenu a
     * full countdown before it is hidden.
     */
    protected fun buttonCuriosityAction() {
        requireView().findViewById<LinearLayout>(R.id.first_level_buttons_layout).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.curiosity_layout).visibility = View.VISIBLE
        timer.reset()
    }

    /**
     * Swaps the first-level row for the video submenu, with a full countdown as well.
     */
    protected fun buttonVideoAction() {
        requireView().findViewById<LinearLayout>(R.id.first_level_buttons_layout).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.video_layout).visibility = View.VISIBLE
        timer.reset()
    }

    protected fun buttonCitySelectionAction() {
        navigationFromVideoStreamingFragment.navigateToYourCitySelection()
    }

    protected fun buttonShowcaseAction() {
        navigationFromVideoStreamingFragment.navigateToShowcase("showcase")
    }

    protected fun buttonCinemaAction() {
        navigationFromVideoStreamingFragment.navigateToShowcase("top_chart")
    }

}
