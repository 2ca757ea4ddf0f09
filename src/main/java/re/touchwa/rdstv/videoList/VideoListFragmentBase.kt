/*
 * Shows a searchable video list and adjusts the activity's toolbar, screen orientation and system
 * UI as navigation moves between the list and the clip screen. onCreateView records the platform
 * type. onActivityCreated then picks the TV or standard toolbar views, adds a destination listener
 * to the shared NavController and wires the search field. Searches go to VideoListViewModel, and
 * its videoListResponse flow either fills the RecyclerView or shows the empty-list text. Tapping
 * an item navigates to the clip destination with that item's video URL.
 */
package re.touchwa.rdstv.videoList

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.flow.collect
import re.touchwa.rdstv.R
import re.touchwa.rdstv.utils.PlatformTools
import re.touchwa.rdstv.utils.hideKeyboard
import re.touchwa.rdstv.utils.hideSystemUI
import re.touchwa.rdstv.utils.showSystemUI

open class VideoListFragmentBase : Fragment() {

    protected lateinit var titleText: TextView
    private lateinit var saveButton: ImageButton
    /**
     * Stays -1 until onCreateView sets it, so the view lookups and the destination listener depend
     * on onCreateView having run first.
     */
    private var mPlatformType = -1
    /**
     * Set true only by the keyboard search action; the search button path leaves it unchanged.
     */
    protected var firstSearchDone = false

