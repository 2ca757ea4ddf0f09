/*
 * Fetches a video list through NetworkModule.retrofitService in viewModelScope and publishes it as
 * a StateFlow. The flow starts as a one-item list holding EmptyVideoList.
 */
package re.touchwa.rdstv.videoList

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import re.touchwa.rdstv.modules.NetworkModule

class VideoListViewModel : ViewModel() {
    private var _videoListResponse = MutableStateFlow(listOf(EmptyVideoList))
    val videoListResponse: StateFlow<List<VideoList>> = _videoListResponse

    /**
     * Each call launches its own job and calls are not serialized, so the last request to finish
     * sets the value.
     */
    fun getVideoList(search: String, slug: String, limit: String): Job = viewModelScope.launch {
        try {
            // The "showcase" slug drops the limit argument, and every other slug passes it.
            val videoListResponse = if (slug != "showcase") {
                NetworkModule.retrofitService.search(search, slug, limit)
            } else {
                NetworkModule.retrofitService.search(search, slug)
            }

            // Replaces the whole list.
            _videoListResponse.value = videoListResponse.videoList
        } catch (e: CancellationException) {
            // Rethrowing keeps cancellation working when the ViewModel is cleared, so only other
            // exceptions are swallowed.
            throw e
        } catch (e: Exception) {
            // A failed request leaves the last value in place.
        }
    }
}
