/*
 * Kinds of on-air content; the deserializer maps unknown or null type strings to NONE.
 */
package re.touchwa.rdstv.videostreaming.mediaOnAir

enum class ContentType {
    SONG, LINK, SPOT, NONE
}
