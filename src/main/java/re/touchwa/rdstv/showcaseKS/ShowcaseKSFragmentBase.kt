/*
 * Shows a showcase screen chosen by the navigation argument type. The first item of the response
 * fills a header with image, titles and a play button, and the remaining items fill a
 * RecyclerView. onCreateView detects the platform, and onActivityCreated gets the ViewModel, takes
 * the title and save button from the activity's TV or non-TV layout, wires the toolbar and a
 * destination listener to the activity's NavController, and starts collecting responses. Every
 * onStart asks the ViewModel for the showcase again, and each collected response redraws the
 * header and list. Play and list taps open the video clip screen; the save button opens the video
 * list for the same type.
 */
package re.touchwa.rdstv.showcaseKS

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.RecyclerView
import coil.load
import kotlinx.coroutines.flow.collect
import re.touchwa.rdstv.R
import re.touchwa.rdstv.utils.PlatformTools
import re.touchwa.rdstv.utils.hideSystemUI
import re.touchwa.rdstv.utils.simpleDateFormat

/**
 * The lateinit fields are assigned in onActivityCreated and handleNavigation, so reading them
 * before those run throws UninitializedPropertyAccessException.
 */
open class ShowcaseKSFragmentBase : Fragment() {

    private val args: ShowcaseKSFragmentArgs by navArgs()
    private lateinit var KSViewModel: ShowcaseKSViewModel
    private lateinit var showcaseKSResponse: GetShowcaseKSRequestResponse
    private lateinit var mNavController: NavController
    private lateinit var destinationListener: NavController.OnDestinationChangedListener
    /**
     * Stays -1 until onCreateView runs; a value matching neither PlatformTools constant takes the
     * non-TV view branch and skips the landscape lock.
     */
    private var mPlatformType: Int = -1

