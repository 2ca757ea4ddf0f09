/*
 * Holds Gson's mapping of a city news reply: the items under the "objects" key, two source strings
 * and a numeric extime.
 */
package re.touchwa.rdstv.news.model

import com.google.gson.annotations.SerializedName

data class GetNewsByCityRequestResponse(
    @SerializedName("objects")
    var news: List<News>,
    @SerializedName("source")
    var source: String,
    @SerializedName("sourceImg")
    var sourceImg: String,
    @SerializedName("extime")
    var extime: Double
)
