/*
 * Loads showcase data and exposes the latest response as a read-only StateFlow. getShowcase maps a
 * type string to a request query and launches the call in viewModelScope. It publishes the result
 * unless that result equals emptyShowcaseKSResponse. Collectors see that empty value until the
 * first non-empty response arrives.
 */
package re.touchwa.rdstv.showcaseKS

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import re.touchwa.rdstv.modules.NetworkModule

class ShowcaseKSViewModel : ViewModel() {

    /**
     * Only getShowcase writes to this backing flow. Outside code sees it only through the
     * read-only getter.
     */
    private val _showcaseResponse = MutableStateFlow(emptyShowcaseKSResponse)
    private val showcaseKSResponse: StateFlow<GetShowcaseKSRequestResponse> = _showcaseResponse
    fun getShowcaseKSResponse(): StateFlow<GetShowcaseKSRequestResponse> = showcaseKSResponse

    fun getShowcase(type: String): Job = viewModelScope.launch {
        // Only "showcase" and "ks" have their own queries. Any other string, including
        // "top_chart", falls back to the last one.
        val query:String = when (type) {
            "showcase" -> {
                "hbbtv-video/getShowcase"
            }
            "ks" -> {
                "hbbtv-video/getKitchen?limit=20&random=1"
            }
            else -> {
                "hbbtv-video/getVod?type=2&limit=100"
            }
        }

        try {
            NetworkModule.retrofitService.getShowcase(query).let {
                // A response equal to the empty value is dropped, so the previous state stays.
                if (it != emptyShowcaseKSResponse) {
                    _showcaseResponse.value = it
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed request keeps the previous value too.
        }
    }


}
