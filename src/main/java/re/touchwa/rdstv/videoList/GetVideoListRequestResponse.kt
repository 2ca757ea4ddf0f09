/*
 * Holds one parsed video list response: status, message, items, search text and extime.
 */
package re.touchwa.rdstv.videoList

data class GetVideoListRequestResponse(
    var status: Int,
    var message: String,
    var videoList:List<VideoList>,
    val search: String,
    val extime: Double
)
