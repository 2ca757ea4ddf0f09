/*
 * Plays the clip at the navigation argument's URI in an ExoPlayer and reacts to its state.
 * onActivityCreated needs the inflated view: it builds the player, binds it to the PlayerView,
 * sets the media and starts preparing with autoplay. After that, playback states toggle the
 * loading spinner or leave the screen. The player is kept in exoPlayer, which VideoclipFragment
 * releases.
 */
package re.touchwa.rdstv.videoclip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import re.touchwa.rdstv.R

open class VideoclipFragmentBase : Fragment(), Player.EventListener {
    protected var exoPlayer: SimpleExoPlayer? = null
    /**
     * This is resolved lazily from the fragment arguments through
     * VideoclipFragmentArgs.fromBundle, so a missing URI throws on first access.
     */
    private val args: VideoclipFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.videoclip_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val exoPlayer = SimpleExoPlayer.Builder(requireContext()).build()

        // Hooks the player up to the visual output and adds an event listener.
        this.view?.findViewById<PlayerView>(R.id.videoclip_player_view)!!.player = exoPlayer

        exoPlayer.addListener(this)

        // Converts the media URI to a MediaItem and sets it on the player.
        val mediaItem = MediaItem.fromUri(args.videoclipUri)

        exoPlayer.setMediaItem(mediaItem)

        // Set the player to start playing as soon as it's ready and
        // prepare the player.
        exoPlayer.playWhenReady = true
        exoPlayer.prepare()

        // The player is stored only after setup so that onDestroyView can release it.
        this.exoPlayer = exoPlayer

        this.view?.findViewById<ImageButton>(R.id.exo_fullscreen_exit)!!.setOnClickListener {
            findNavController().navigateUp()
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        // Other state values change nothing. Reaching the end navigates up, just like the exit
        // button.
        when (state) {
            Player.STATE_IDLE, Player.STATE_BUFFERING -> this.view?.findViewById<ProgressBar>(R.id.videoclip_loading)!!.visibility = View.VISIBLE
            Player.STATE_READY -> this.view?.findViewById<ProgressBar>(R.id.videoclip_loading)!!.visibility = View.GONE
            Player.STATE_ENDED -> findNavController().navigateUp()
        }
    }
}
