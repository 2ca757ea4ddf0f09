/*
 * Launches the app, checks that it opens on the live streaming screen, waits until the video view
 * has a player, and checks that this is the same player instance the test inherits.
 */
package re.touchwa.rdstv

import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class MainActivityTest : AppTest() {

    @Test
    fun startsOnTheLiveScreenWithTheServicePlayer() {
        launch()
        assertEquals(R.id.videoStreamingFragment, navController.currentDestination?.id)
        waitUntil("the live player") { view<PlayerView>(R.id.video_view).player != null }
        assertSame(player, view<PlayerView>(R.id.video_view).player)
    }
}
