/*
 * Reuses the social pager screen and, after the base setup, insets the draggable video view inside
 * the morph layout.
 */
package re.touchwa.rdstv.social

import android.os.Bundle
import android.widget.RelativeLayout
import re.touchwa.rdstv.R
import re.touchwa.rdstv.utils.DraggableVideoView
import re.touchwa.rdstv.utils.MorphLayout
import re.touchwa.rdstv.utils.toDp

class SocialViewPagerFragment : SocialViewPagerFragmentBase() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Margins go left, top, right, bottom: 62, 12, 62 and 48 passed through toDp, so both
        // sides match and the bottom gap is largest.
        val params = (requireView()
            .findViewById<MorphLayout>(R.id.social_morph_layout)
            .findViewById<DraggableVideoView>(R.id.draggable_video_view)
            .layoutParams as RelativeLayout.LayoutParams).apply {
            setMargins(
                62.toDp(resources),
                12.toDp(resources),
                62.toDp(resources),
                48.toDp(resources)
            )
        }

        // Assigning layoutParams back makes the view request a new layout with the new margins.
        requireView()
            .findViewById<MorphLayout>(R.id.social_morph_layout)
            .findViewById<DraggableVideoView>(R.id.draggable_video_view)
            .layoutParams = params
    }
}
