/*
 * Describes one Instagram item: local image and video paths, caption, account name and creation
 * time. Gson fills it from the JSON keys given in SerializedName, and the Parcelable code moves it
 * between Android components.
 */
package re.touchwa.rdstv.videostreaming.mediaOnAir

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InstagramContents(
    @SerializedName("local_image") val localImage: String,
    @SerializedName("local_video") val localVideo: String,
    @SerializedName("caption") val caption: String,
    @SerializedName("instagram_name") val instagramName: String,
    @SerializedName("created_at") val createdAt: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InstagramContents> = object : Parcelable.Creator<InstagramContents> {
            override fun createFromParcel(parcel: Parcel): InstagramContents {
                // The five strings are read in the order writeToParcel writes them, and each must
                // be non-null or the non-null assertion throws.
                return InstagramContents(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<InstagramContents?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change to this order must be matched in createFromParcel above, or the fields come back
     * swapped.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(localImage)
            writeString(localVideo)
            writeString(caption)
            writeString(instagramName)
            writeString(createdAt)
        }
    }
}
