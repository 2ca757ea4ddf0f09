/*
 * Carries the ArtistInfo that the social pager screen needs, converting it to and from a Bundle
 * under the key artistInfo. toBundle and fromBundle choose Parcelable or Serializable storage by
 * checking at runtime which interface ArtistInfo implements.
 */
package re.touchwa.rdstv.social

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import re.touchwa.rdstv.videostreaming.mediaOnAir.ArtistInfo

data class SocialViewPagerFragmentArgs(
    val artistInfo: ArtistInfo
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a class implementing both interfaces is stored as a
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ArtistInfo::class.java)) {
            result.putParcelable("artistInfo", this.artistInfo as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ArtistInfo::class.java)) {
            result.putSerializable("artistInfo", this.artistInfo as Serializable)
        } else {
            throw UnsupportedOperationException(ArtistInfo::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SocialViewPagerFragmentArgs {
            // Sets the loader used to rebuild ArtistInfo from the bundle, so its classes can be
            // found while unparcelling.
            bundle.classLoader = SocialViewPagerFragmentArgs::class.java.classLoader
            val __artistInfo : ArtistInfo?
            if (bundle.containsKey("artistInfo")) {
                if (Parcelable::class.java.isAssignableFrom(ArtistInfo::class.java) ||
                        Serializable::class.java.isAssignableFrom(ArtistInfo::class.java)) {
                    // get reads either storage form, so this one call covers both branches of
                    // toBundle.
                    __artistInfo = bundle.get("artistInfo") as ArtistInfo?
                    if (__artistInfo == null) {
                        throw IllegalArgumentException("Argument \"artistInfo\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(ArtistInfo::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // The argument has no default value, so a bundle without the key is rejected
                // rather than yielding an empty object.
                throw IllegalArgumentException("Required argument \"artistInfo\" is missing and does not have an android:defaultValue")
            }
            return SocialViewPagerFragmentArgs(__artistInfo)
        }
    }
}
