/*
 * Builds the navigation action from the video list to the clip screen. It packs the clip URI into
 * a Bundle under the "videoclipUri" key.
 */
package re.touchwa.rdstv.videoList

import android.os.Bundle
import androidx.navigation.NavDirections
import re.touchwa.rdstv.R

class VideoListFragmentDirections private constructor() {
    private data class ActionVideoListFragmentToVideoclipFragment(val videoclipUri: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_videoListFragment_to_videoclipFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("videoclipUri", this.videoclipUri)
            return result
        }
    }

    companion object {
        /**
         * This key must match the one VideoclipFragmentArgs.fromBundle reads, or opening the clip
         * screen throws.
         */
        fun actionVideoListFragmentToVideoclipFragment(videoclipUri: String): NavDirections =
            ActionVideoListFragmentToVideoclipFragment(videoclipUri)
    }
}
