/*
 * Plays the live video stream from a bound VideoService inside a PlayerView and links the player
 * to casting, metadata and a media session. onActivityCreated binds the service, sets up the cast
 * button and the overlay text, then wires the menu buttons. When the connection reports the
 * service, onServiceConnected gives its ExoPlayer to the view and registers this fragment as
 * player, cast and metadata listener. onDestroyView undoes the player listener and the binding.
 * Picture-in-picture changes and cast callbacks only switch which controls and overlays are
 * visible.
 */
package re.touchwa.rdstv.videostreaming

import android.content.ComponentName
import android.content.Context.BIND_AUTO_CREATE
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.view.View
import android.widget.RelativeLayout

import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.framework.CastButtonFactory

import re.touchwa.rdstv.R
import re.touchwa.rdstv.chromecast.CastConnectionListener
import re.touchwa.rdstv.service.VideoService
import re.touchwa.rdstv.utils.MenuButton
import re.touchwa.rdstv.utils.hideSystemUI

import timber.log.Timber

class VideoStreamingFragment : VideoStreamingFragmentBase(), CastConnectionListener {

    private var mIsInPictureInPictureMode = false
    /**
     * onActivityCreated sets this field, so a cast callback that arrives before then would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var textOnCastView: View

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        mIsInPictureInPictureMode = isInPictureInPictureMode;
        // On leaving picture-in-picture, the tap area and the player controller come back. On
        // entering it, both are hidden and the controller is disabled, so the small window shows
        // only video.
        if (!isInPictureInPictureMode) {
            requireView().findViewById<RelativeLayout>(R.id.tappable_area_layout)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<PlayerView>(R.id.video_view).controllerAutoShow = true
            requireView().findViewById<PlayerView>(R.id.video_view).useController = true

        } else {
            requireActivity().hideSystemUI()
            requireView().findViewById<RelativeLayout>(R.id.tappable_area_layout)
                .setVisibility(View.GONE)
            requireView().findViewById<PlayerView>(R.id.video_view).hideController()
            requireView().findViewById<PlayerView>(R.id.video_view).useController = false

        }
        synchronizeState()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // BIND_AUTO_CREATE starts the service if it is not running. The binding belongs to the
        // activity, so the same connection object must be passed to unbindService in
        // onDestroyView.
        requireActivity().bindService(
            Intent(requireActivity(), VideoService::class.java),
            connection,
            BIND_AUTO_CREATE
        )

        CastButtonFactory.setUpMediaRouteButton(
            requireContext(),
            requireView().findViewById(R.id.media_route_button)
        );
        // The view is inflated with no parent, so it only appears once it is added to the overlay
        // frame. If overlayFrameLayout is null, the view is never shown.
        textOnCastView = layoutInflater.inflate(R.layout.text_on_cast, null)
        requireView().findViewById<PlayerView>(R.id.video_view).overlayFrameLayout?.addView(
            textOnCastView
        )
        setButtonListeners()
    }

    override fun setButtonListeners() {
        super.setButtonListeners()

        requireView().findViewById<MenuButton>(R.id.button_like)
            .setOnClickListener { buttonLikeAction() }
        requireView().findViewById<MenuButton>(R.id.button_your_city)
            .setOnClickListener { buttonYourCityAction() }
        requireView().findViewById<MenuButton>(R.id.button_curiosity)
            .setOnClickListener { buttonCuriosityAction() }
        requireView().findViewById<MenuButton>(R.id.button_city_selection)
            .setOnClickListener { buttonCitySelectionAction() }

        // The override below sets the video button first and then passes the same timer and
        // navigation helper on to the base implementation.
        menuVideoSection(timer, navigationFromVideoStreamingFragment)
    }

    override fun menuVideoSection(
        timer: CountDownTimer,
        navigationFromVideoStreamingFragment: NavigationFromVideoStreamingFragment
    ) {
        requireView().findViewById<MenuButton>(R.id.button_video)
            .setOnClickListener { buttonVideoAction() }
        super.menuVideoSection(timer, navigationFromVideoStreamingFragment)
    }

    val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.d("${name?.className} disconnected")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Only a VideoServiceBinder is handled; any other binder is ignored, and videoService
            // stays unset.
            if (service is VideoService.VideoServiceBinder) {
                requireView().findViewById<PlayerView>(R.id.video_view)
                    .setPlayer(service.getExoPlayerInstance())
                service.getExoPlayerInstance()?.addListener(this@VideoStreamingFragment)
                service.setCastConnectionListener(this@VideoStreamingFragment)
                videoService = service
                service.getExoPlayerInstance()?.addMetadataOutput(this@VideoStreamingFragment)

                // The session has to exist before its token can be given to the service.
                initializeMediaSession()
                service.setMediaSessionToken(mSession.sessionToken)
            }
        }

    }

    override fun onDestroyView() {
        // The player listener is removed before unbinding, so the player no longer calls into this
        // fragment after its view is gone.
        videoService?.getExoPlayerInstance()?.removeListener(this)
        requireActivity().unbindService(connection)
        super.onDestroyView()
    }

    override fun onCastConnected() {
        requireActivity().hideSystemUI()
        // VISIBLE shows the cast overlay text; onCastDisconnected sets it to INVISIBLE, which
        // keeps its layout space while hiding it.
        textOnCastView.visibility = View.VISIBLE
    }

    override fun onCastDisconnected() {
        requireActivity().hideSystemUI()
        textOnCastView.visibility = View.INVISIBLE
    }
}
