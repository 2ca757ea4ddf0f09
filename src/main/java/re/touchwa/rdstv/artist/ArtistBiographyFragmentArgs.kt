/*
 * Carries the one required navigation argument, an ArtistInfo, between a Bundle and a typed value.
 * toBundle stores it under the key "artistInfo" as a Parcelable or a Serializable, whichever
 * ArtistInfo implements. fromBundle reads the same key back, so the two must agree on that key.
 * fromBundle throws IllegalArgumentException when the key is absent or holds null. Both methods
 * throw UnsupportedOperationException if ArtistInfo implements neither interface.
 */
package re.touchwa.rdstv.artist

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import kotlin.jvm.JvmStatic
import re.touchwa.rdstv.videostreaming.mediaOnAir.ArtistInfo

public data class ArtistBiographyFragmentArgs(
  public val artistInfo: ArtistInfo
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type implementing both interfaces is stored as a
    // Parcelable.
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

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ArtistBiographyFragmentArgs {
      // The class loader is set before reading so that a stored Parcelable can be unmarshalled
      // with this app's classes.
      bundle.setClassLoader(ArtistBiographyFragmentArgs::class.java.classLoader)
      val __artistInfo : ArtistInfo?
      if (bundle.containsKey("artistInfo")) {
        if (Parcelable::class.java.isAssignableFrom(ArtistInfo::class.java) ||
            Serializable::class.java.isAssignableFrom(ArtistInfo::class.java)) {
          __artistInfo = bundle.get("artistInfo") as ArtistInfo?
        } else {
          throw UnsupportedOperationException(ArtistInfo::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // No default value exists, so a stored null is rejected here rather than passed to the
        // non-null constructor parameter.
        if (__artistInfo == null) {
          throw IllegalArgumentException("Argument \"artistInfo\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"artistInfo\" is missing and does not have an android:defaultValue")
      }
      return ArtistBiographyFragmentArgs(__artistInfo)
    }
  }
}
