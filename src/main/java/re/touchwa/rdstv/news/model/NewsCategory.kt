package re.touchwa.rdstv.news.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A category of a news item, carried inside News when it goes to NewsFragment.
 */
@Parcelize
data class NewsCategory(
    @SerializedName("name")
    var name: String
) : Parcelable
