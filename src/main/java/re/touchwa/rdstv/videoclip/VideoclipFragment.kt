/*
 * Releases and drops the player once the fragment's view is destroyed.
 */
package re.touchwa.rdstv.videoclip

class VideoclipFragment : VideoclipFragmentBase() {
    override fun onDestroyView() {
        super.onDestroyView()

        this.exoPlayer?.release()
        this.exoPlayer = null
    }
}
