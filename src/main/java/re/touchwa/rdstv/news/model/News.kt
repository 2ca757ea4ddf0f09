/*
 * Holds one news item mapped by Gson, with snake_case keys such as "created_at" read into
 * camelCase fields; @Parcelize generates the Parcelable code, so each field, including
 * NewsCategory, must be parcelable.
 */
package re.touchwa.rdstv.news.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class News(
    @SerializedName("id")
    var id: String,
    @SerializedName("domain")
    var domain: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("description")
    var description: String,
    @SerializedName("content")
    var content: String,
    @SerializedName("created_at")
    var createdAt: String,
    @SerializedName("updated_at")
    var updatedAt: String,
    @SerializedName("categories")
    var categories: List<NewsCategory>
) : Parcelable
