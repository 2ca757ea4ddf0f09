/*
 * Defines the combined on-air result plus empty defaults, which are returned when a payload has no
 * usable content: NONE type, blank strings, no Instagram items, song ID -1.
 */
package re.touchwa.rdstv.videostreaming.mediaOnAir

import re.touchwa.rdstv.videostreaming.mediaOnAir.ContentType.NONE

val EmptyMediaOnAirResponse: MediaOnAirResponse by lazy {
    MediaOnAirResponse(
        type = NONE,
        artistInfo = EmptyArtistInfo,
        songInfo = EmptySongInfo
    )
}

val EmptyArtistInfo = ArtistInfo(
    name = "",
    bio = "",
    bioImageUrl = "",
    instagramContents = listOf()
)

val EmptySongInfo = SongInfo(
    songID = -1,
    artistName = "",
    title = "",
    year = "",
    cover = "",
    videoclip = "",
    videoclipMixato = "",
    lyrics = ""
)

data class MediaOnAirResponse(
    val type: ContentType,
    val artistInfo: ArtistInfo,
    val songInfo: SongInfo
) {
    // Declared outside the constructor, so it starts false and is left out of equals, hashCode,
    // toString and copy.
    var likedContent: Boolean = false
}
