/*
 * Holds one song's metadata and lets Android pass it between components as a Parcelable.
 * writeToParcel and CREATOR must handle the fields in the same order: songID first, then the seven
 * strings in constructor order.
 */
package re.touchwa.rdstv.videostreaming.mediaOnAir

import android.os.Parcel
import android.os.Parcelable

data class SongInfo(
    val songID: Int,
    val artistName: String,
    val title: String,
    val year: String,
    val cover: String,
    val videoclip: String,
    val videoclipMixato: String,
    val lyrics: String
) : Parcelable {

    /**
     * Returns 0 because the parcel holds only an int and strings, and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(songID)
        parcel.writeString(artistName)
        parcel.writeString(title)
        parcel.writeString(year)
        parcel.writeString(cover)
        parcel.writeString(videoclip)
        parcel.writeString(videoclipMixato)
        parcel.writeString(lyrics)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SongInfo> = object : Parcelable.Creator<SongInfo> {
            // Reads the fields back in the order they were written. The !! checks hold for parcels
            // written by writeToParcel, because every String property is non-nullable.
            override fun createFromParcel(parcel: Parcel): SongInfo {
                return SongInfo(parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<SongInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
