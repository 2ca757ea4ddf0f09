/*
 * Turns each screen-switch request from the video streaming screen into an action generated in
 * VideoStreamingFragmentDirections, and hands it to the NavController found from the wrapped
 * fragment. Every method does the same two steps: build the action with its argument (a city, an
 * ArtistInfo, a SongInfo, a URI string or a type string), then navigate. Apart from the fragment
 * reference it holds no state, so the calls need no particular order.
 */
package re.touchwa.rdstv.videostreaming

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import re.touchwa.rdstv.videostreaming.mediaOnAir.ArtistInfo
import re.touchwa.rdstv.videostreaming.mediaOnAir.SongInfo

/**
 * The NavController is looked up from the fragment on every call rather than cached, so each
 * navigation uses whichever controller hosts the fragment at that moment.
 */
class NavigationFromVideoStreamingFragment(
    private val fragment: Fragment
) {

    fun navigateToYourCitySelection() {
        val action =
            VideoStreamingFragmentDirections.actionVideoStreamingFragmentToCitySelectionFragment()
        // findNavController throws IllegalStateException when the fragment is not inside a
        // navigation host, and the same applies to every method below.
        fragment.findNavController().navigate(action)
    }

    fun navigateToMeteo(city: String) {
        val action =
            VideoStreamingFragmentDirections.actionVideoStreamingFragmentToMeteoFragment(city = city)
        fragment.findNavController().navigate(action)
    }

    fun navigateToNews(city: String) {
        val action =
            VideoStreamingFragmentDirections.actionVideoStreamingFragmentToNewsViewPagerFragment(city = city)
        fragment.findNavController().navigate(action)
    }

    fun navigateToArtistBio(artistInfo: ArtistInfo) {
        val action =
            VideoStreamingFragmentDirections.actionVideoStreamingFragmentToArtistBiographyFragment(
                artistInfo
            )
        fragment.findNavController().navigate(action)
    }

    fun navigateToLyrics(songInfo: SongInfo) {
        val action =
            VideoStreamingFragmentDirections.actionVideoStreamingFragmentToLyricsFragment(songInfo)
        fragment.findNavController().navigate(action)
    }

    fun navigateToSocial(artistInfo: ArtistInfo) {
        val action =
            VideoStreamingFragmentDirections.actionVideoStreamingFragmentToSocialViewPagerFragment(
                artistInfo
            )
        fragment.findNavController().navigate(action)
    }

    fun navigateToVideoclip(videoclipUri: String) {
        val action =
            VideoStreamingFragmentDirections.actionVideoStreamingFragmentToVideoclipFragment(
                videoclipUri
            )
        fragment.findNavController().navigate(action)
    }

    fun navigateToShowcase(type: String) {
        val action =
            VideoStreamingFragmentDirections.actionVideoStreamingFragmentToShowcaseFragment(
                type = type
            )
        fragment.findNavController().navigate(action)
    }
}
