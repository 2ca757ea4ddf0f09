package re.touchwa.rdstv

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.RuntimeEnvironment
import java.net.URI
import java.nio.file.Paths
import java.util.Collections
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import re.touchwa.rdstv.main.MainActivity
import re.touchwa.rdstv.modules.NetworkModule
import re.touchwa.rdstv.service.VideoService
import stubserver.ApiStubServer

/**
 * Runs the app as Android would join it: the stand-in API server on this machine, VideoService
 * created and its binder handed to every bindService (Robolectric's bindService creates no
 * service), MainActivity launched.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * Held in the companion, so later tests reuse the running server instead of starting another.
     */
    companion object {
        private val data = Paths.get("stubs/data")
        private var running: ApiStubServer? = null

        val server: ApiStubServer
            get() = running ?: ApiStubServer.start(0, data).also {
                running = it
                System.setProperty(NetworkModule.BASE_URL_PROPERTY, it.baseUrl())
            }
    }

    /** What Android would end the app for: an exception that nothing caught, on any thread. */
    private val crashes = Collections.synchronizedList(mutableListOf<Throwable>())

    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected lateinit var service: VideoService
    protected lateinit var activity: MainActivity
    protected var controller: ActivityController<MainActivity>? = null

    @Before
    fun startService() {
        // Uncaught exceptions on any thread are collected and rethrown after the test, so a
        // background crash fails it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        // Reading server starts it if needed, before anything in the app reads the API address.
        server
        // Created before any activity binds, so every bindService gets this service's binder.
        service = Robolectric.buildService(VideoService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VideoService::class.java), service.onBind(Intent())
        )
    }

    @After
    fun stopService() {
        // Null when the test never launched. The activity is torn down before the service it is
        // bound to.
        controller?.pause()?.stop()?.destroy()
        service.onDestroy()
        // Only the first crash is reported. It fails the test even when every assertion passed.
        crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) }
    }

    /** Runs block while the API server refuses connections, then starts it again at its address. */
    protected fun serverDown(block: () -> Unit) {
        // The same port is reused because the app's base URL was fixed on first use and still
        // points there.
        val port = URI(server.baseUrl()).port
        server.stop()
        try {
            block()
        } finally {
            // Restarted in finally, so later steps and tests get a server even when block throws.
            running = ApiStubServer.start(port, data)
        }
    }

    protected fun launch(): MainActivity {
        // setup takes the activity through create, start and resume, so it is visible and bound.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller!!.get()
        idle()
        return activity
    }

    /**
     * onBind returns the single binder, so this is the player the activity sees. It is null while
     * the service has none.
     */
    protected val player get() = (service.onBind(Intent()) as VideoService.VideoServiceBinder).exoPlayerInstance

    protected val navController: NavController
        get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    protected val currentFragment: Fragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!

    protected fun <T : View> view(id: Int): T = currentFragment.requireView().findViewById(id)

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper and the app's background work run until the condition holds. */
    protected fun waitUntil(what: String, condition: () -> Boolean) {
        // Each pass idles the main looper, checks, then sleeps 20 ms so background threads can
        // progress. Over 15 s in all.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        // The message names the awaited condition.
        fail("timed out waiting for $what")
    }

    /** Lets the main looper and the app's background work run for half a second. */
    protected fun settle() {
        // A fixed half second for checks that something does not happen, where no condition can
        // end the wait.
        val end = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        // A last idle runs whatever background work posted during the final sleep.
        idle()
    }
}
