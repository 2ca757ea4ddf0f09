/*
 * Turns the on-air JSON object into a MediaOnAirResponse for Gson. A root with an action key
 * yields the empty response. Otherwise each top-level field is read with JSON null mapped to an
 * empty string or -1, and lyrics and Instagram items come from an optional nested hbbtv object.
 * The type string picks the ContentType. Any exception is sent to Crashlytics and also yields the
 * empty response.
 */
package re.touchwa.rdstv.videostreaming.mediaOnAir

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import re.touchwa.rdstv.videostreaming.mediaOnAir.ContentType.*

import java.lang.reflect.Type

class MediaOnAirResponseDeserializer : JsonDeserializer<MediaOnAirResponse> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): MediaOnAirResponse {
        try {
            // A null element makes requireNotNull throw, and a non-object makes asJsonObject
            // throw; both end in the catch below.
            val rootJsonObject = requireNotNull(json).asJsonObject

            // A payload with this key is treated as carrying no content, so all field parsing is
            // skipped.
            if (rootJsonObject.has("action")) {
                return EmptyMediaOnAirResponse
            }

            // Gson's JsonObject get returns null for an absent key, so a missing field throws here
            // and empties the whole response. Only an explicit JSON null falls back to a default.
            val artistName = if (rootJsonObject["artist"].isJsonNull) {
                ""
            } else {
                rootJsonObject["artist"].asString
            }
            val bio = if (rootJsonObject["bio"].isJsonNull) "" else rootJsonObject["bio"].asString
            val bioImageUrl =
                if (rootJsonObject["bio_img"].isJsonNull) "" else rootJsonObject["bio_img"].asString
            var instagramContents: List<InstagramContents> = listOf()
            // -1 matches EmptySongInfo's ID. A non-numeric value makes asInt throw.
            val songId = if (rootJsonObject["songid"].isJsonNull) -1 else rootJsonObject["songid"].asInt
            val title =
                if (rootJsonObject["title"].isJsonNull) "" else rootJsonObject["title"].asString
            val year = if (rootJsonObject["year"].isJsonNull) "" else rootJsonObject["year"].asString
            val cover =
                if (rootJsonObject["cover"].isJsonNull) "" else rootJsonObject["cover"].asString
            val videoclip =
                if (rootJsonObject["videoclip"].isJsonNull) "" else rootJsonObject["videoclip"].asString
            val videoclipMixato =
                if (rootJsonObject["videoClipMixato"].isJsonNull) "" else rootJsonObject["videoClipMixato"].asString

            var lyric = ""

            // Unlike the top-level fields, hbbtv may be absent or null, and both cases leave lyric
            // blank and the Instagram list empty.
            if (rootJsonObject.has("hbbtv")
                && !rootJsonObject["hbbtv"].isJsonNull
            ) {
                val jsonHbbtv = rootJsonObject["hbbtv"].asJsonObject
                // Only the first entry's testo is used. For example, two lyric entries give the
                // first one's text, and an empty array keeps lyric blank.
                if (jsonHbbtv.has("lyric")
                    && jsonHbbtv["lyric"].isJsonArray
                    && jsonHbbtv["lyric"].asJsonArray.size() > 0
                ) {
                    lyric =
                        if (jsonHbbtv["lyric"].asJsonArray[0].asJsonObject["testo"].isJsonNull) "" else jsonHbbtv["lyric"].asJsonArray[0].asJsonObject["testo"].asString
                }

                // Gson maps each element by its SerializedName keys. A value that is not an array
                // throws and empties the whole response.
                if (jsonHbbtv.has("instagramContents"))
                    instagramContents = Gson().fromJson(jsonHbbtv["instagramContents"].asJsonArray, object : TypeToken<List<InstagramContents>>() {}.type)
            }

            val artistInfo = ArtistInfo(
                name = artistName,
                bio = bio,
                bioImageUrl = bioImageUrl,
                instagramContents = instagramContents
            )

            // The same artist name feeds both ArtistInfo and SongInfo.
            val songInfo = SongInfo(
                songID = songId,
                artistName = artistName,
                title = title,
                year = year,
                cover = cover,
                videoclip = videoclip,
                videoclipMixato = videoclipMixato,
                lyrics = lyric
            )

            // Matching is exact and case-sensitive, so "Song" or any unlisted string gives NONE.
            val contentType =
                if (rootJsonObject["type"].isJsonNull) {
                    NONE
                } else {
                    when (rootJsonObject["type"].asString) {
                        "link" -> LINK
                        "song" -> SONG
                        "spot" -> SPOT
                        else -> NONE
                    }
                }

            return MediaOnAirResponse(
                type = contentType,
                artistInfo = artistInfo,
                songInfo = songInfo
            )
        } catch (e: Exception) {
            // The exception is recorded rather than rethrown, so callers get the empty response
            // instead of the exception.
            FirebaseCrashlytics.getInstance().recordException(e)
            return EmptyMediaOnAirResponse
        }
    }
}
