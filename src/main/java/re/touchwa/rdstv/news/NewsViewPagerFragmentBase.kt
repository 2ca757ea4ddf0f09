/*
 * Shows up to ten news items for a city as swipeable pages with tabs, next to a video player
 * borrowed from a bound service. After the activity is created, a coroutine that runs once the
 * fragment is started fetches the city's news. An empty reply swaps the pager and tabs for a
 * no-news layout. Otherwise an adapter builds one NewsFragment per item. At the same time the
 * fragment binds to the video service, whose connection hands the player to the morph layout until
 * onDestroyView unbinds it.
 */
package re.touchwa.rdstv.news

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.CancellationException
import re.touchwa.rdstv.R
import re.touchwa.rdstv.modules.NetworkModule
import re.touchwa.rdstv.news.model.News
import re.touchwa.rdstv.service.VideoService
import re.touchwa.rdstv.utils.MorphLayout
import re.touchwa.rdstv.utils.connectToVideoService
import timber.log.Timber

open class NewsViewPagerFragmentBase : Fragment() {
    /**
     * Navigation arguments; holds the city whose news are shown.
     */
    private val args: NewsViewPagerFragmentArgs by navArgs()

    private inner class ScreenSlidePagerAdapter(fragment: Fragment,
                                            private val news: List<News>,
                                            private val source: String
    ) : FragmentStateAdapter(fragment) {
        // Caps the page count at ten: a reply with 25 items gives 10 pages, and items past index 9
        // are never shown.
        override fun getItemCount(): Int = news.size.coerceAtMost(10)
        // Each page gets the reply's sourceImg string as its source, not the reply's source field.
        override fun createFragment(position: Int): Fragment = NewsFragment.newInstance(news[position], source)
    }

    /**
     * Connection to the VideoService instance.
     *
     * Once bound, the service's player is handed to the morph layout.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.d("${name?.className} disconnected")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Only VideoService's own binder type is used; any other binder leaves the player
            // unset.
            if (service is VideoService.VideoServiceBinder) {
                val morphLayout =
                    view!!.findViewById<MorphLayout>(R.id.news_morph_layout)

                morphLayout.player = service.exoPlayerInstance
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.news_view_pager_fragment, container, false)
    }

    override fun onDestroyView() {
        // Releases the binding made through connectToVideoService in onActivityCreated, using the
        // same connection object.
        requireActivity().unbindService(connection)

        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The block waits until the lifecycle is at least started and is cancelled when the
        // fragment's lifecycle is destroyed.
        lifecycleScope.launchWhenStarted {
            try {
                val res = NetworkModule.retrofitService.getNewsByCity(args.city)

                // On an empty list, the pager and tabs are hidden and the no-news layout is shown,
                // returning before any adapter is set.
                if (res.news.isEmpty()) {
                    view!!.findViewById<ViewPager2>(R.id.news_view_pager).visibility =
                        View.INVISIBLE
                    view!!.findViewById<TabLayout>(R.id.news_tab_layout).visibility =
                        View.INVISIBLE
                    view!!.findViewById<LinearLayout>(R.id.no_news_layout).visibility =
                        View.VISIBLE
                    return@launchWhenStarted
                }

                val pager = view!!.findViewById<ViewPager2>(R.id.news_view_pager)
                pager.adapter = ScreenSlidePagerAdapter(
                    this@NewsViewPagerFragmentBase,
                    res.news,
                    res.sourceImg
                )
                (pager.getChildAt(0) as RecyclerView).overScrollMode =
                    RecyclerView.OVER_SCROLL_NEVER

                // The empty configure lambda leaves each tab without text or icon, so tabs act
                // only as page markers.
                TabLayoutMediator(
                    view!!.findViewById(R.id.news_tab_layout),
                    view!!.findViewById(R.id.news_view_pager)
                ) { _, _ ->
                }.attach()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled fetch ends quietly instead of
                // showing the connection error toast.
                throw e
            } catch (e: Exception) {
                // Any failed or unreadable reply is reported.
                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
            }
        }

        // Binding does not wait for the fetch, so the player may be attached before or after the
        // pages load.
        connectToVideoService(connection)

        // The player's fullscreen button navigates back
        view!!.findViewById<MorphLayout>(R.id.news_morph_layout).findViewById<ImageButton>(
            R.id.exo_fullscreen
        )
            .setOnClickListener {
                findNavController().navigateUp()
            }
    }
}
