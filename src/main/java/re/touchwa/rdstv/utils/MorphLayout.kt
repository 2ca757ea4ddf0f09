/*
 * A layout that inflates a video player and a floating action button into itself, then morphs
 * between them with a container transform. The minimize button collapses the player into the
 * button, and tapping the button expands it back. Both directions take the same steps and differ
 * only in which view is the start, the end and the target. The player property reads and writes
 * the inner video view's player, so callers can attach playback without reaching into the layout.
 */
package re.touchwa.rdstv.utils

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.transition.TransitionManager
import com.google.android.exoplayer2.Player
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.transition.MaterialContainerTransform
import re.touchwa.rdstv.R

class MorphLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
  ) : RelativeLayout(context, attrs, defStyle) {

    init {
        // Inflation must come before the lookups below, because the click listeners need the child
        // views to exist.
        inflate(context, R.layout.morph_layout, this)

        findViewById<ImageButton>(R.id.exo_minimize).setOnClickListener {
            collapseVideo()
        }
        findViewById<FloatingActionButton>(R.id.draggable_fab).setOnClickListener {
            expandVideo()
        }
    }

    private fun collapseVideo() {
        val transform = MaterialContainerTransform()
        transform.startView = findViewById<DraggableVideoView>(R.id.draggable_video_view)
        transform.endView = findViewById<FloatingActionButton>(R.id.draggable_fab)

        // A transparent scrim keeps the content behind visible during the morph.
        transform.scrimColor = Color.TRANSPARENT

        // Add all to be animated elements:
        transform.addTarget(findViewById<FloatingActionButton>(R.id.draggable_fab))

        // The delayed transition must begin before the visibility changes, so it can capture the
        // before and after states and animate between them.
        TransitionManager.beginDelayedTransition(findViewById<RelativeLayout>(R.id.container_transform_layout), transform)

        findViewById<FloatingActionButton>(R.id.draggable_fab).visibility = VISIBLE
        // INVISIBLE rather than GONE keeps the hidden view's layout space, so the layout does not
        // reflow.
        findViewById<DraggableVideoView>(R.id.draggable_video_view).visibility = INVISIBLE
    }

    private fun expandVideo() {
        val transform = MaterialContainerTransform()
        transform.startView = findViewById<FloatingActionButton>(R.id.draggable_fab)
        transform.endView = findViewById<DraggableVideoView>(R.id.draggable_video_view)

        transform.scrimColor = Color.TRANSPARENT

        // Add all to be animated elements:
        transform.addTarget(findViewById<DraggableVideoView>(R.id.draggable_video_view))

        TransitionManager.beginDelayedTransition(findViewById<RelativeLayout>(R.id.container_transform_layout), transform)

        findViewById<DraggableVideoView>(R.id.draggable_video_view).visibility = VISIBLE
        findViewById<FloatingActionButton>(R.id.draggable_fab).visibility = INVISIBLE
    }

    /**
     * The video view is looked up on each access and never cached, so this property works only
     * after inflation.
     */
    var player: Player?
        get() = findViewById<DraggableVideoView>(R.id.draggable_video_view).player
        set(value) {
            findViewById<DraggableVideoView>(R.id.draggable_video_view).player = value
        }
}