    // toolbar title and save button
    protected lateinit var titleText: TextView
    protected lateinit var saveButton: ImageButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must be set here, before onActivityCreated, which reads it to pick view IDs.
        mPlatformType = PlatformTools.checkPlatformType(requireActivity())
        return inflater.inflate(R.layout.showcase_ks_fragment, container, false)
    }

    /**
     * Pairs with the add in handleNavigation so listeners do not pile up on the activity's
     * controller, which outlives this view.
     */
    override fun onDestroyView() {
        // The next view adds its own listener.
        mNavController.removeOnDestinationChangedListener(destinationListener)
        super.onDestroyView()
    }

    /**
     * Runs on every start, so coming back to this fragment requests the showcase again; the result
     * arrives through the flow collected in observeViewModel.
     */
    override fun onStart() {
        super.onStart()
        // get showcase
        KSViewModel.getShowcase(args.type)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the ViewModel survives configuration changes but is not
        // shared with sibling fragments.
        KSViewModel = ViewModelProvider(this).get(ShowcaseKSViewModel::class.java)

        // The title and save button live in the activity's layout, not this fragment's view, and
        // TV uses different view IDs for them.
        if (mPlatformType == PlatformTools.PLATFORM_TYPE_ANDROID_TV) {
            // m platform type corresponds to tv platform
            titleText = requireActivity().findViewById(R.id.tv_title_text)
            saveButton = requireActivity().findViewById(R.id.tv_save_button)
        } else {
            // other platforms
            titleText = requireActivity().findViewById(R.id.title_text)
            saveButton = requireActivity().findViewById(R.id.save_button)
        }

        // Both calls rely on titleText and saveButton having been assigned just above.
        handleNavigation()
        initView()

    }

    private fun handleNavigation() {

        val toolbar: Toolbar = requireActivity().findViewById(R.id.toolbar)
        val navHostFragment: NavHostFragment =
            requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        mNavController = navHostFragment.navController
        // With no openable layout and a fallback that returns false, navigate-up from a top-level
        // destination is reported as unhandled.
        val appBarConfiguration = AppBarConfiguration.Builder(mNavController.graph)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener {
                return@setFallbackOnNavigateUpListener false
            }.build()
        toolbar.setupWithNavController(mNavController, appBarConfiguration)
        // Opening the video clip hides whichever toolbar this platform shows, and hides the system
        // UI, for full-screen playback. This listener lives on the activity's controller until
        // this view is destroyed; the activity calls are still checked with isAdded.
        destinationListener = NavController.OnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                // Only the video clip destination is acted on; every other destination falls
                // through with no change.
                R.id.videoclipFragment -> {
                    if (mPlatformType == PlatformTools.PLATFORM_TYPE_ANDROID_TV) {
                        // activity may be null once detached, so the safe calls make this a no-op
                        // then.
                        activity?.findViewById<LinearLayout>(R.id.tvToolbar)?.visibility =
                            View.GONE
                    } else {
                        toolbar.visibility = View.GONE
                    }
                    // requireActivity throws when the fragment is not added, which this check
                    // prevents.
                    if (isAdded) {
                        // Only mobile is forced to landscape; Android TV gets only the
                        // toolbar and system UI changes.
                        if (mPlatformType == PlatformTools.PLATFORM_TYPE_MOBILE) {
                            requireActivity().requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                        }
                        requireActivity().hideSystemUI()
                    }
                }

            }
        }
        mNavController.addOnDestinationChangedListener(destinationListener)

    }

    private fun initView() {
        // observe show cases
        observeViewModel()

        // save button
        saveButton.setOnClickListener {
            // view video list
            navigateToVideoList(args.type)
        }
    }

    private fun observeViewModel() {
        // collect show cases while started
        lifecycleScope.launchWhenStarted {
            KSViewModel.getShowcaseKSResponse().collect {
                // Skips the empty sentinel. Otherwise index 0 feeds the header, and
                // initRecyclerView receives the whole list and drops index 0 itself.
                if (it != emptyShowcaseKSResponse) {
                    showcaseKSResponse = it
                    // show first showcase KS details
                    setContent(showcaseKSResponse.showcaseKS[0])
                    // init recyclerView
                    initRecyclerView(showcaseKSResponse.showcaseKS)
                }
            }
        }
    }


    /**
     * Branches on args.type. For example, "showcase" shows the formatted date and the item's label
     * as title, while "top_chart" hides date and content. Any other type only loads the image and
     * binds play.
     */
    internal fun setContent(showcaseKS: ShowcaseKS) {
        // load image
        requireView().findViewById<ImageView>(R.id.showcase_ks_image).load(showcaseKS.imgSrc)
        when (args.type) {
            "top_chart" -> {
                if (titleText.isVisible) {
                    titleText.text =
                        resources.getString(R.string.video_rds_cinema).uppercase()
                }
                if (requireView().findViewById<TextView>(R.id.showcase_ks).isVisible) {
                    requireView().findViewById<TextView>(R.id.showcase_ks).text =
                        resources.getString(R.string.video_rds_cinema)
                }
                requireView().findViewById<TextView>(R.id.showcase_ks_title).text =
                    showcaseKS.title
                requireView().findViewById<TextView>(R.id.showcase_ks_date).isVisible = false
                requireView().findViewById<TextView>(R.id.showcase_ks_content).isVisible = false
                // This and the other label texts in each branch are fixed in code, not taken from
                // resources.
                requireView().findViewById<TextView>(R.id.showcase_ks_recent).text =
                    "TUTTI I CONTENUTI"
            }
            "ks" -> {
                if (titleText.isVisible) {
                    titleText.text =
                        resources.getString(R.string.video_kitchen_sound).uppercase()
                }
                if (requireView().findViewById<TextView>(R.id.showcase_ks).isVisible) {
                    requireView().findViewById<TextView>(R.id.showcase_ks).text =
                        resources.getString(R.string.video_kitchen_sound)
                }
                requireView().findViewById<TextView>(R.id.showcase_ks_title).text =
                    "Alessandro Borghese"
                requireView().findViewById<TextView>(R.id.showcase_ks_date).isVisible = false
                requireView().findViewById<TextView>(R.id.showcase_ks_content).text =
                    showcaseKS.label

                requireView().findViewById<TextView>(R.id.showcase_ks_recent).text =
                    "Tutte le ricette"

            }
            "showcase" -> {
                if (titleText.isVisible) {
                    titleText.text =
                        resources.getString(R.string.video_rds_showcase).uppercase()
                }
                if (requireView().findViewById<TextView>(R.id.showcase_ks).isVisible) {
                    requireView().findViewById<TextView>(R.id.showcase_ks).text =
                        resources.getString(R.string.video_rds_showcase)
                }
                requireView().findViewById<TextView>(R.id.showcase_ks_title).text =
                    showcaseKS.label
                // Only the showcase branch shows the date, formatted from publishDate by
                // simpleDateFormat.
                requireView().findViewById<TextView>(R.id.showcase_ks_date).isVisible = true
                requireView().findViewById<TextView>(R.id.showcase_ks_content).text =
                    "Rivivi l'evento esclusivo!"
                requireView().findViewById<TextView>(R.id.showcase_ks_recent).text =
                    "Showcase Recenti"
                requireView().findViewById<TextView>(R.id.showcase_ks_date).text =
                    simpleDateFormat(showcaseKS.publishDate)
            }
        }

        // Re-set on each response, so play always opens the current header item's videoUrl.
        requireView().findViewById<ImageButton>(R.id.showcase_ks_play).setOnClickListener {
            navigateToVideoclip(showcaseKS.videoUrl)
        }
    }

    /**
     * Copies items from index 1 onward: a list of 5 yields 4 rows, and a list of 1 or 0 yields an
     * empty adapter without error.
     */
    internal fun initRecyclerView(showcaseKSList: List<ShowcaseKS>) {

        val showcaseKSListCopy: ArrayList<ShowcaseKS> = ArrayList()
        for (i in 1 until showcaseKSList.size) {
            showcaseKSListCopy.add(showcaseKSList[i])
        }
        val adapter =
            ShowcaseKSAdapter(mPlatformType, args.type, showcaseKSListCopy) { showcaseKS: ShowcaseKS ->
                navigateToVideoclip(showcaseKS.videoUrl)
            }
        // A new adapter replaces the old one on each response rather than updating it.
        requireView().findViewById<RecyclerView>(R.id.showcase_ks_rv).adapter = adapter
    }

    /**
     * Uses the Safe Args generated action, carrying the URL as the destination argument.
     */
    private fun navigateToVideoclip(videoclipUri: String) {
        val action =
            ShowcaseKSFragmentDirections.actionShowcaseFragmentToVideoclipFragment(videoclipUri)
        findNavController().navigate(action)
    }

    /**
     * Passes on the same type string this fragment received, so the list matches the showcase
     * kind.
     */
    private fun navigateToVideoList(type: String) {
        val action =
            ShowcaseKSFragmentDirections.actionShowcaseFragmentToVideoListFragment(type)
        findNavController().navigate(action)
    }
}
