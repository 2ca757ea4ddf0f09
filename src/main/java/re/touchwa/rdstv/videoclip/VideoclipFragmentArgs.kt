/*
 * Carries the clip URI to the clip screen and converts it to and from a Bundle under the
 * "videoclipUri" key.
 */
package re.touchwa.rdstv.videoclip

import android.os.Bundle
import androidx.navigation.NavArgs

data class VideoclipFragmentArgs(
    val videoclipUri: String

) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("videoclipUri", this.videoclipUri)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoclipFragmentArgs {
            // Points unparceling at this class's loader before any value is read.
            bundle.classLoader = VideoclipFragmentArgs::class.java.classLoader
            // The key must be present and hold a non-null string. A missing key and a null value
            // both raise IllegalArgumentException, so the clip screen cannot open without a URI.
            val __videoclipUri : String?
            if (bundle.containsKey("videoclipUri")) {
                __videoclipUri = bundle.getString("videoclipUri")
                if (__videoclipUri == null) {
                    throw IllegalArgumentException("Argument \"videoclipUri\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"videoclipUri\" is missing and does not have an android:defaultValue")
            }
            return VideoclipFragmentArgs(__videoclipUri)
        }
    }
}
