/*
 * Shows a weather forecast for the city given in the navigation arguments, next to the video
 * player from a bound service. Once the activity is created, a coroutine tied to the view's
 * lifecycle fetches the forecast on the IO dispatcher. Back on the main thread, it fills in
 * today's icon, maximum temperature and location, then fills four day slots from the next four
 * entries. The same step binds to the video service; when the binder arrives, its player is
 * attached to the morph layout. The binding is released when the view is destroyed, and the
 * fullscreen button navigates back up.
 */
package re.touchwa.rdstv.meteo

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.navigation.fragment.findNavController

import coil.Coil
import coil.request.ImageRequest

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import re.touchwa.rdstv.R
import re.touchwa.rdstv.modules.NetworkModule
import re.touchwa.rdstv.service.VideoService
import re.touchwa.rdstv.utils.MorphLayout
import re.touchwa.rdstv.utils.connectToVideoService

import timber.log.Timber

open class MeteoFragmentBase: Fragment() {

    /**
     * Read lazily from the fragment's arguments through MeteoFragmentArgs.fromBundle, so a missing
     * city throws on first access rather than when the fragment is created.
     */
    internal val args: MeteoFragmentArgs by navArgs()


    /**
     * The same object is passed to connectToVideoService and to unbindService, so binding and
     * unbinding refer to one connection.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.d("${name?.className} disconnected")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Only the service's own binder type exposes the player; any other binder is ignored.
            if (service is VideoService.VideoServiceBinder) {
                view!!.findViewById<MorphLayout>(R.id.meteo_morph_layout).player = service.exoPlayerInstance
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meteo_fragment, container, false)
    }

    override fun onDestroyView() {
        // Releases the binding made in onActivityCreated each time the view is torn down, before
        // the superclass finishes destroying it.
        requireActivity().unbindService(connection)
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Tied to the view, so a forecast that arrives after the view is gone is dropped.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The network call runs off the main thread, and its result comes back to the
                // lifecycle scope's main dispatcher for the view updates below.
                val meteo = withContext(Dispatchers.IO) {
                    NetworkModule.retrofitService.getMeteoByCity(args.city)
                }

                val todayImage = requireView().findViewById<ImageView>(R.id.meteo_today_image)
                val imageLoader = Coil.imageLoader(todayImage.context)
                // Coil loads the icon into the image view asynchronously; enqueue returns without
                // waiting for the image.
                val request = ImageRequest.Builder(todayImage.context)
                        .data(meteo.data[0].icona)
                        .target(todayImage)
                        .build()
                imageLoader.enqueue(request)

                // Today's line shows only the maximum temperature, cut to a whole number by
                // toTemperature.
                requireView().findViewById<TextView>(R.id.meteo_today_temperature).text = meteo.data[0].temperaturaMax.toTemperature()
                requireView().findViewById<TextView>(R.id.meteo_today_city).text = meteo.meteoLocation

                // The four slot lists are filled in the same order, so index i refers to one day's
                // image, label, minimum and maximum.
                val images: MutableList<ImageView> = mutableListOf()
                val days: MutableList<TextView> = mutableListOf()
                val minTemperatures: MutableList<TextView> = mutableListOf()
                val maxTemperatures: MutableList<TextView> = mutableListOf()

                images.add(requireView().findViewById(R.id.meteo_1_image))
                images.add(requireView().findViewById(R.id.meteo_2_image))
                images.add(requireView().findViewById(R.id.meteo_3_image))
                images.add(requireView().findViewById(R.id.meteo_4_image))

                days.add(requireView().findViewById(R.id.meteo_1_day))
                days.add(requireView().findViewById(R.id.meteo_2_day))
                days.add(requireView().findViewById(R.id.meteo_3_day))
                days.add(requireView().findViewById(R.id.meteo_4_day))

                maxTemperatures.add(requireView().findViewById(R.id.meteo_1_temperature_max))
                maxTemperatures.add(requireView().findViewById(R.id.meteo_2_temperature_max))
                maxTemperatures.add(requireView().findViewById(R.id.meteo_3_temperature_max))
                maxTemperatures.add(requireView().findViewById(R.id.meteo_4_temperature_max))

                minTemperatures.add(requireView().findViewById(R.id.meteo_1_temperature_min))
                minTemperatures.add(requireView().findViewById(R.id.meteo_2_temperature_min))
                minTemperatures.add(requireView().findViewById(R.id.meteo_3_temperature_min))
                minTemperatures.add(requireView().findViewById(R.id.meteo_4_temperature_min))

                // data[0] is today; the next four entries fill the forecast slots
                for (i in 0..3) {
                    // Shifted by one because entry 0 was used for today; with fewer than five
                    // entries the lookup throws, and the generic catch below turns that into a
                    // toast.
                    val meteoIndex = i + 1;
                    val dayMeteo = meteo.data[meteoIndex]
                    val targetImageView = images[i]

                    val dayImageLoader = Coil.imageLoader(targetImageView.context)
                    val dayRequest = ImageRequest.Builder(targetImageView.context)
                            .data(dayMeteo.icona)
                            .target(targetImageView)
                            .build()
                    dayImageLoader.enqueue(dayRequest)

                    // Shows only the first character of the day name, uppercased, so a name
                    // starting with 'l' shows "L".
                    days[i].text = dayMeteo.giorno[0].toUpperCase().toString()
                    minTemperatures[i].text = dayMeteo.temperaturaMin.toTemperature()
                    maxTemperatures[i].text = dayMeteo.temperaturaMax.toTemperature()
                }
            }
            catch (cancellation: CancellationException) {
                // Rethrown so that cancellation, for example when the view is destroyed, ends the
                // coroutine instead of being caught below as an error.
                throw cancellation
            }
            catch (exception: Exception) {
                // Any failed or unreadable forecast is turned into a toast.
                Toast.makeText(context,  R.string.connection_error, Toast.LENGTH_SHORT).show()
            }
        }

        // The fetch above runs without blocking, so binding starts at once; the player arrives
        // later through onServiceConnected.
        connectToVideoService(connection)

        // The fullscreen control inside the player layout is used here as a back button.
        requireView().findViewById<MorphLayout>(R.id.meteo_morph_layout).findViewById<ImageButton>(R.id.exo_fullscreen).setOnClickListener {
            findNavController().navigateUp()
        }
    }

    /**
     * Truncates toward zero rather than rounding: 23.7 gives "23°", and -0.5 gives "0°".
     */
    private fun Double.toTemperature(): String {
        return String.format("%d\u00b0", this.toInt())
    }
}
