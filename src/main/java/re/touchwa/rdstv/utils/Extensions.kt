/*
 * Extension helpers for activities, fragments and the player. They cover immersive full screen,
 * service binding, live playback, pixel conversion, date reformatting and keyboard hiding.
 */
package re.touchwa.rdstv.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.ExoPlayer
import java.text.SimpleDateFormat
import java.util.Locale
import re.touchwa.rdstv.service.VideoService

fun Activity.hideSystemUI() {
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            // Sticky immersive mode lets a swipe reveal the system bars briefly, after which they
            // hide again.
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

fun Activity.showSystemUI() {
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}

fun Fragment.connectToVideoService(connection: ServiceConnection) {
    // BIND_AUTO_CREATE starts the service if it is not already running. The fragment must be
    // attached, because requireActivity throws otherwise.
    requireActivity().bindService(
        Intent(requireActivity(), VideoService::class.java),
        connection,
        Context.BIND_AUTO_CREATE
    )
}

fun ExoPlayer.playLiveEdge() {
    // Seeking to the default position before playing puts a live stream at its live edge instead
    // of resuming at the old position.
    this.seekToDefaultPosition()
    this.play()
}

/**
 * Multiplies by display density and adds 0.5 so the truncation rounds. For example, 10 at density
 * 2.75 gives 27.5 + 0.5 = 28.
 */
fun Int.toDp(resources: Resources) =
    (this * resources.displayMetrics.density + 0.5f).toInt()

fun simpleDateFormat(date: String): String {
    val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault())
    val newSdf = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())

    // Input must match the first pattern or parse throws. Month names in the output follow the
    // default locale.
    return newSdf.format(sdf.parse(date))
}

fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it. With no
    //focused view there is no keyboard to hide.
    val view = currentFocus ?: return
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
