/*
 * Turns the news pager's navigation Bundle into a typed object. The city string is required:
 * fromBundle throws IllegalArgumentException when the key is absent or holds null, so code reading
 * city can rely on it being non-null.
 */
package re.touchwa.rdstv.news

import android.os.Bundle

import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class NewsViewPagerFragmentArgs(
        val city: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewsViewPagerFragmentArgs {
            bundle.classLoader = NewsViewPagerFragmentArgs::class.java.classLoader
            val __city : String?
            if (bundle.containsKey("city")) {
                __city = bundle.getString("city")
                if (__city == null) {
                    throw IllegalArgumentException("Argument \"city\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"city\" is missing and does not have an android:defaultValue")
            }
            return NewsViewPagerFragmentArgs(__city)
        }
    }
}
