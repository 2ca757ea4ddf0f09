/*
 * Turns the video list screen's navigation Bundle into a typed object. The type string is
 * required: fromBundle throws IllegalArgumentException when the key is absent or holds null, so
 * code reading type can rely on it being non-null.
 */
package re.touchwa.rdstv.videoList

import android.os.Bundle

import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class VideoListFragmentArgs(
        val type: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoListFragmentArgs {
            bundle.classLoader = VideoListFragmentArgs::class.java.classLoader
            val __type : String?
            if (bundle.containsKey("type")) {
                __type = bundle.getString("type")
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            return VideoListFragmentArgs(__type)
        }
    }
}
