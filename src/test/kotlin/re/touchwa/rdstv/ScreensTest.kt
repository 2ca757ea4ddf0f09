/*
 * Drives the app screen by screen under Robolectric and checks where navigation lands, which
 * arguments it carries and what the views show. Every user action goes through tap(), which first
 * asserts that the control is shown and enabled and afterwards drains the main looper, so
 * navigation has happened before the next assertion. The live screen is fed timed-metadata frames
 * that name a payload, and the chosen city is written straight to preferences, so tests reach song
 * and city screens without a broadcast or the picker. Failure cases run inside serverDown, and
 * asynchronous results are awaited with waitUntil.
 */
package re.touchwa.rdstv

import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.ui.PlayerView
import com.super_rabbit.wheel_picker.WheelPicker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import re.touchwa.rdstv.dialog.SearchDialog
import re.touchwa.rdstv.modules.PreferencesModule
import re.touchwa.rdstv.service.VideoService
import re.touchwa.rdstv.showcaseKS.ShowcaseKSFragmentBase
import re.touchwa.rdstv.utils.MorphLayout
import re.touchwa.rdstv.videoList.EmptyVideoList
import re.touchwa.rdstv.videoList.VideoList
import re.touchwa.rdstv.videoList.VideoListAdapter
import re.touchwa.rdstv.videoList.VideoListFragmentBase
import re.touchwa.rdstv.videoclip.VideoclipFragmentBase
import re.touchwa.rdstv.videostreaming.NavigationFromVideoStreamingFragment
import re.touchwa.rdstv.videostreaming.VideoStreamingFragmentBase

class ScreensTest : AppTest() {

    /**
     * Writes the city to preferences directly. The live screen picks it up on its own, so callers
     * wait for the your-city button to show it.
     */
    private fun chooseCity(name: String, news: Boolean, meteo: Boolean) = runBlocking {
        PreferencesModule.getInstance(app).selectCity(name, news, meteo)
    }

    private val destination get() = navController.currentDestination?.id
    private fun argument(name: String) = navController.currentBackStackEntry?.arguments?.getString(name)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Plain concatenation: clip("first-light") is server.baseUrl() followed by
     * clips/first-light.mp4, so the result matches only when the base URL ends in a slash.
     */
    private fun clip(name: String) = server.baseUrl() + "clips/$name.mp4"

    private fun tap(target: View) {
        // Fails with the view's resource name instead of clicking a hidden or disabled control
        // that a user could not reach.
        assertTrue("${target.resources.getResourceEntryName(target.id)} can be tapped", target.isShown && target.isEnabled)
        target.performClick()
        // Runs queued main-thread work, such as the navigation the click started, before the
        // caller asserts anything.
        idle()
    }

    private fun tap(id: Int) = tap(view<View>(id))

    private fun back() {
        activity.onBackPressed()
        idle()
    }

    /**
     * Hands the live screen a TXXX text frame like those carried in a stream's timed metadata. For
     * payload "song1" the frame's value is {"current":"song1","next":""}. Loading the payload is
     * asynchronous, so ready() tells the wait when the screen has acted on it.
     */
    private fun nowPlaying(payload: String, ready: () -> Boolean) {
        (currentFragment as VideoStreamingFragmentBase)
            .onMetadata(Metadata(TextInformationFrame("TXXX", null, "{\"current\":\"$payload\",\"next\":\"\"}")))
        waitUntil("the payload $payload", ready)
    }

    private fun openVideoList(section: Int) {
        tap(R.id.button_video)
        tap(section)
        // From a section screen, the save button opens the full list for that section.
        tap(activity.findViewById<View>(R.id.save_button))
        assertEquals(R.id.videoListFragment, destination)
    }

    private fun enterQuery(query: String) {
        val field = view<EditText>(R.id.search_field)
        field.requestFocus()
        // Also sets the activity's current focus, so code that asks the activity for its focused
        // view finds the field, as it would when a user types.
        shadowOf(activity).setCurrentFocus(field)
        field.setText(query)
    }

