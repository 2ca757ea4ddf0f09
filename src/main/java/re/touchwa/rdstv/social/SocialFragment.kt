/*
 * Shows one Instagram post passed in as an InstagramContents parcel. newInstance stores the parcel
 * in the fragment arguments under a private key, and onActivityCreated reads it back once the view
 * exists and fills the image, name, tag and caption views from it. If no parcel is found, the
 * views keep what the layout inflated.
 */
package re.touchwa.rdstv.social

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import coil.load
import com.google.gson.Gson
import kotlinx.android.synthetic.main.social_fragment.*
import kotlinx.android.synthetic.main.social_fragment.view.*
import re.touchwa.rdstv.R
import re.touchwa.rdstv.videostreaming.mediaOnAir.InstagramContents

class SocialFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.social_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Null when there are no arguments or nothing is stored under the key, for example a
        // fragment built without newInstance.
        val instagramContents = arguments?.getParcelable<InstagramContents>(INSTAGRAM_CONTENTS)

        if (instagramContents != null) {
            // A null, empty or whitespace-only path hides the image view instead of asking Coil to
            // load it.
            if (instagramContents.localImage.isNullOrBlank()) {
                requireView().social_image.isGone = true
            } else {
                requireView()
                    .social_image
                    .load(instagramContents.localImage)
            }

            requireView().social_instagram_tag.text = instagramContents.instagramName
            requireView().social_name.text = instagramContents.instagramName
            // The caption is parsed as a JSON string literal, so quotes are stripped and escapes
            // such as \n become real characters.
            requireView().social_info.text =
                Gson().fromJson(instagramContents.caption, String::class.java)
        }

    }

    companion object {
        private const val INSTAGRAM_CONTENTS = "instagram_contents"

        /**
         * Keeping the post in the arguments bundle lets it survive the fragment being recreated.
         */
        fun newInstance(instagramContents: InstagramContents): SocialFragment {
            val fragment = SocialFragment()
            val args = Bundle()
            args.putParcelable(INSTAGRAM_CONTENTS, instagramContents)
            fragment.arguments = args
            return fragment
        }
    }

}
