/*
 * Turns a JSON object into a GetVideoListRequestResponse by parsing each element of its posts
 * array into a VideoList and then reading four top-level fields. Items are mapped with a plain
 * Gson instance, so only VideoList's SerializedName keys decide the field mapping.
 */
package re.touchwa.rdstv.videoList

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class GetVideoListResponseDeserializer : JsonDeserializer<GetVideoListRequestResponse> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): GetVideoListRequestResponse {
        // A null json throws IllegalArgumentException from requireNotNull before any field is
        // read.
        val jsonObject = requireNotNull(json).asJsonObject
        val dataArray = jsonObject  .getAsJsonArray("posts")

        var videoListArray : MutableList<VideoList> = mutableListOf()

        for(i in 0 until dataArray.size()){
            val videolistObject = dataArray[i]
        val videoList: VideoList = Gson().fromJson(videolistObject, object : TypeToken<VideoList>(){}.type)

        videoListArray.add(videoList)
        }
        val status = jsonObject.get("status").asInt
        val message = jsonObject.get("message").asString
        val search = jsonObject.get("search").asString
        val extime = jsonObject.get("extime").asDouble

        return GetVideoListRequestResponse(status, message, videoListArray, search, extime)
    }
}
