/*
 * Holds the one required city argument for the forecast screen. toBundle stores it under the
 * "city" key, and fromBundle reads it back from that key, rejecting a value that is missing or
 * null.
 */
package re.touchwa.rdstv.meteo

import android.os.Bundle

import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class MeteoFragmentArgs(
        val city: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("city", this.city)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MeteoFragmentArgs {
            bundle.classLoader = MeteoFragmentArgs::class.java.classLoader
            val __city : String?
            if (bundle.containsKey("city")) {
                __city = bundle.getString("city")
                if (__city == null) {
                    throw IllegalArgumentException("Argument \"city\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"city\" is missing and does not have an android:defaultValue")
            }
            return MeteoFragmentArgs(__city)
        }
    }
}
