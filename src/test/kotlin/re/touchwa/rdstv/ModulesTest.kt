/*
 * Calls the network API and the preferences store directly, with no screen, and checks how server
 * answers become app models. Each suspending call runs inside runBlocking, so every assertion sees
 * a finished result. The forecast check also builds JSON by hand and feeds it to the deserializer
 * with seven days and then with six.
 */
package re.touchwa.rdstv

import com.google.gson.GsonBuilder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import re.touchwa.rdstv.meteo.model.GetMeteoByCityResponseDeserializer
import re.touchwa.rdstv.meteo.model.GetMeteoRequestResponse
import re.touchwa.rdstv.modules.NetworkModule
import re.touchwa.rdstv.modules.PreferencesModule
import re.touchwa.rdstv.videostreaming.mediaOnAir.ContentType
import re.touchwa.rdstv.videostreaming.mediaOnAir.EmptyMediaOnAirResponse

class ModulesTest : AppTest() {

    private val api get() = NetworkModule.retrofitService

    /**
     * Blocks on the suspending call for the path hbbtv/payloads/<id>.json, so payload("spot1")
     * asks for hbbtv/payloads/spot1.json.
     */
    private fun payload(id: String) = runBlocking { api.getMediaOnAir("hbbtv/payloads/$id.json") }

    @Test
    fun actionAndMalformedPayloadsGiveTheEmptyResponse() {
        // assertSame is used here: an action payload and an unparsable one must both give the
        // single EmptyMediaOnAirResponse instance.
        assertSame(EmptyMediaOnAirResponse, payload("action1"))
        assertSame(EmptyMediaOnAirResponse, payload("malformed"))
    }

    @Test
    fun explicitNullsGiveEmptyTextsAndMinusOne() {
        val spot = payload("spot1")
        assertEquals(ContentType.SPOT, spot.type)
        assertEquals("Advert", spot.songInfo.title)
        // A song id with no value must come out as -1, and the text fields checked below as ""
        // rather than null.
        assertEquals(-1, spot.songInfo.songID)
        assertEquals("", spot.artistInfo.name)
        assertEquals("", spot.songInfo.videoclip)
        assertEquals("", spot.songInfo.lyrics)
    }

    @Test
    fun lyricsComeFromTheFirstLyricAndInstagramItemsFromHbbtv() {
        val song = payload("song1")
        assertEquals(ContentType.SONG, song.type)
        assertEquals("Line one of the song\nLine two", song.songInfo.lyrics)
        // Twelve items reach the model, while the social screen shows at most ten of them.
        assertEquals(12, song.artistInfo.instagramContents.size)
        assertEquals("", payload("song2").songInfo.lyrics)
    }

    @Test
    fun typeIsMatchedCaseSensitively() {
        assertEquals(ContentType.NONE, payload("song_capitalised").type)
    }

    @Test
    fun meteoNeedsAllSevenDaysAndReadsTheLocationInsideData() {
        val meteo = runBlocking { api.getMeteoByCity("Torino") }
        assertEquals(7, meteo.data.size)
        assertEquals("Torino", meteo.meteoLocation)
        val gson = GsonBuilder()
            .registerTypeAdapter(GetMeteoRequestResponse::class.java, GetMeteoByCityResponseDeserializer())
            .create()
        fun forecast(days: Int) = runCatching {
            // For days = 2 this builds "1":{},"2":{}, so the object reads
            // {"1":{},"2":{},"meteo_location":"Pavia"} and the location sits inside data.
            val data = (1..days).joinToString("") { "\"$it\":{}," }
            val json = """{"status":200,"message":"ok","extime":0.1,"data":{$data"meteo_location":"Pavia"}}"""
            gson.fromJson(json, GetMeteoRequestResponse::class.java)
        }
        assertEquals(7, forecast(7).getOrThrow().data.size)
        // With six days the deserializer must throw, and runCatching turns that exception into a
        // failure.
        assertTrue(forecast(6).isFailure)
    }

    @Test
    fun showcaseWithNoPostsGivesAnEmptyList() {
        val showcase = runBlocking { api.getShowcase("hbbtv-video/getKitchen?limit=0") }
        assertEquals(200, showcase.status)
        assertTrue(showcase.showcaseKS.isEmpty())
    }

    @Test
    fun sessionUuidStaysTheSameAcrossReadsAndInstances() {
        // The value is read through two Context objects to show that getInstance gives the same
        // stored UUID for both.
        val first = runBlocking { PreferencesModule.getInstance(app).sessionUUID.first() }
        val second = runBlocking { PreferencesModule.getInstance(app.applicationContext).sessionUUID.first() }
        assertEquals(first, second)
        // A UUID in text form is 36 characters: 32 hex digits and four hyphens.
        assertEquals(36, first.length)
    }

    @Test
    fun aChosenCityIsKept() {
        val preferences = PreferencesModule.getInstance(app)
        // The arguments are the name, the news flag and the meteo flag, in that order, as the
        // asserts below confirm.
        runBlocking { preferences.selectCity("Ancona", false, true) }
        val city = runBlocking { preferences.citySelected.first() }
        assertEquals("Ancona", city.name)
        assertEquals(false, city.hasNews)
        assertEquals(true, city.hasMeteo)
    }
}
