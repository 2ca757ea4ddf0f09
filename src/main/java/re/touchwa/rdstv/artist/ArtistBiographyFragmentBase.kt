/*
 * Shows an artist's name, biography and image taken from the navigation argument, and attaches the
 * video service's player to a MorphLayout on the same screen. Once the view exists,
 * onActivityCreated fills the views and hands the shared connection object to
 * connectToVideoService. It also wires the layout's fullscreen button to navigate up. When the
 * binding arrives, onServiceConnected gives the service's ExoPlayer to the MorphLayout, and
 * onDestroyView unbinds the same connection object.
 */
package re.touchwa.rdstv.artist

import android.content.ComponentName
import android.os.Bundle
import android.os.IBinder
import android.content.ServiceConnection
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import coil.load
import re.touchwa.rdstv.R
import re.touchwa.rdstv.service.VideoService
import re.touchwa.rdstv.utils.connectToVideoService
import re.touchwa.rdstv.utils.MorphLayout
import timber.log.Timber

open class ArtistBiographyFragmentBase : Fragment() {

    /**
     * Parsed lazily from the fragment's arguments on first access, which goes through
     * ArtistBiographyFragmentArgs.fromBundle and throws if the argument is missing or null.
     */
    private val args: ArtistBiographyFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.artist_bio_fragment, container, false)
    }

    override fun onDestroyView() {
        // Unbinds before the view is torn down, using the same connection object passed to
        // connectToVideoService in onActivityCreated.
        requireActivity().unbindService(connection)
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val artistInfo = args.artistInfo
        requireView().findViewById<TextView>(R.id.artist_bio_name).text = artistInfo.name
        requireView().findViewById<TextView>(R.id.artist_bio_info).text = artistInfo.bio
        val imageView = requireView().findViewById<ImageView>(R.id.artist_bio_image)
        imageView.load(artistInfo.bioImageUrl)

        connectToVideoService(connection)
        val morphLayout = requireView().findViewById<MorphLayout>(R.id.artist_bio_morph_layout)
        // The fullscreen button is looked up inside the MorphLayout, and on this screen it leaves
        // by navigating up.
        morphLayout.findViewById<ImageButton>(R.id.exo_fullscreen).setOnClickListener { findNavController().navigateUp() }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.d("${name?.className} disconnected")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Only a VideoServiceBinder is acted on; any other binder, or null, is ignored.
            when (service) {
                is VideoService.VideoServiceBinder -> {
                    requireView().findViewById<MorphLayout>(R.id.artist_bio_morph_layout).apply {
                        this.player = service.getExoPlayerInstance()
                    }
                }
            }
        }
    }
}
