/*
 * Builds the navigation requests that leave the video streaming screen, each pairing a resource
 * action ID with a Bundle of arguments. Callers use the companion factory functions, which return
 * the NavDirections interface and keep the concrete data classes private; whoever navigates then
 * reads getActionId and getArguments. Each getArguments call builds a new Bundle. ArtistInfo and
 * SongInfo arguments are stored as Parcelable if their class implements it, else as Serializable,
 * else the call throws; String arguments are stored directly.
 */
package re.touchwa.rdstv.videostreaming

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import re.touchwa.rdstv.R
import re.touchwa.rdstv.videostreaming.mediaOnAir.ArtistInfo
import re.touchwa.rdstv.videostreaming.mediaOnAir.SongInfo

/**
 * The private constructor means this class is never instantiated; only its companion functions are
 * used.
 */
class VideoStreamingFragmentDirections private constructor() {
    /**
     * Being a data class, two of these with equal ArtistInfo values compare equal and share a hash
     * code.
     */
    private data class ActionVideoStreamingFragmentToArtistBiographyFragment(
        val artistInfo: ArtistInfo
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_videoStreamingFragment_to_artistBiographyFragment

        /**
         * The warning is suppressed because the cast below is only reached after the runtime
         * isAssignableFrom check on the same type has passed.
         */
        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The test is on the declared class, not the instance, so the same branch is taken on
            // every call; Parcelable is tested first, so a type implementing both is stored as
            // Parcelable.
            if (Parcelable::class.java.isAssignableFrom(ArtistInfo::class.java)) {
                // The receiving side must read the argument under this same "artistInfo" key.
                result.putParcelable("artistInfo", this.artistInfo as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(ArtistInfo::class.java)) {
                result.putSerializable("artistInfo", this.artistInfo as Serializable)
            } else {
                // Building the direction still succeeds for an unsupported type; the exception
                // only appears when getArguments is called.
                throw UnsupportedOperationException(ArtistInfo::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    /**
     * Follows the biography pattern, but stores a SongInfo under the "songInfo" key.
     */
    private data class ActionVideoStreamingFragmentToLyricsFragment(
        val songInfo: SongInfo
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_videoStreamingFragment_to_lyricsFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(SongInfo::class.java)) {
                result.putParcelable("songInfo", this.songInfo as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(SongInfo::class.java)) {
                result.putSerializable("songInfo", this.songInfo as Serializable)
            } else {
                throw UnsupportedOperationException(SongInfo::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    /**
     * Carries the same argument under the same key as the biography action; only the action ID
     * differs, so the same ArtistInfo can open either destination.
     */
    private data class ActionVideoStreamingFragmentToSocialViewPagerFragment(
        val artistInfo: ArtistInfo
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_videoStreamingFragment_to_socialViewPagerFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(ArtistInfo::class.java)) {
                result.putParcelable("artistInfo", this.artistInfo as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(ArtistInfo::class.java)) {
                result.putSerializable("artistInfo", this.artistInfo as Serializable)
            } else {
                throw UnsupportedOperationException(ArtistInfo::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    /**
     * Holds a single String, so no type check or exception path is needed.
     */
    private data class ActionVideoStreamingFragmentToMeteoFragment(
        val city: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_videoStreamingFragment_to_meteoFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The city is stored as given, with no validation or trimming.
            result.putString("city", this.city)
            return result
        }
    }

    /**
     * Uses the same "city" key as the meteo action, so one city value can be passed to either
     * destination.
     */
    private data class ActionVideoStreamingFragmentToNewsViewPagerFragment(
        val city: String
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_videoStreamingFragment_to_newsViewPagerFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("city", this.city)
            return result
        }
    }

    private data class ActionVideoStreamingFragmentToVideoclipFragment(
        val videoclipUri: String
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_videoStreamingFragment_to_videoclipFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The URI stays a plain String here; nothing parses or checks it.
            result.putString("videoclipUri", this.videoclipUri)
            return result
        }
    }

    private data class ActionVideoStreamingFragmentToShowcaseFragment(
        val type: String
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_videoStreamingFragment_to_showcaseFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Stored under the "type" key exactly as passed.
            result.putString("type", this.type)
            return result
        }
    }

    companion object {
        /**
         * The declared return type is NavDirections, so callers cannot reach the private data
         * class or its fields.
         */
        fun actionVideoStreamingFragmentToArtistBiographyFragment(artistInfo: ArtistInfo):
                NavDirections = ActionVideoStreamingFragmentToArtistBiographyFragment(artistInfo)

        fun actionVideoStreamingFragmentToLyricsFragment(songInfo: SongInfo):
                NavDirections = ActionVideoStreamingFragmentToLyricsFragment(songInfo)

        fun actionVideoStreamingFragmentToSocialViewPagerFragment(artistInfo: ArtistInfo):
                NavDirections =
                ActionVideoStreamingFragmentToSocialViewPagerFragment(artistInfo)

        /**
         * This action takes no arguments, so ActionOnlyNavDirections is used; its getArguments
         * returns an empty Bundle.
         */
        fun actionVideoStreamingFragmentToCitySelectionFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_videoStreamingFragment_to_citySelectionFragment)

        /**
         * Any String, including an empty one, is accepted as the city.
         */
        fun actionVideoStreamingFragmentToMeteoFragment(city: String):
                NavDirections =
                ActionVideoStreamingFragmentToMeteoFragment(city)

        fun actionVideoStreamingFragmentToNewsViewPagerFragment(city: String):
                NavDirections =
                ActionVideoStreamingFragmentToNewsViewPagerFragment(city)

        fun actionVideoStreamingFragmentToVideoclipFragment(videoclipUri: String):
                NavDirections =
                ActionVideoStreamingFragmentToVideoclipFragment(videoclipUri)

        fun actionVideoStreamingFragmentToShowcaseFragment(type: String):
                NavDirections =
                ActionVideoStreamingFragmentToShowcaseFragment(type)
    }
}