    private fun enabled(id: Int) = view<View>(id).isEnabled

    /**
     * Compares only the latest toast, so any toast shown after the error would hide it.
     */
    private fun connectionErrorShown() = ShadowToast.getTextOfLatestToast() == app.getString(R.string.connection_error)

    /** The navigation listeners that screens of this class have added and not removed. */
    private fun destinationListeners(screen: Class<*>) =
        ReflectionHelpers.getField<Collection<Any>>(navController, "mOnDestinationChangedListeners")
            .count { it.javaClass.name.startsWith(screen.name) }

    private fun openFromYourCity(city: String, button: Int) {
        // The city reaches the button asynchronously after chooseCity, so the helper waits before
        // tapping it.
        waitUntil("the chosen city $city") { text(R.id.button_your_city) == city }
        tap(R.id.button_your_city)
        tap(button)
        assertEquals(city, argument("city"))
    }

    /**
     * Five strings: today's temperature, then "day min max" for each of the next four days, for
     * example "M 12° 24°".
     */
    private fun forecast() = listOf(text(R.id.meteo_today_temperature)) + listOf(
        Triple(R.id.meteo_1_day, R.id.meteo_1_temperature_min, R.id.meteo_1_temperature_max),
        Triple(R.id.meteo_2_day, R.id.meteo_2_temperature_min, R.id.meteo_2_temperature_max),
        Triple(R.id.meteo_3_day, R.id.meteo_3_temperature_min, R.id.meteo_3_temperature_max),
        Triple(R.id.meteo_4_day, R.id.meteo_4_temperature_min, R.id.meteo_4_temperature_max),
    ).map { (day, min, max) -> "${text(day)} ${text(min)} ${text(max)}" }

    /**
     * Returns null while no view holder is bound at that position, for instance before layout.
     */
    private fun RecyclerView.row(position: Int): View? = findViewHolderForAdapterPosition(position)?.itemView

    /**
     * Gives one entry per adapter item and null for each unbound row, so a comparison with a list
     * of titles passes only once every row is bound.
     */
    private fun RecyclerView.titles() = (0 until (adapter?.itemCount ?: 0))
        .map { row(it)?.findViewById<TextView>(R.id.showcase_ks_title)?.text?.toString() }

    /**
     * ViewPager2 keeps its pages in an inner RecyclerView, which is its first child, and the row
     * at currentItem is the page on screen.
     */
    private fun ViewPager2.shownText(id: Int) =
        (getChildAt(0) as RecyclerView).row(currentItem)?.findViewById<TextView>(id)?.text?.toString()

    private fun assertClipOpened(url: String) {
        assertEquals(R.id.videoclipFragment, destination)
        assertEquals(url, argument("videoclipUri"))
    }

    @Test
    fun citySelectionListsSortedCitiesAndSavesTheChosenOne() {
        // No city is set and both features are off, so the meteo button starts disabled; waiting
        // for that shows the stored choice has been applied.
        chooseCity("", news = false, meteo = false)
        launch()
        waitUntil("the stored city") { !enabled(R.id.button_meteo) }
        tap(R.id.button_your_city)
        assertEquals(R.id.citySelectionFragment, destination)
        val picker = view<WheelPicker>(R.id.city_picker)
        waitUntil("the cities") { picker.isShown }
        assertEquals(listOf("Ancona", "Bari", "Milano", "Pavia", "Torino"), picker.displayedValues.toList())

        // The value is an index into the shown list: Pavia is 3 in Ancona, Bari, Milano, Pavia,
        // Torino.
        picker.value = picker.displayedValues.indexOf("Pavia")
        tap(activity.findViewById<View>(R.id.save_button))
        waitUntil("the live screen") { destination == R.id.videoStreamingFragment }
        waitUntil("the saved city") { text(R.id.button_your_city) == "Pavia" }
        // The buttons follow the chosen city's flags: Pavia has meteo and no news.
        assertTrue(enabled(R.id.button_meteo))
        assertFalse(enabled(R.id.button_news))

        // With the server unreachable, the city screen reports a connection error, and save still
        // returns to the live screen.
        serverDown {
            tap(R.id.button_your_city)
            tap(R.id.button_city_selection)
            waitUntil("the connection error") { connectionErrorShown() }
            tap(activity.findViewById<View>(R.id.save_button))
            waitUntil("the live screen") { destination == R.id.videoStreamingFragment }
        }
    }