    private val args: VideoListFragmentArgs by navArgs()
    private lateinit var viewModel: VideoListViewModel
    private lateinit var mNavController: NavController
    /**
     * Kept as a field so onDestroyView can remove the same instance that handleNavigation added.
     */
    private lateinit var destinationListener: NavController.OnDestinationChangedListener

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Read before inflation so that onActivityCreated can choose between the TV and standard
        // toolbar views.
        mPlatformType = PlatformTools.checkPlatformType(requireActivity())
        return inflater.inflate(R.layout.video_list_fragment, container, false)
    }

    override fun onDestroyView() {
        // The next view adds its own listener, which is told the current destination at once.
        mNavController.removeOnDestinationChangedListener(destinationListener)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the view model and its flow outlive the activity recreation
        // that an orientation request can trigger.
        viewModel = ViewModelProvider(this).get(VideoListViewModel::class.java)
        // Android TV uses the TV toolbar views
        if (mPlatformType == PlatformTools.PLATFORM_TYPE_ANDROID_TV) {
            // These views are looked up in the activity rather than this fragment's layout,
            // because the toolbar belongs to the activity.
            titleText = requireActivity().findViewById(R.id.tv_title_text)
            saveButton = requireActivity().findViewById(R.id.tv_save_button)
        } else {
            titleText = requireActivity().findViewById(R.id.title_text)
            saveButton = requireActivity().findViewById(R.id.save_button)
        }
        // Must follow the saveButton assignment, because the listener reads saveButton and is
        // called with the current destination as soon as it is added.
        handleNavigation()
        initView()
    }

    private fun handleNavigation() {
        val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
        // The cast throws if nav_host_fragment is missing or is not a NavHostFragment.
        mNavController = (requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // Built from the whole graph, so the graph's start destination is top-level. The fallback
        // returning false means navigate-up does nothing beyond the graph.
        val appBarConfiguration: AppBarConfiguration = AppBarConfiguration.Builder(
            mNavController.graph
        )
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        toolbar.setupWithNavController(mNavController, appBarConfiguration)
        // The listener is added on every onActivityCreated and removed when the view is destroyed,
        // so the shared NavController holds one for this fragment's current view.
        destinationListener = NavController.OnDestinationChangedListener { _: NavController, destination: NavDestination, arguments: Bundle? ->
            when(destination.id) {
                R.id.videoListFragment -> {
                    if (mPlatformType == PlatformTools.PLATFORM_TYPE_ANDROID_TV) {
                        activity?.findViewById<LinearLayout>(R.id.tvToolbar)?.visibility = View.VISIBLE
                    } else {
                        toolbar.visibility = View.VISIBLE
                    }
                    saveButton.visibility = View.GONE
                    // requireActivity throws when the fragment is not added, so orientation and
                    // layout changes are skipped in that case.
                    if (isAdded) {
                        val fragmentActivity = requireActivity()
                        val orientation: Int
                        // Mobile lays the list out vertically in portrait; every other platform
                        // type, Android TV included, scrolls horizontally in landscape.
                        if (mPlatformType == PlatformTools.PLATFORM_TYPE_MOBILE) {
                            fragmentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                            orientation = LinearLayoutManager.VERTICAL
                        } else {
                            fragmentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                            orientation = LinearLayoutManager.HORIZONTAL
                        }
                        // Replaces the layout manager on each return to the list, so the
                        // orientation matches the platform chosen above.
                        view?.findViewById<RecyclerView>(R.id.video_list_rv)!!.layoutManager =
                            LinearLayoutManager(fragmentActivity, orientation, false)
                        fragmentActivity.showSystemUI()
                    }
                }
                R.id.videoclipFragment -> {
                    if (mPlatformType == PlatformTools.PLATFORM_TYPE_ANDROID_TV) {
                        activity?.findViewById<LinearLayout>(R.id.tvToolbar)?.visibility = View.GONE
                    } else {
                        toolbar.visibility = View.GONE
                    }
                    if (isAdded) {
                        // The clip screen is always forced to user landscape, whatever the
                        // platform type.
                        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                        requireActivity().hideSystemUI()
                    }
                }
            }
        }
        mNavController.addOnDestinationChangedListener(destinationListener)
    }

    override fun onStop() {
        super.onStop()
        // The list destination hides the shared save button, so stopping this fragment makes it
        // visible again for other screens.
        saveButton.visibility = View.VISIBLE
    }

    /**
     * Initiate view variable
     */
    private fun initView() {
        observeViewModel()
        view?.findViewById<ImageButton>(R.id.search_button)!!.setOnClickListener {
            search()
        }
        // Any type other than "showcase" or "ks" gets the "Top Chart" hint.
        view?.findViewById<TextInputEditText>(R.id.search_field)!!.hint = when(args.type) {
            "showcase" -> "Showcase"
            "ks" -> "Kitchen Sound"
            else -> "Top Chart"
        }
        // Returns true, consuming the event, only for IME_ACTION_SEARCH; any other action is left
        // to the default handling.
        view?.findViewById<TextInputEditText>(R.id.search_field)!!.setOnEditorActionListener{ v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                firstSearchDone = true
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    private fun search() {
        // Null or empty text does nothing. Text made only of spaces passes this check and is sent
        // as an empty string after the trim.
        if (!view?.findViewById<TextInputEditText>(R.id.search_field)!!.text.isNullOrEmpty()) {
            requireActivity().hideKeyboard()
            val input = view?.findViewById<TextInputEditText>(R.id.search_field)!!.text.toString().trim()
            // The type is lowercased before being sent. Each request asks for "20" items.
            viewModel.getVideoList(input, args.type.lowercase(), "20")
        }
    }

    private fun observeViewModel() {
        // Collection is suspended while the fragment is below STARTED and resumes on the next
        // start.
        lifecycleScope.launchWhenStarted {
            viewModel.videoListResponse.collect { videoList ->
                if (videoList.isNotEmpty()) {
                    // Each non-empty emission builds a fresh adapter instead of updating the
                    // existing one.
                    initRecyclerView(videoList)
                    view?.findViewById<TextView>(R.id.empty_list_tv)!!.visibility = View.INVISIBLE
                    view?.findViewById<RecyclerView>(R.id.video_list_rv)!!.visibility = View.VISIBLE
                } else {
                    view?.findViewById<RecyclerView>(R.id.video_list_rv)!!.visibility = View.INVISIBLE
                    view?.findViewById<TextView>(R.id.empty_list_tv)!!.visibility = View.VISIBLE
                }
            }
        }
    }

    internal fun initRecyclerView(videoList: List<VideoList>) {
        // The adapter receives the platform type and list type. Its click callback passes the
        // tapped item's videoUrl to navigation.
        val adapter = VideoListAdapter(mPlatformType, args.type, videoList) { navigateToVideoclip(it.videoUrl) }
        view?.findViewById<RecyclerView>(R.id.video_list_rv)!!.adapter = adapter
    }

    private fun navigateToVideoclip(videoclipUri: String) {
        // Uses the generated Safe Args direction, which carries the clip URI as the destination's
        // argument.
        val action = VideoListFragmentDirections.actionVideoListFragmentToVideoclipFragment(videoclipUri)
        findNavController().navigate(action)
    }
}
