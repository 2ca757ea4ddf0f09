package re.touchwa.rdstv.videoList

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "videoList")
data class VideoList(
    @PrimaryKey val channelId: String,
    val channelTitle: String,
    val channelThumbnail: String,
    val showPrimaryKey: Int,
    val showTitle: String,
    val showSynopsis: String,
    val showUri: String,
    val showImage: String
)

/**
 * Lazy, so the placeholder response is created only on first use.
 */
val EmptyVideoListResponse: GetVideoListRequestResponse by lazy {
    GetVideoListRequestResponse(-1, "", listOf(), "", 0.0)
}

/**
 * Placeholder row with an empty channelId and -1 keys, used before any real data arrives.
 */
val EmptyVideoList = VideoList("", "", "", -1, "", "", "", "")
