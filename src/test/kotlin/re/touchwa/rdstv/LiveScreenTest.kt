/*
 * Checks the live screen end to end on top of AppTest: the stream URL built from the config and
 * the session UUID, recovery from a failed config call, the tap-driven menu, buttons enabled by
 * the chosen city and the now-playing metadata, one like per item, the cast overlay, and which
 * screens enter picture-in-picture when the user leaves. Metadata is injected by calling the
 * fragment's onMetadata directly, and cast events by invoking the service's listener through
 * reflection, so neither a real stream nor a Cast device is needed.
 */
package re.touchwa.rdstv

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import re.touchwa.rdstv.modules.PreferencesModule
import re.touchwa.rdstv.service.ServiceConfig
import re.touchwa.rdstv.service.VideoService
import re.touchwa.rdstv.service.VideoServiceBase
import re.touchwa.rdstv.utils.MenuButton
import re.touchwa.rdstv.videostreaming.NavigationFromVideoStreamingFragment
import re.touchwa.rdstv.videostreaming.VideoStreamingFragmentBase
import re.touchwa.rdstv.videostreaming.VideoStreamingViewModel
import re.touchwa.rdstv.videostreaming.VideoStreamingViewModelFactory

class LiveScreenTest : AppTest() {

    /**
     * The same singleton the app uses, so values written here are what the screens read.
     */
    private val preferences get() = PreferencesModule.getInstance(app)

    private fun button(id: Int) = view<MenuButton>(id)

    private fun visible(id: Int) = view<View>(id).visibility == View.VISIBLE

    /**
     * first() returns the value stored at the moment of the call.
     */
    private fun upcoming() = runBlocking { preferences.upcomingMedia.first() }

    /**
     * Hands the fragment an ID3 TXXX frame whose value is a JSON object with current and next item
     * ids, as if it came from the player.
     */
    private fun nowPlaying(current: String, next: String) {
        (currentFragment as VideoStreamingFragmentBase).onMetadata(
            Metadata(TextInformationFrame("TXXX", null, "{\"current\":\"$current\",\"next\":\"$next\"}"))
        )
    }

    @Test
    fun streamUrlComesFromTheConfigAndTheSessionUuidAndPlayRebuildsIt() {
        launch()
        // Reading sessionUUID also creates and stores a UUID when none exists yet.
        val uuid = runBlocking { preferences.sessionUUID.first() }
        // Everything up to the bar is matched literally, escape keeping the dots and the question
        // mark plain; the UUID appears as user and again after a dollar sign as session, and only
        // the digits after the bar may differ between builds.
        val url = Regex(
            Regex.escape("${server.baseUrl()}live/stream.m3u8?app=android&user=$uuid&session=\$$uuid|") + "\\d+"
        )
        // The URL is built in background work after the config call, so the check polls instead of
        // asserting once.
        waitUntil("the stream URL") { ServiceConfig.HLS_URL?.let(url::matches) == true }
        waitUntil("the prepared stream") {
            player?.currentMediaItem?.playbackProperties?.uri?.toString()?.let(url::matches) == true
        }

        // Clearing the value first proves that the play tap builds the URL again rather than
        // leaving the earlier one in place.
        ServiceConfig.HLS_URL = null
        view<View>(R.id.exo_play).performClick()
        waitUntil("a rebuilt stream URL") { ServiceConfig.HLS_URL?.let(url::matches) == true }

        // A destroyed service no longer follows the session UUID with its released player.
        ReflectionHelpers.setStaticField(VideoServiceBase::class.java, "HLS_BASE_URL", null)
        // A second service, separate from the one AppTest binds, prepares its own player and is
        // destroyed once a stream is set.
        val ended = Robolectric.buildService(VideoService::class.java).create()
        // The player is taken from the binder before destroy so the reference outlives the
        // service.
        val released = (ended.get().onBind(Intent()) as VideoService.VideoServiceBinder).exoPlayerInstance!!
        waitUntil("the stream of the second service") { released.currentMediaItem != null }
        val stream = released.currentMediaItem
        ended.destroy()
        val renewed = UUID.randomUUID().toString()
        // Writes a new UUID straight into the private settings DataStore; sessionUUID emits it as
        // is, because it only generates a UUID when the key is empty.
        runBlocking {
            ReflectionHelpers.getField<DataStore<Preferences>>(preferences, "settings")
                .edit { it[stringPreferencesKey("session_uuid")] = renewed }
        }
        waitUntil("the renewed session") { runBlocking { preferences.sessionUUID.first() } == renewed }
        // settle gives any collector still reacting to the UUID time to run before the check.
        settle()
        // assertSame demands the identical media item object, so any rebuilt stream on the
        // released player fails the check.
        assertSame(stream, released.currentMediaItem)
    }

