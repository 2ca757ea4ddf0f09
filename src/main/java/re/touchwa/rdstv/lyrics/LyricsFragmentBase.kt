/*
 * Shows one song's title, artist and lyrics from the navigation arguments, above a MorphLayout
 * that plays video. onCreateView inflates the layout, and onActivityCreated then fills the texts
 * and hands the ServiceConnection to connectToVideoService. When VideoService answers with its
 * binder, the connection puts that service's ExoPlayer into the MorphLayout. onDestroyView unbinds
 * the same connection object, so the connect and unbind calls must share it.
 */
package re.touchwa.rdstv.lyrics

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import re.touchwa.rdstv.R
import re.touchwa.rdstv.service.VideoService
import re.touchwa.rdstv.utils.MorphLayout
import re.touchwa.rdstv.utils.connectToVideoService
import timber.log.Timber

open class LyricsFragmentBase : Fragment() {
    /**
     * navArgs parses the arguments lazily through LyricsFragmentArgs.fromBundle on first access,
     * so a missing songInfo throws only when onActivityCreated reads it.
     */
    private val args: LyricsFragmentArgs by navArgs()

    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.d("${name?.className} disconnected")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Binders of any other type are ignored, and the player stays unset.
            if (service is VideoService.VideoServiceBinder) {
                view!!.findViewById<MorphLayout>(R.id.lyrics_morph_layout).apply {
                    player = service.getExoPlayerInstance()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lyrics_fragment, container, false)
    }

    override fun onDestroyView() {
        // Unbinding comes before super so the service link is dropped while the fragment is still
        // attached to its activity.
        requireActivity().unbindService(connection)
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val songInfo = args.songInfo
        view!!.findViewById<TextView>(R.id.lyrics_title).apply {
            text = songInfo.title
        }
        view!!.findViewById<TextView>(R.id.lyrics_artist).apply {
            text = songInfo.artistName
        }
        view!!.findViewById<TextView>(R.id.lyrics_content).apply {
            text = songInfo.lyrics
        }
        connectToVideoService(connection)
        // The fullscreen button inside the player is repurposed here to leave the lyrics screen by
        // navigating up.
        view!!.findViewById<MorphLayout>(R.id.lyrics_morph_layout).findViewById<ImageButton>(R.id.exo_fullscreen).setOnClickListener {
            findNavController().navigateUp()
        }
    }
}
