package re.touchwa.rdstv.videostreaming

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.gson.Gson

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

import re.touchwa.rdstv.R
import re.touchwa.rdstv.CitySelected
import re.touchwa.rdstv.modules.LikeBodyRequest
import re.touchwa.rdstv.modules.NetworkModule
import re.touchwa.rdstv.modules.PreferencesModule
import re.touchwa.rdstv.videostreaming.mediaOnAir.ContentType
import re.touchwa.rdstv.videostreaming.mediaOnAir.MediaOnAirResponse
import re.touchwa.rdstv.videostreaming.mediaOnAir.EmptyMediaOnAirResponse

class VideoStreamingViewModel(private val preferencesModule: PreferencesModule) : ViewModel() {

    private val _mediaOnAirResponse = MutableStateFlow(EmptyMediaOnAirResponse)
    val mediaOnAirResponse: StateFlow<MediaOnAirResponse> = _mediaOnAirResponse

    private val _output = MutableStateFlow("")
    val output: StateFlow<String> = _output

    /**
     * -1 means no snackbar.
     */
    private val _snackbarTextResID = MutableStateFlow(-1)
    val snackbarTextResID: StateFlow<Int> = _snackbarTextResID

    val citySelected: Flow<CitySelected> = preferencesModule.citySelected

    fun connectToMediaOnAir() {
        tryConnectWithDelay()
    }

    private suspend fun getConfig() {
        try {
            MEDIA_ON_AIR_URL = NetworkModule.retrofitService.getConfig().mediaOnAirUrl
            _snackbarTextResID.value = -1
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed request leaves MEDIA_ON_AIR_URL null, so a later connect tries again.
            _snackbarTextResID.value = R.string.connection_error
        }
    }

    private fun tryConnectWithDelay(time: Long = 0) {
        viewModelScope.launch {
            delay(time)
            // MEDIA_ON_AIR_URL lives in the companion, so the config is fetched once per process and
            // shared by every instance of this view model.
            if (MEDIA_ON_AIR_URL.isNullOrBlank()) getConfig()
        }
    }

    private val mutex = Mutex()

    fun likeButtonClicked(): Job = viewModelScope.launch {

        // Likes are only sent for songs, and only once per item.
        if (_mediaOnAirResponse.value.type != ContentType.SONG || _mediaOnAirResponse.value.likedContent) return@launch

        mutex.withLock { _mediaOnAirResponse.value.likedContent = true }

        preferencesModule.sessionUUID.collect { uuid ->
            try {
                NetworkModule.retrofitService.setLike(LikeBodyRequest(uuid)).toString()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A like that could not be sent is not sent again.
            }
        }
    }

    private fun output(value: String) {
    }

    var cur = ""
    var new = ""
    var updated = false
    fun parseMetadata(entry: TextInformationFrame) {
        val jsonObj = JSONObject(entry.value)
        val current = jsonObj.optString("current")
        val upcoming = jsonObj.optString("next")

        // Only the first frame fetches the current item directly. After that, the current item
        // comes from the payload cached while it was still upcoming.
        if (cur.isEmpty()) callApi(current, false)

        cur = current

        // Each distinct upcoming id is fetched once; repeated frames carrying the same "next"
        // value cause no request.
        if (upcoming.isNotEmpty() && new != upcoming) {
            new = upcoming
            callApi(upcoming, true)
        }

        // Runs once the newest upcoming id has become the current one. The cached upcoming payload
        // is then published once, which is why callApi stores it instead of showing it at once;
        // updated stops a later frame from publishing it again.
        if (cur == new && !updated) viewModelScope.launch {
            preferencesModule.upcomingMedia.take(1).collect { json ->
                _mediaOnAirResponse.value = Gson().fromJson(json, MediaOnAirResponse::class.java)
                updated = true
            }
        }
    }

    fun callApi(mediaToAir: String, upcoming: Boolean) {
        viewModelScope.launch {
            // A payload that can't be had leaves what is shown and cached as it is.
            val response = try {
                NetworkModule.retrofitService.getMediaOnAir("hbbtv/payloads/$mediaToAir.json")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                return@launch
            }
            response.also { mediaOnAirResponse ->
                if (mediaOnAirResponse == EmptyMediaOnAirResponse) return@launch
                if (!upcoming) _mediaOnAirResponse.value = mediaOnAirResponse
                else Gson().toJson(mediaOnAirResponse).also {
                    preferencesModule.setUpcomingMedia(it)
                    updated = false
                }
                // A payload shown now resets the liked flag, so the like button works again for the
                // new item; an upcoming one leaves the current item's flag alone. The flag is set
                // inside the response object, not through the flow, so this does not emit.
                if (!upcoming) mutex.withLock { _mediaOnAirResponse.value.likedContent = false }
            }
        }
    }

    companion object {
        private var MEDIA_ON_AIR_URL: String? = null
    }
}
