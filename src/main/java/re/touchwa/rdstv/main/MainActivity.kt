/*
 * Hosts the navigation graph and adjusts the screen to each destination: a phone toolbar or a TV
 * toolbar, screen orientation and system UI visibility. onCreate reads the platform type before
 * anything else, because most branches in the destination listener, onResume and onUserLeaveHint
 * compare against it. The NavController taken from the host fragment drives everything: the phone
 * toolbar is wired to it, and each destination change switches the layout for that screen. Leaving
 * the app from most screens, or resuming it on Android TV, routes back to the video streaming
 * destination.
 */
package re.touchwa.rdstv.main

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import re.touchwa.rdstv.R
import re.touchwa.rdstv.utils.PlatformTools
import re.touchwa.rdstv.utils.hideSystemUI
import re.touchwa.rdstv.utils.showSystemUI

class MainActivity : AppCompatActivity() {

    /**
     * Set in onCreate, which runs before onResume and onUserLeaveHint use it.
     */
    private lateinit var mNavController: NavController

    /**
     * -1 until onCreate sets it; the code below treats mobile as portrait-locked with the phone
     * toolbar and Android TV as going straight to video streaming on resume.
     */
    var mPlatformType: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mPlatformType = PlatformTools.checkPlatformType(this)

        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        mNavController = host.navController

        // Built from the whole graph, so only the graph's start destination counts as top level
        // and shows no up arrow.
        val appBarConfiguration = AppBarConfiguration.Builder(mNavController.graph)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener {
                // When navigateUp finds nothing to pop, this fallback reports the event as not
                // handled instead of closing the activity.
                return@setFallbackOnNavigateUpListener false
            }
            .build()

        findViewById<Toolbar>(R.id.toolbar).setupWithNavController(mNavController, appBarConfiguration)
        // Destinations not listed here, such as videoclipFragment, leave the toolbars, orientation
        // and system UI as the previous destination left them.
        mNavController.addOnDestinationChangedListener { _, destination, arguments ->
            when (destination.id) {
                R.id.artistBiographyFragment, R.id.meteoFragment, R.id.lyricsFragment, R.id.socialViewPagerFragment -> {
                    findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.tvToolbar).visibility = View.GONE
                    // Portrait is requested only on mobile; other platforms keep
                    // their current orientation.
                    if (mPlatformType == PlatformTools.PLATFORM_TYPE_MOBILE) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                    }
                    this.showSystemUI()
                }

                R.id.citySelectionFragment -> {
                    findViewById<LinearLayout>(R.id.tvToolbar).visibility = View.GONE
                    if (mPlatformType == PlatformTools.PLATFORM_TYPE_MOBILE) {
                        // On mobile the save button shows a check icon in the phone toolbar;
                        // other platforms hide both toolbars here.
                        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.save_button).setImageResource(R.drawable.ic_baseline_check_24)
                        findViewById<ImageButton>(R.id.save_button).visibility = View.VISIBLE
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                    } else {
                        findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                    }
                    this.showSystemUI()
                }

                R.id.newsViewPagerFragment -> {
                    if (mPlatformType == PlatformTools.PLATFORM_TYPE_MOBILE) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                        // The title comes from the "city" argument; when it is absent, setText
                        // receives null and the TextView shows empty text.
                        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.title_text).text = arguments?.getString("city")
                        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.title_text).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.tvToolbar).visibility = View.GONE
                    } else {
                        findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_title_text).text = arguments?.getString("city")
                        findViewById<LinearLayout>(R.id.tvToolbar).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.tv_save_button).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.tv_save_button).visibility = View.GONE
                    }
                    this.showSystemUI()
                }

                // Both toolbar variants reuse the save button slot with a search icon and swap in
                // the showcase background.
                R.id.showcaseFragment -> {
                    if (mPlatformType == PlatformTools.PLATFORM_TYPE_MOBILE) {
                        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.save_button).visibility = View.VISIBLE
                        // This background stays on the phone toolbar for later destinations until
                        // the video streaming branch sets its black colour.
                        findViewById<Toolbar>(R.id.toolbar).setBackgroundResource(R.drawable.toolbar_showcase_background)
                        findViewById<ImageButton>(R.id.save_button).setImageResource(R.drawable.ic_cerca)
                        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.title_text).visibility = View.INVISIBLE
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                        findViewById<LinearLayout>(R.id.tvToolbar).visibility = View.GONE
                    } else {
                        findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.tvToolbar).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.tvToolbar).setBackgroundResource(R.drawable.toolbar_showcase_background)
                        findViewById<ImageButton>(R.id.tv_save_button).setImageResource(R.drawable.ic_cerca)
                    }
                    this.showSystemUI()
                }

                R.id.videoStreamingFragment -> {
                    findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.title_text).visibility = View.INVISIBLE
                    findViewById<ImageButton>(R.id.save_button).visibility = View.INVISIBLE
                    // The colour is applied even though the toolbar is hidden just below, so it is
                    // what shows when a later destination makes the toolbar visible without
                    // setting its own background.
                    findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(getColor(R.color.black_60))
                    findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.tvToolbar).visibility = View.GONE
                    // Video streaming is the only branch that forces landscape and hides the
                    // system UI; all other listed branches call showSystemUI.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                    this.hideSystemUI()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to the video screen always happens after super.onResume, once the
        // NavController is ready to navigate.
        if (mPlatformType == PlatformTools.PLATFORM_TYPE_ANDROID_TV) {
            // On Android TV every resume, including returning from other screens, navigates back
            // to video streaming.
            mNavController.navigate(R.id.videoStreamingFragment)
        }
    }

    override fun onUserLeaveHint() {
        // Worked case: leaving from lyricsFragment navigates to videoStreamingFragment, whose
        // listener branch switches to landscape and hides system UI, and then mobile enters
        // picture-in-picture.
        val currentFragment = mNavController.currentDestination?.id
        if (currentFragment != R.id.videoStreamingFragment) {
            if (currentFragment == R.id.videoclipFragment) {
                // Leaving from videoclipFragment returns early, so there is no navigation and no
                // picture-in-picture.
                return
            }
            mNavController.navigate(R.id.videoStreamingFragment)
        }
        // Picture-in-picture is requested only on mobile, and only after the move to video
        // streaming.
        if (mPlatformType == PlatformTools.PLATFORM_TYPE_MOBILE) {
            enterPictureInPictureMode()
        }
    }
}
