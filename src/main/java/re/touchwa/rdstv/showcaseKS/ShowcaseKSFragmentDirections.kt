/*
 * Builds navigation actions that leave the showcase screen. Each private data class pairs one
 * action id with a Bundle holding a single string argument. The companion factories return them
 * only as NavDirections, so callers cannot reach the concrete classes.
 */
package re.touchwa.rdstv.showcaseKS

import android.os.Bundle

import androidx.navigation.NavDirections

import re.touchwa.rdstv.R

/**
 * The private constructor leaves the companion factories as the only way to get these actions.
 */
class ShowcaseKSFragmentDirections private constructor() {
  private data class ActionShowcaseFragmentToVideoListFragment(
    val type: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_showcaseFragment_to_videoListFragment

    /**
     * A new Bundle is built on every call. The destination must read the argument under the key
     * "type".
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("type", this.type)
      return result
    }
  }

  private data class ActionShowcaseFragmentToVideoclipFragment(
    val videoclipUri: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_showcaseFragment_to_videoclipFragment

    /**
     * The destination must read the argument under the key "videoclipUri".
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("videoclipUri", this.videoclipUri)
      return result
    }
  }

  companion object {
    fun actionShowcaseFragmentToVideoListFragment(type: String): NavDirections =
        ActionShowcaseFragmentToVideoListFragment(type)

    fun actionShowcaseFragmentToVideoclipFragment(videoclipUri: String): NavDirections =
        ActionShowcaseFragmentToVideoclipFragment(videoclipUri)
  }
}
