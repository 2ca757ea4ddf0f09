/*
 * Shows one news item: newInstance packs the item and the source logo's address into the
 * fragment's arguments, and once the view exists they are read back and bound to the layout's text
 * views and image. Keeping them in arguments lets the system restore them when it recreates the
 * fragment.
 */
package re.touchwa.rdstv.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import coil.load
import re.touchwa.rdstv.R
import re.touchwa.rdstv.news.model.News

/**
 * One page of the news pager in NewsViewPagerFragmentBase: the item's title, date and text and the
 * source's logo.
 */
class NewsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.news_fragment, container, false)
    }

    /**
     * Binding runs after the view has been created; without a News argument it returns at once and
     * the views keep their layout defaults.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val news = arguments?.getParcelable<News>(NEWS) ?: return
        val view = requireView()

        view.findViewById<TextView>(R.id.news_title).text = news.title
        view.findViewById<TextView>(R.id.news_date).text = news.createdAt
        view.findViewById<TextView>(R.id.news_content).text = news.content
        // The logo address is read from the arguments again and Coil fetches the image into the
        // view asynchronously.
        view.findViewById<ImageView>(R.id.news_source_image).load(arguments?.getString(SOURCE))
    }

    companion object {
        private const val NEWS = "news"
        private const val SOURCE = "source"

        fun newInstance(news: News, source: String): NewsFragment {
            val fragment = NewsFragment()
            val args = Bundle()
            args.putParcelable(NEWS, news)
            args.putString(SOURCE, source)
            fragment.arguments = args
            return fragment
        }
    }
}
