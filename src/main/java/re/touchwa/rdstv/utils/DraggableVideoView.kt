/*
 * A player view that the user can drag around the screen, with a height capped at a 16:9 share of
 * its width. It handles its own touches. A press records the offset between the finger and the
 * view's corner. Each move repositions the view within the display bounds. A release counts as a
 * click only when no move came between it and the press.
 */
package re.touchwa.rdstv.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.google.android.exoplayer2.ui.PlayerView

class DraggableVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : PlayerView(context, attrs, defStyle), View.OnTouchListener {

    /**
     * Offset from the finger's raw screen position to the view's corner. It is set on press and
     * added on each move, so the view keeps the same grip point under the finger.
     */
    private var dX = 0F
    private var dY = 0F

    private var lastAction: Int? = null

    init {
        this.setOnTouchListener(this)
    }

    @SuppressLint("ClickableViewAccessibility", "MissingPerformClick")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dX = view.x - event.rawX
                dY = view.y - event.rawY
                lastAction = event.action
            }
            MotionEvent.ACTION_MOVE -> {
                val newX = event.rawX + dX
                val newY = event.rawY + dY

                if ((newX == view.x) && (newY == view.y)) {
                    return true
                } else {
                    val metrics = DisplayMetrics()

                    val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
                    wm?.defaultDisplay?.getMetrics(metrics)

                    // Horizontally the view may slide up to half its width past either edge, but
                    // vertically it must stay fully on screen. Each axis is checked on its own, so
                    // a move that is out of range on one axis still applies on the other.
                    if (newX in (0 - (view.width / 2)).toFloat()..
                        (metrics.widthPixels - view.width / 2).toFloat())
                        view.animate().x(newX)
                    if (newY in 0f..(metrics.heightPixels - view.height).toFloat())
                        view.animate().y(newY)

                    // A zero duration makes the queued x and y moves land at once, so the view
                    // tracks the finger.
                    view.animate().setDuration(0).start()
                    lastAction = event.action

                }
            }
            MotionEvent.ACTION_UP -> {
                // A press followed directly by a release, with no move in between, is treated as a
                // tap.
                if (lastAction == MotionEvent.ACTION_DOWN)
                    view.performClick()
                lastAction = event.action
            }
            else -> {
                // Any other action, such as cancel, is reported as unhandled.
                return false
            }
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Integer division truncates before the multiply. A width of 1000 gives 1000 / 16 = 62,
        // and 62 × 9 = 558 rather than 562. AT_MOST lets the player pick a smaller height.
        val height = width / 16 * 9
        val newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, newHeightSpec)
    }
}
