/*
 * Shows a wheel of city names fetched from the network, next to a player view fed by the video
 * service. onActivityCreated starts the city fetch, passes the connection to connectToVideoService
 * and wires the fullscreen button to navigate back. When the binder arrives, the service's player
 * is attached to the MorphLayout, and onDestroyView unbinds. citiesInfo is filled by the fetch and
 * read by selectCity, which subclasses call to store the chosen city.
 */
package re.touchwa.rdstv.yourcity

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.super_rabbit.wheel_picker.WheelAdapter
import com.super_rabbit.wheel_picker.WheelPicker
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import re.touchwa.rdstv.R
import re.touchwa.rdstv.modules.NetworkModule
import re.touchwa.rdstv.modules.PreferencesModule
import re.touchwa.rdstv.service.VideoService
import re.touchwa.rdstv.utils.MorphLayout
import re.touchwa.rdstv.utils.connectToVideoService
import re.touchwa.rdstv.yourcity.model.CityInfo
import timber.log.Timber

open class CitySelectionFragmentBase : Fragment() {
    /**
     * Maps each city name shown on the wheel to its flags, and stays empty until the fetch
     * succeeds.
     */
    protected var citiesInfo: HashMap<String, CityInfo> = HashMap()

    private val connection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.d("${name?.className} disconnected")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Only a VideoServiceBinder yields a player, so any other binder is ignored.
            if (service is VideoService.VideoServiceBinder) {
                view?.findViewById<MorphLayout>(R.id.city_morph_layout)!!.player = service.exoPlayerInstance
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.city_selection_fragment, container, false)
    }

    override fun onDestroyView() {
        // Unbinds the same connection object that onActivityCreated handed to
        // connectToVideoService.
        requireActivity().unbindService(connection)
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        lifecycleScope.launchWhenStarted {
            try {
                val response = withContext(Dispatchers.IO) {
                    NetworkModule.retrofitService.getCities()
                }
                citiesInfo = response.data

                view?.findViewById<WheelPicker>(R.id.city_picker)!!.setAdapter(
                    CityPickerAdapter(response.data.keys.sorted().toList()))
                // The wheel is made visible only after a successful load.
                view?.findViewById<WheelPicker>(R.id.city_picker)!!.visibility = View.VISIBLE
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
            }
        }

        connectToVideoService(connection)

        view?.findViewById<MorphLayout>(R.id.city_morph_layout)!!.findViewById<ImageButton>(R.id.exo_fullscreen).setOnClickListener {
            findNavController().navigateUp()
        }
    }

    protected suspend fun selectCity() {
        // The wheel's displayed text is the map key, because the adapter lists the sorted keys of
        // citiesInfo. If the list never loaded, citiesInfo is empty and no city matches.
        val cityInfo = citiesInfo[view!!.findViewById<WheelPicker>(R.id.city_picker).currentItem]
        cityInfo?.let {
            // Stores the city name together with that city's hasNews and hasMeteo flags.
            PreferencesModule.getInstance(requireActivity().applicationContext).selectCity(
                view!!.findViewById<WheelPicker>(R.id.city_picker).currentItem,
                it.hasNews,
                it.hasMeteo
            )
        }
        // Navigates back whether or not a city matched, so an unmatched name saves nothing.
        findNavController().navigateUp()
    }

    inner class CityPickerAdapter(private val cities: List<String>) : WheelAdapter {
        override fun getMaxIndex(): Int {
            // An empty list gives a max index of -1, below the min index of 0.
            return cities.size - 1
        }

        override fun getPosition(value: String): Int {
            // Returns -1 for a name that is not in the list.
            return cities.indexOf(value)
        }

        override fun getTextWithMaximumLength(): String {
            return ""
        }

        override fun getValue(position: Int): String {
            // Out-of-range positions return an empty string instead of throwing.
            return if (position > -1 && position < cities.size) cities[position] else ""
        }

        override fun getMinIndex(): Int {
            return 0
        }
    }
}
