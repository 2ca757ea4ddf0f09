package re.touchwa.rdstv.service

/**
 * Holds the live stream's URL as VideoServiceBase last built it.
 */
object ServiceConfig {
    /**
     * Null until a URL has been built, and again whenever cleared. Readers must handle null.
     */
    var HLS_URL: String? = null
}
