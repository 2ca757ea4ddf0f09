/*
 * Creates VideoStreamingViewModel with the given PreferencesModule and ignores modelClass, so it
 * must only be asked for that class; any other request fails with a ClassCastException where the
 * result is used.
 */
package re.touchwa.rdstv.videostreaming

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import re.touchwa.rdstv.modules.PreferencesModule

class VideoStreamingViewModelFactory(
    private val preferencesModule: PreferencesModule
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        VideoStreamingViewModel(preferencesModule) as T
}
