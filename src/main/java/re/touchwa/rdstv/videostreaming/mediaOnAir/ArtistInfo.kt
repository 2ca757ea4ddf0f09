/*
 * Carries an artist's name, bio text, bio image URL and Instagram items across an Android Parcel.
 * writeToParcel writes the three strings, then a count, then each item, and CREATOR reads them
 * back in that same order. A Parcel has no field names, so both sides must change together or
 * every later read shifts.
 */
package re.touchwa.rdstv.videostreaming.mediaOnAir

import android.os.Parcel
import android.os.Parcelable

data class ArtistInfo(
    val name: String,
    val bio: String,
    val bioImageUrl: String,
    val instagramContents: List<InstagramContents>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArtistInfo> = object : Parcelable.Creator<ArtistInfo> {
            override fun createFromParcel(parcel: Parcel): ArtistInfo {
                return ArtistInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    ArrayList<InstagramContents>().let {
                        // The count comes first so the loop knows how many items to rebuild from
                        // the same Parcel; zero gives an empty list.
                        val size = parcel.readInt()
                        repeat(size) { _ ->
                            it.add(InstagramContents.CREATOR.createFromParcel(parcel))
                        }

                        it
                    }
                )
            }

            override fun newArray(size: Int): Array<ArtistInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(name)
            writeString(bio)
            writeString(bioImageUrl)
            writeInt(instagramContents.count())
            instagramContents.forEach { it.writeToParcel(out, flags) }
        }

    }
}
