/*
 * Launches the app, then waits first for the player view to receive its player and then for that
 * player to hold a media item, so the dump and the image show a screen with the stream attached.
 * Native graphics mode and the fixed landscape size give draw a real layout to paint.
 */
package re.touchwa.rdstv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here (README): the stand-in API server, then MainActivity under Robolectric.
 * Prints what the screen shows and saves it as target/app-start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
class AppStart : AppTest() {

    @Test
    fun start() {
        println("API stand-in: ${server.baseUrl()}")
        launch()
        waitUntil("the live player") { view<PlayerView>(R.id.video_view).player != null }
        waitUntil("the stream") { player?.currentMediaItem != null }

        val root = activity.window.decorView
        printViews(root, "")
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/app-start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to ${png.absolutePath}")
    }

    private fun printViews(view: View, indent: String) {
        // isShown is false for any view with a hidden ancestor, so whole hidden subtrees are
        // skipped.
        if (!view.isShown) return
        // An id without a resource entry name makes getResourceEntryName throw; runCatching turns
        // that into null, printed as a dash like a view with no id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${id ?: "-"} ${view.javaClass.simpleName}$text${if (view.isEnabled) "" else " (disabled)"}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
