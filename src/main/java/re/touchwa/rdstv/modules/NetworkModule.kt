/*
 * Describes the backend's HTTP endpoints as a Retrofit interface and builds one shared
 * implementation of it. retrofitService reads the base address from a system property only on its
 * first access, so the property has to be set before anything touches the service, and later
 * changes have no effect. Gson turns replies into the response types, using the registered
 * deserializers for the now-playing, weather, showcase and video-list replies and plain
 * field-by-field mapping for the rest.
 */
package re.touchwa.rdstv.modules

import com.google.gson.GsonBuilder
import okhttp3.ResponseBody
import re.touchwa.rdstv.meteo.model.GetMeteoByCityResponseDeserializer
import re.touchwa.rdstv.meteo.model.GetMeteoRequestResponse
import re.touchwa.rdstv.news.model.GetNewsByCityRequestResponse
import re.touchwa.rdstv.showcaseKS.GetShowcaseKSRequestResponse
import re.touchwa.rdstv.showcaseKS.GetShowcaseKSResponseDeserializer
import re.touchwa.rdstv.videoList.GetVideoListRequestResponse
import re.touchwa.rdstv.videoList.GetVideoListResponseDeserializer
import re.touchwa.rdstv.videostreaming.mediaOnAir.MediaOnAirResponse
import re.touchwa.rdstv.videostreaming.mediaOnAir.MediaOnAirResponseDeserializer
import re.touchwa.rdstv.yourcity.model.GetCitiesRequestResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Reply of the config call: where the now-playing payloads and the live stream are.
 */
data class ConfigResponse(val mediaOnAirUrl: String, val streamUrl: String)

/**
 * Gson writes this as a JSON object with a single uuid field, which is the whole body of the like
 * call.
 */
data class LikeBodyRequest(val uuid: String)

interface ApiService {
    @GET("hbbtv/config")
    suspend fun getConfig(): ConfigResponse

    /**
     * Returns the raw body unparsed, so the caller learns nothing from the reply itself; a non-2xx
     * status or a network failure arrives as an exception from the suspend call.
     */
    @POST("hbbtv/like")
    suspend fun setLike(@Body body: LikeBodyRequest): ResponseBody

    /**
     * The url is relative to the API address, e.g. "hbbtv/payloads/<id>.json".
     */
    @GET
    suspend fun getMediaOnAir(@Url url: String): MediaOnAirResponse

    @GET("hbbtv/cities")
    suspend fun getCities(): GetCitiesRequestResponse

    @GET("hbbtv/meteo")
    suspend fun getMeteoByCity(@Query("city") city: String): GetMeteoRequestResponse

    @GET("hbbtv/news")
    suspend fun getNewsByCity(@Query("city") city: String): GetNewsByCityRequestResponse

    /**
     * The query is a relative path with its own query string, e.g. "hbbtv-video/getShowcase".
     */
    @GET
    suspend fun getShowcase(@Url query: String): GetShowcaseKSRequestResponse

    @GET("hbbtv-video/search")
    suspend fun search(
        @Query("search") search: String,
        @Query("slug") slug: String,
        @Query("limit") limit: String
    ): GetVideoListRequestResponse

    /**
     * Same endpoint as the overload above, but the request carries no limit query parameter at
     * all.
     */
    @GET("hbbtv-video/search")
    suspend fun search(@Query("search") search: String, @Query("slug") slug: String): GetVideoListRequestResponse
}

object NetworkModule {
    /**
     * The API address is a setting: the system property "api.base.url", read when the service is
     * first used.
     */
    const val BASE_URL_PROPERTY = "api.base.url"
    /**
     * Used when the property is unset. Retrofit rejects a base URL that does not end in a slash,
     * and every relative path in ApiService resolves under it, so an override needs the trailing
     * slash too.
     */
    const val DEFAULT_BASE_URL = "https://media.broadcaster.example/"

    /**
     * The lazy delegate is synchronized by default, so concurrent first callers share one instance
     * and the builder runs once; if building throws, the next access tries again.
     */
    val retrofitService: ApiService by lazy {
        val gson = GsonBuilder()
            .registerTypeAdapter(MediaOnAirResponse::class.java, MediaOnAirResponseDeserializer())
            .registerTypeAdapter(GetMeteoRequestResponse::class.java, GetMeteoByCityResponseDeserializer())
            .registerTypeAdapter(GetShowcaseKSRequestResponse::class.java, GetShowcaseKSResponseDeserializer())
            .registerTypeAdapter(GetVideoListRequestResponse::class.java, GetVideoListResponseDeserializer())
            .create()
        // getProperty with a non-null default never returns null, so the !! cannot throw, but
        // baseUrl throws IllegalArgumentException on a malformed value at the first access.
        Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)!!)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }
}
