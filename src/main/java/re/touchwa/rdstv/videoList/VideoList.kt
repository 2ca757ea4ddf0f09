package re.touchwa.rdstv.videoList

import com.google.gson.annotations.SerializedName

/**
 * Field names map to the server's snake_case keys; "video_id" must be an integer for damVideo.
 */
data class VideoList(
    @SerializedName("category") var category:String,
    @SerializedName("title") var title:String,
    @SerializedName("img_src") var imgSrc:String,
    @SerializedName("video_id") var damVideo:Int,
    @SerializedName("publish_date") var publishDate:String,
    @SerializedName("post_content") var postContent:String,
    @SerializedName("video_url") var videoUrl:String,
    @SerializedName("label") var label:String
)

/**
 * Lazy, so the placeholder response is created only on first use.
 */
val EmptyVideoListResponse: GetVideoListRequestResponse by lazy {
    GetVideoListRequestResponse(-1, "", listOf(), "", 0.0)
}

/**
 * Placeholder row with empty texts and a -1 video id, used before any real data arrives.
 */
val EmptyVideoList = VideoList("", "", "", -1, "", "", "", "")
