/*
 * Holds one decoded showcase reply: status, message, showcase items and extime.
 */
package re.touchwa.rdstv.showcaseKS

/**
 * Filled from the JSON "posts" array by GetShowcaseKSResponseDeserializer; emptyShowcaseKSResponse
 * uses status -1.
 */
data class GetShowcaseKSRequestResponse(var status: Int,
                                        var message: String,
                                        var showcaseKS: List<ShowcaseKS>,
                                        val extime: Double) {
}
