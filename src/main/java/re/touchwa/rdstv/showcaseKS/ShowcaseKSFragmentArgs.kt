/*
 * Turns the showcase screen's navigation Bundle into a typed object. The type string is required:
 * fromBundle throws IllegalArgumentException when the key is absent or holds null, so code reading
 * type can rely on it being non-null.
 */
package re.touchwa.rdstv.showcaseKS

import android.os.Bundle

import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class ShowcaseKSFragmentArgs(
        val type: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ShowcaseKSFragmentArgs {
            bundle.classLoader = ShowcaseKSFragmentArgs::class.java.classLoader
            val __type : String?
            if (bundle.containsKey("type")) {
                __type = bundle.getString("type")
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            return ShowcaseKSFragmentArgs(__type)
        }
    }
}
