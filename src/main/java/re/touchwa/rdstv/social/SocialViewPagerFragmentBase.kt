/*
 * Hosts a swipeable pager of Instagram posts for one artist above a video player. The artist comes
 * from navigation arguments; the adapter builds one SocialFragment per post up to a fixed cap, and
 * a tab strip mirrors the pages. In onActivityCreated the fragment passes its ServiceConnection to
 * connectToVideoService, and when a binder arrives the service's ExoPlayer is handed to the morph
 * layout; onDestroyView unbinds that same connection.
 */
package re.touchwa.rdstv.social

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.social_view_pager_fragment.*
import kotlinx.android.synthetic.main.social_view_pager_fragment.view.*
import re.touchwa.rdstv.R
import re.touchwa.rdstv.service.VideoService
import re.touchwa.rdstv.utils.MorphLayout
import re.touchwa.rdstv.utils.connectToVideoService
import timber.log.Timber

open class SocialViewPagerFragmentBase : Fragment() {

    /**
     * Read lazily from the fragment arguments on first use, which is when the adapter first asks
     * for a count or a page.
     */
    private val args: SocialViewPagerFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.social_view_pager_fragment, container, false)
    }

    private inner class ScreenSlidePagerAdapter(fa: Fragment) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int {
            // Capped by NUM_PAGES: 14 posts give 10 pages, 3 posts give 3, and an empty list gives
            // none.
            return args.artistInfo.instagramContents.size.coerceAtMost(NUM_PAGES)
        }

        override fun createFragment(position: Int): Fragment {
            return SocialFragment.newInstance(args.artistInfo.instagramContents[position])
        }
    }

    override fun onDestroyView() {
        // Released before the view is destroyed, because onServiceConnected reaches into
        // requireView().
        requireActivity().unbindService(connection)
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().social_view_pager.adapter = ScreenSlidePagerAdapter(this)

        // Disable overscroll effects on the pager's inner RecyclerView.
        (requireView().social_view_pager.getChildAt(0) as RecyclerView).overScrollMode =
            View.OVER_SCROLL_NEVER

        // The empty lambda leaves tabs without text; attach creates one tab per page and keeps tab
        // and page selection in step.
        TabLayoutMediator(
            requireView().social_tab_layout,
            requireView().social_view_pager
        ) { tab, position -> }.attach()

        requireView().let {
            connectToVideoService(connection)

            val morphLayout = it.findViewById<MorphLayout>(R.id.social_morph_layout)
            // Here the player's fullscreen button leaves this screen by navigating up.
            morphLayout.findViewById<ImageButton>(R.id.exo_fullscreen).setOnClickListener {
                findNavController().navigateUp()
            }
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.d(name?.className + " disconnected")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            (service as? VideoService.VideoServiceBinder)?.let {
                requireView()
                    .findViewById<MorphLayout>(R.id.social_morph_layout)
                    .player = it.getExoPlayerInstance()
            }
        }
    }

    companion object {
        /**
         * The maximum number of pages shown in the pager.
         */
        private const val NUM_PAGES = 10
    }
}
