/*
 * Holds the one navigation argument of the lyrics screen, a SongInfo, and moves it into and out of
 * a Bundle. toBundle writes it under the key "songInfo", and fromBundle reads that same key back,
 * so the two must stay in step. Whether the value goes in as Parcelable or Serializable is chosen
 * at runtime by checking which interface SongInfo implements. A missing, null or unsupported value
 * fails fast with an exception rather than giving a half-built argument object.
 */
package re.touchwa.rdstv.lyrics

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import re.touchwa.rdstv.videostreaming.mediaOnAir.SongInfo

data class LyricsFragmentArgs(
    val songInfo: SongInfo
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The Parcelable check runs first, so a type that implements both interfaces is always
        // stored as Parcelable.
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

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LyricsFragmentArgs {
            // Setting the app's class loader lets the Bundle unmarshal app-defined classes such as
            // SongInfo when get is called below.
            bundle.classLoader = LyricsFragmentArgs::class.java.classLoader
            val __songInfo : SongInfo?
            if (bundle.containsKey("songInfo")) {
                if (Parcelable::class.java.isAssignableFrom(SongInfo::class.java) ||
                    Serializable::class.java.isAssignableFrom(SongInfo::class.java)) {
                    __songInfo = bundle.get("songInfo") as SongInfo?
                } else {
                    throw UnsupportedOperationException(SongInfo::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__songInfo == null) {
                    throw IllegalArgumentException("Argument \"songInfo\" is marked as non-null but was passed a null value.")
                }
            } else {
                // The argument has no default, so a Bundle without the key is rejected instead of
                // falling back to some value.
                throw IllegalArgumentException("Required argument \"songInfo\" is missing and does not have an android:defaultValue")
            }
            return LyricsFragmentArgs(__songInfo)
        }
    }
}