    @Test
    fun configFailureShowsTheConnectionErrorAndPlayFetchesItAgain() {
        // Waits for the bound service's first URL build to finish so its background work does not
        // run into the resets below.
        waitUntil("the service's stream URL") { ServiceConfig.HLS_URL != null }
        // Nulling these statics and HLS_URL puts the app back to a state without config, so the
        // next steps depend on reaching the server.
        ReflectionHelpers.setStaticField(VideoStreamingViewModel::class.java, "MEDIA_ON_AIR_URL", null)
        ReflectionHelpers.setStaticField(VideoServiceBase::class.java, "HLS_BASE_URL", null)
        ServiceConfig.HLS_URL = null
        serverDown {
            (service.onBind(Intent()) as VideoService.VideoServiceBinder).tryToReconnect()
            launch()
            // The failed config call has to surface as a snackbar carrying the connection_error
            // text.
            waitUntil("the connection error") {
                activity.findViewById<TextView>(R.id.snackbar_text)?.text == app.getString(R.string.connection_error)
            }
        }
        // With the server back, the play tap alone has to bring the stream URL back.
        view<View>(R.id.exo_play).performClick()
        waitUntil("the stream URL") { ServiceConfig.HLS_URL != null }
    }

    @Test
    fun tapsShowAndHideTheMenuWhichHidesItselfAfterFiveSeconds() {
        // A blank city name, so the your-city button leads to city selection instead of opening
        // the city menu.
        runBlocking { preferences.selectCity("", false, false) }
        launch()
        val tapArea = view<View>(R.id.tappable_area_layout)

        // The menu starts out visible: the first tap hides it and the second shows it again.
        tapArea.performClick()
        assertFalse(visible(R.id.first_level_buttons_layout))
        tapArea.performClick()
        assertTrue(visible(R.id.first_level_buttons_layout))
        // Advances the paused main looper's clock by five seconds, firing the delayed hide without
        // waiting in real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        idle()
        assertFalse(visible(R.id.first_level_buttons_layout))

        tapArea.performClick()
        // Opening a submenu shows its layout and hides the first-level buttons.
        button(R.id.button_curiosity).performClick()
        assertTrue(visible(R.id.curiosity_layout))
        assertFalse(visible(R.id.first_level_buttons_layout))
        tapArea.performClick()
        tapArea.performClick()
        button(R.id.button_video).performClick()
        assertTrue(visible(R.id.video_layout))

        // With no city chosen, this button navigates away instead of opening a menu.
        button(R.id.button_your_city).performClick()
        idle()
        assertEquals(R.id.citySelectionFragment, navController.currentDestination?.id)
    }

    @Test
    fun yourCityOpensItsMenuOnceACityIsChosen() {
        // The two flags decide which of the news and meteo buttons are enabled: news on, meteo off
        // here.
        runBlocking { preferences.selectCity("Torino", true, false) }
        launch()
        // The chosen city reaches the button through a Flow, so the check polls until the name
        // appears.
        waitUntil("the chosen city") { button(R.id.button_your_city).text == "Torino" }
        assertTrue(button(R.id.button_news).isEnabled)
        assertFalse(button(R.id.button_meteo).isEnabled)

        // With a city chosen, the same button opens the your-city menu in place and the
        // destination stays the live screen.
        button(R.id.button_your_city).performClick()
        assertTrue(visible(R.id.your_city_layout))
        assertEquals(R.id.videoStreamingFragment, navController.currentDestination?.id)

        // Back from another screen, the live screen listens to its view model once.
        button(R.id.button_city_selection).performClick()
        idle()
        activity.onBackPressed()
        waitUntil("the live screen again") { button(R.id.button_your_city).text == "Torino" }
        // With the fragment as owner, the provider returns the view model the fragment already
        // holds; the factory is used only when none exists.
        val model = ViewModelProvider(currentFragment, VideoStreamingViewModelFactory(preferences))
            .get(VideoStreamingViewModel::class.java)
        // A subscriptionCount of 1 means a single collector of the snackbar flow; 2 would mean the
        // returning view started collecting while the old collection was still running.
        assertEquals(1, (model.snackbarTextResID as MutableStateFlow<Int>).subscriptionCount.value)
    }

    @Test
    fun nowPlayingEnablesWhatTheItemHasAndShowsTheNextOnceItIsCurrent() {
        launch()
        waitUntil("the live player") { player != null }
        // Before any metadata no item is current, so the item buttons start disabled.
        assertFalse(button(R.id.button_curiosity).isEnabled)

        // song1 enables all four song buttons, and its next item, song2, is stored as upcoming
        // media, recognised here by its title.
        nowPlaying("song1", "song2")
        waitUntil("the song") { button(R.id.button_curiosity).isEnabled }
        assertTrue(button(R.id.button_artist).isEnabled)
        assertTrue(button(R.id.button_lyrics).isEnabled)
        assertTrue(button(R.id.button_videoclip).isEnabled)
        waitUntil("the upcoming song") { upcoming().contains("Second Wind") }

        // With song2 current the buttons follow what song2 has: curiosity only.
        nowPlaying("song2", "")
        waitUntil("the next song") { !button(R.id.button_artist).isEnabled }
        assertTrue(button(R.id.button_curiosity).isEnabled)
        assertFalse(button(R.id.button_lyrics).isEnabled)
        assertFalse(button(R.id.button_videoclip).isEnabled)

        // A spot named as next is stored as upcoming, but the buttons keep showing song2 until the
        // spot becomes current.
        nowPlaying("song2", "spot1")
        waitUntil("the upcoming spot") { upcoming().contains("SPOT") }
        idle()
        assertTrue("the spot shows before it is current", button(R.id.button_curiosity).isEnabled)

        // The spot enables like but none of the content buttons.
        nowPlaying("spot1", "")
        waitUntil("the spot") { !button(R.id.button_curiosity).isEnabled }
        assertFalse(button(R.id.button_videoclip).isEnabled)
        assertTrue(button(R.id.button_like).isEnabled)

        // An unknown next id must leave the buttons as they are; settle gives the failed lookup
        // time to finish.
        nowPlaying("spot1", "missing")
        settle()
        assertFalse(button(R.id.button_curiosity).isEnabled)
    }

