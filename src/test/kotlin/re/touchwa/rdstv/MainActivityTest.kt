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
        assertSame(service.onBind(android.content.Intent()).let { (it as re.touchwa.rdstv.service.VideoService.VideoServiceBinder).exoPlayerInstance },
            view<PlayerView>(R.id.video_view).player)
    }
}