    @Test
    fun meteoShowsTodayAndTheNextFourDays() {
        launch()
        // The city is chosen after launch, to show that the live screen takes up a new city while
        // it is already shown.
        chooseCity("Torino", news = false, meteo = true)
        openFromYourCity("Torino", R.id.button_meteo)
        assertEquals(R.id.meteoFragment, destination)
        waitUntil("the forecast") { text(R.id.meteo_today_city) == "Torino" }
        // Today's temperature comes first, then a day initial with the minimum and maximum for
        // each of four days.
        assertEquals(listOf("23°", "M 12° 24°", "M 12° 24°", "G 13° 25°", "V 13° 25°"), forecast())

        back()
        chooseCity("Bari", news = false, meteo = true)
        openFromYourCity("Bari", R.id.button_meteo)
        // The Bari forecast request fails, and the screen shows the connection error.
        waitUntil("the connection error") { connectionErrorShown() }

        back()
        chooseCity("Torino", news = false, meteo = true)
        waitUntil("the chosen city Torino") { text(R.id.button_your_city) == "Torino" }
        tap(R.id.button_your_city)
        // Leaving the app (or a TV's resume) while the forecast is on its way moves to the live
        // screen and keeps the weather screen without a view.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        val screens = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        val toasts = ShadowToast.shownToastCount()
        view<View>(R.id.button_meteo).performClick()
        // Runs the click's fragment transaction now, so the weather screen exists and has sent its
        // request before it is replaced.
        screens.executePendingTransactions()
        navController.navigate(R.id.videoStreamingFragment)
        screens.executePendingTransactions()
        // Lets the late forecast answer arrive while the weather screen has no view.
        settle()
        assertEquals("no notice from the forecast that came too late", toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun newsShowsOnePagePerItemUpToTenOrNoNews() {
        chooseCity("Torino", news = true, meteo = true)
        launch()
        openFromYourCity("Torino", R.id.button_news)
        assertEquals(R.id.newsViewPagerFragment, destination)
        val pager = view<ViewPager2>(R.id.news_view_pager)
        waitUntil("the news") { pager.adapter != null }
        assertEquals(10, pager.adapter!!.itemCount)
        waitUntil("the first page") { pager.shownText(R.id.news_title) == "Torino news item 1" }
        // Jumps without animation to index 9, the tenth page, whose title ends in 10.
        pager.setCurrentItem(9, false)
        waitUntil("the last page") { pager.shownText(R.id.news_title) == "Torino news item 10" }

        back()
        chooseCity("Milano", news = true, meteo = true)
        openFromYourCity("Milano", R.id.button_news)
        // Milano has no news items: the notice shows and the pager does not.
        waitUntil("the no-news notice") { view<View>(R.id.no_news_layout).visibility == View.VISIBLE }
        assertNotEquals(View.VISIBLE, view<View>(R.id.news_view_pager).visibility)

        back()
        // News is on for Bari but the request fails, so the error toast is expected.
        chooseCity("Bari", news = true, meteo = false)
        openFromYourCity("Bari", R.id.button_news)
        waitUntil("the connection error") { connectionErrorShown() }
    }

    @Test
    fun artistBiographyShowsNameAndBio() {
        launch()
        // The wait takes the curiosity button turning enabled as the sign that the song payload
        // has loaded.
        nowPlaying("song1") { enabled(R.id.button_curiosity) }
        tap(R.id.button_curiosity)
        tap(R.id.button_artist)
        assertEquals(R.id.artistBiographyFragment, destination)
        assertEquals("The Test Band", text(R.id.artist_bio_name))
        assertEquals("The Test Band formed in 2010 in a small garage and has played small clubs ever since.", text(R.id.artist_bio_info))
    }

    @Test
    fun lyricsShowTitleArtistAndText() {
        launch()
        nowPlaying("song1") { enabled(R.id.button_curiosity) }
        tap(R.id.button_curiosity)
        tap(R.id.button_lyrics)
        assertEquals(R.id.lyricsFragment, destination)
        assertEquals("First Light", text(R.id.lyrics_title))
        assertEquals("The Test Band", text(R.id.lyrics_artist))
        // This is the same text ModulesTest expects for song1, shown unchanged with its line
        // break.
        assertEquals("Line one of the song\nLine two", text(R.id.lyrics_content))
    }

    @Test
    fun socialShowsOnePagePerInstagramItemUpToTen() {
        launch()
        nowPlaying("song1") { enabled(R.id.button_curiosity) }
        tap(R.id.button_curiosity)
        tap(R.id.button_social)
        assertEquals(R.id.socialViewPagerFragment, destination)
        val pager = view<ViewPager2>(R.id.social_view_pager)
        // ModulesTest expects twelve Instagram items for song1, so here the pager caps the pages
        // at ten.
        assertEquals(10, pager.adapter!!.itemCount)
        waitUntil("the first post") { pager.shownText(R.id.social_info) == "Backstage 1" }

        back()
        // Here the wait takes the videoclip button turning disabled as the sign that song3 has
        // replaced song1.
        nowPlaying("song3") { !enabled(R.id.button_videoclip) }
        tap(R.id.button_curiosity)
        tap(R.id.button_social)
        assertEquals(3, view<ViewPager2>(R.id.social_view_pager).adapter!!.itemCount)
    }

    @Test
    fun videoSectionsFeatureTheFirstVideoAndListTheRest() {
        // clips holds the featured clip first and the clip of the first list row second; type is
        // the expected "type" argument of the full list.
        data class Section(val button: Int, val type: String, val title: String, val recent: String, val clips: List<String>)
        val sections = listOf(
            Section(R.id.button_showcase, "showcase", "Live at the Arena", "Showcase Recenti", listOf("live-at-the-arena", "acoustic-night")),
            Section(R.id.button_kitchen_sound, "ks", "Alessandro Borghese", "Tutte le ricette", listOf("pasta-al-pomodoro", "risotto-ai-funghi")),
            Section(R.id.button_cinema, "top_chart", "Number one this week", "TUTTI I CONTENUTI", listOf("chart-hit-one", "chart-hit-two")),
        )
        launch()
        for (section in sections) {
            tap(R.id.button_video)
            tap(section.button)
            assertEquals(R.id.showcaseFragment, destination)
            waitUntil("the ${section.type} videos") { view<RecyclerView>(R.id.showcase_ks_rv).adapter != null }
            assertEquals(section.title, text(R.id.showcase_ks_title))
            assertEquals(section.recent, text(R.id.showcase_ks_recent))
            assertEquals(2, view<RecyclerView>(R.id.showcase_ks_rv).adapter!!.itemCount)

            tap(R.id.showcase_ks_play)
            assertClipOpened(clip(section.clips[0]))
            back()
            val list = view<RecyclerView>(R.id.showcase_ks_rv)
            waitUntil("the ${section.type} list") { list.row(0) != null }
            /**
             * Row 0 opens the second clip, so the featured video is not the first row of the list.
             */
            tap(list.row(0)!!)
            assertClipOpened(clip(section.clips[1]))
            back()
            /**
             * Two trips to a clip and back must leave exactly one listener from the section
             * screen: returning re-creates its view and must not add another.
             */
            assertEquals(1, destinationListeners(ShowcaseKSFragmentBase::class.java))

            tap(activity.findViewById<View>(R.id.save_button))
            assertEquals(R.id.videoListFragment, destination)
            assertEquals(section.type, argument("type"))
            /**
             * The first back leaves the full list, and the second leaves the section for the live
             * screen.
             */
            back()
            back()
            assertEquals(R.id.videoStreamingFragment, destination)
        }
        serverDown {
            // Opening a section from the live screen while the server is down must still navigate
            // there.
            NavigationFromVideoStreamingFragment(currentFragment).navigateToShowcase("showcase")
            settle()
        }
        assertEquals(R.id.showcaseFragment, destination)
    }

    @Test
    fun videoListSearchesVideosOfItsType() {
        launch()
        openVideoList(R.id.button_showcase)
        enterQuery("live")
        // The keyboard's search action starts the search, just as the search button does.
        view<EditText>(R.id.search_field).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // These are the two showcase titles that contain "live", in list order.
        val live = listOf("Live at the Arena", "Summer Live")
        waitUntil("the showcase results") { view<RecyclerView>(R.id.video_list_rv).titles() == live }
        val results = view<RecyclerView>(R.id.video_list_rv).adapter
        // An empty query leaves the same adapter in place, so no new result set replaces the shown
        // one.
        enterQuery("")
        tap(R.id.search_button)
        assertSame(results, view<RecyclerView>(R.id.video_list_rv).adapter)
        // A failed search keeps the last results.
        serverDown {
            enterQuery("summer")
            tap(R.id.search_button)
            settle()
        }
        assertSame(results, view<RecyclerView>(R.id.video_list_rv).adapter)

        tap(view<RecyclerView>(R.id.video_list_rv).row(1)!!)
        assertClipOpened(clip("summer-live"))
        back()
        // Returning from the clip shows the same results again rather than an empty list.
        waitUntil("the same results") { view<RecyclerView>(R.id.video_list_rv).titles() == live }
        assertEquals(1, destinationListeners(VideoListFragmentBase::class.java))
        back()
        back()

        openVideoList(R.id.button_kitchen_sound)
        // Searching while no view holds focus: there is no keyboard to hide.
        shadowOf(activity).setCurrentFocus(null)
        view<EditText>(R.id.search_field).setText("risotto")
        tap(R.id.search_button)
        waitUntil("the kitchen results") { view<RecyclerView>(R.id.video_list_rv).titles() == listOf("Risotto ai funghi") }

        // A placeholder bound into a holder that showed a video shows and opens nothing.
        val opened = mutableListOf<VideoList>()
        val risotto = VideoList("", "Risotto ai funghi", "", 7, "", "", clip("risotto-ai-funghi"), "Risotto ai funghi")
        // The callback records every opened item, so the test can check that none was opened.
        val rows = VideoListAdapter(1, "ks", listOf(risotto, EmptyVideoList)) { opened += it }
        // Creates one holder, which is bound twice below: first to a real item, then to
        // EmptyVideoList.
        val holder = rows.onCreateViewHolder(FrameLayout(activity), 0)
        rows.onBindViewHolder(holder, 0)
        rows.onBindViewHolder(holder, 1)
        // After the placeholder bind, a click must not reach the callback, and the artist text
        // left by the real item must be cleared.
        holder.showcase.performClick()
        assertEquals("", holder.showcaseArtist.text.toString())
        assertEquals(listOf<VideoList>(), opened)
    }

    @Test
    fun clipScreenPlaysTheClipAndGoesBackOnExitOrEnd() {
        launch()
        nowPlaying("song1") { enabled(R.id.button_videoclip) }
        tap(R.id.button_video)
        tap(R.id.button_videoclip)
        assertClipOpened(clip("first-light"))
        val player = view<PlayerView>(R.id.videoclip_player_view).player!!
        // The player must be loaded with the clip URL that was passed as the navigation argument.
        assertEquals(Uri.parse(clip("first-light")), player.currentMediaItem!!.playbackProperties!!.uri)
        tap(R.id.exo_fullscreen_exit)
        assertEquals(R.id.videoStreamingFragment, destination)

        tap(R.id.button_video)
        tap(R.id.button_videoclip)
        assertEquals(R.id.videoclipFragment, destination)
        (currentFragment as VideoclipFragmentBase).onPlaybackStateChanged(Player.STATE_ENDED)
        idle()
        assertEquals(R.id.videoStreamingFragment, destination)
    }

    @Test
    fun miniPlayerMinimisesRestoresAndReturnsToTheLiveScreen() {
        launch()
        nowPlaying("song1") { enabled(R.id.button_curiosity) }
        tap(R.id.button_curiosity)
        tap(R.id.button_lyrics)
        val mini = view<MorphLayout>(R.id.lyrics_morph_layout)
        // The binder gives the service's player, which is the one the live screen plays.
        val livePlayer = (service.onBind(Intent()) as VideoService.VideoServiceBinder).exoPlayerInstance
        waitUntil("the live player in the mini player") { mini.player === livePlayer }
        val video = mini.findViewById<PlayerView>(R.id.draggable_video_view)
        val fab = mini.findViewById<View>(R.id.draggable_fab)

        // tap() needs a shown control, and the controller's buttons are shown only while the
        // controller itself is.
        video.showController()
        tap(mini.findViewById<View>(R.id.exo_minimize))
        // Minimising hides the video and shows the floating button; tapping that button swaps them
        // back.
        assertEquals(View.VISIBLE, fab.visibility)
        assertNotEquals(View.VISIBLE, video.visibility)
        tap(fab)
        assertEquals(View.VISIBLE, video.visibility)
        assertNotEquals(View.VISIBLE, fab.visibility)

        video.showController()
        tap(mini.findViewById<View>(R.id.exo_fullscreen))
        assertEquals(R.id.videoStreamingFragment, destination)
    }

    @Test
    fun showcaseOnTvUsesTheTvToolbar() {
        // Robolectric now reports a television, so the app takes its TV path.
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        launch()
        // The label is read before leaving the live screen, for comparison with the TV title.
        val label = text(R.id.button_showcase)
        tap(R.id.button_video)
        tap(R.id.button_showcase)
        waitUntil("the showcase") { view<RecyclerView>(R.id.showcase_ks_rv).adapter != null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvToolbar).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar).visibility)
        assertEquals(label.uppercase(), activity.findViewById<TextView>(R.id.tv_title_text).text.toString())
    }

    @Test
    fun searchDialogHandsOnTheTrimmedQueryAndEmptyOnDismiss() {
        launch()
        val queries = mutableListOf<String>()
        // The callback records each query the dialog hands on.
        val dialog = SearchDialog { queries += it }.display(activity.supportFragmentManager)
        idle()
        val field = dialog.requireView().findViewById<EditText>(R.id.search_video)
        field.setText("  night songs ")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The query "  night songs " is trimmed to "night songs" before it is handed on.
        assertEquals(listOf("night songs"), queries)
        tap(dialog.requireView().findViewById<View>(R.id.close_button))
        assertEquals(listOf("night songs", ""), queries)

        // A rotation while the dialog is shown re-creates it.
        SearchDialog { queries += it }.display(activity.supportFragmentManager)
        idle()
        // recreate() destroys and rebuilds the activity, as a rotation does; the new instance
        // replaces activity for later calls.
        activity = controller!!.recreate().get()
        idle()
        // The rebuilt fragment manager restores the dialog under the first dialog's TAG.
        assertTrue(activity.supportFragmentManager.findFragmentByTag(dialog.TAG) is SearchDialog)
    }
}