    @Test
    fun likeSendsOneLikeWithTheSessionUuidPerItem() {
        launch()
        val uuid = runBlocking { preferences.sessionUUID.first() }
        // Comparing against the count taken before makes the check independent of earlier likes
        // for this UUID.
        val before = server.likes(uuid)
        nowPlaying("song3", "")
        waitUntil("the song") { button(R.id.button_like).isEnabled }

        button(R.id.button_like).performClick()
        waitUntil("the like") { server.likes(uuid) == before + 1 }
        // A second tap on the same item must send nothing; the sleep gives a stray request time to
        // reach the server before counting.
        button(R.id.button_like).performClick()
        Thread.sleep(300)
        idle()
        assertEquals(before + 1, server.likes(uuid))

        // Clearing the upcoming media and naming song1 as next stores song1 as upcoming while
        // song3 stays current.
        runBlocking { preferences.setUpcomingMedia("") }
        nowPlaying("song3", "song1")
        waitUntil("the upcoming song") { upcoming().contains("First Light") }
        settle()
        // The like still refers to song3, which was already liked, so the count must not change
        // although the next item is loaded.
        button(R.id.button_like).performClick()
        settle()
        assertEquals(before + 1, server.likes(uuid))

        // song1 becomes current and is not liked yet, so a tap would send a new like, but the
        // server is stopped.
        nowPlaying("song1", "")
        waitUntil("the next song") { button(R.id.button_videoclip).isEnabled }
        serverDown {
            // The like request fails; passing only requires that nothing uncaught is recorded by
            // AppTest.
            button(R.id.button_like).performClick()
            settle()
        }
    }

    @Test
    fun castSessionShowsTheOnCastOverlayUntilItEnds() {
        launch()
        // The player view receiving its player shows the screen is connected to the service before
        // cast events are sent.
        waitUntil("the service connection") { view<com.google.android.exoplayer2.ui.PlayerView>(R.id.video_view).player != null }
        // The overlay is the first child of the player view's overlay frame and starts hidden.
        val overlay = view<com.google.android.exoplayer2.ui.PlayerView>(R.id.video_view).overlayFrameLayout!!.getChildAt(0)
        assertFalse(overlay.visibility == View.VISIBLE)

        // Calling through reflection lets a null session be passed, which a direct Kotlin call to
        // the @NonNull parameter would reject; VideoService's callbacks never read the session.
        val listener = ReflectionHelpers.getField<SessionManagerListener<*>>(service, "castSessionListener")
        val started = SessionManagerListener::class.java.getMethod("onSessionStarted", Session::class.java, String::class.java)
        val ended = SessionManagerListener::class.java.getMethod("onSessionEnded", Session::class.java, Int::class.java)
        started.invoke(listener, null, "session")
        assertEquals(View.VISIBLE, overlay.visibility)
        ended.invoke(listener, null, 0)
        // Ending the session leaves the overlay INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, overlay.visibility)
    }

    @Test
    fun leavingTheAppMovesToTheLiveScreenInPictureInPictureExceptFromTheClip() {
        launch()
        // Navigates the way the live screen does, through its navigation helper on the current
        // fragment.
        val navigation = NavigationFromVideoStreamingFragment(currentFragment)
        navigation.navigateToVideoclip("${server.baseUrl()}clips/first-light.mp4")
        idle()
        // userLeaving delivers the user-leave hint; on the clip screen the activity must keep its
        // destination and stay out of picture-in-picture.
        controller!!.userLeaving()
        assertEquals(R.id.videoclipFragment, navController.currentDestination?.id)
        assertFalse(activity.isInPictureInPictureMode)

        navController.navigateUp()
        idle()
        // From the showcase screen, leaving returns to the live destination and enters
        // picture-in-picture.
        NavigationFromVideoStreamingFragment(currentFragment).navigateToShowcase("ks")
        idle()
        controller!!.userLeaving()
        idle()
        assertEquals(R.id.videoStreamingFragment, navController.currentDestination?.id)
        assertTrue(activity.isInPictureInPictureMode)
    }
}
