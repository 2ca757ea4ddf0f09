/*
 * Binds each showcase item's image, label and date into a row and forwards row clicks to
 * clickListener. On Android TV it also handles focus and D-pad keys: focusing a row turns its
 * image border white, losing focus makes it transparent, and left or right presses on the first or
 * last item are consumed. The focus listener needs a Context to resolve colors. It reads the one
 * stored during onCreateViewHolder, and RecyclerView creates a holder before binding it.
 */
package re.touchwa.rdstv.showcaseKS

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.load

import re.touchwa.rdstv.R
import re.touchwa.rdstv.utils.PlatformTools
import re.touchwa.rdstv.utils.simpleDateFormat

import timber.log.Timber

/**
 * Binds showcase items. Android TV turns on focus highlighting and D-pad edge handling, and
 * type picks which text fields are shown.
 */
class ShowcaseKSAdapter(
    private val platformType: Int,
    private val type: String,
    private val showcaseKSList: List<ShowcaseKS>,
    private val clickListener: (ShowcaseKS) -> Unit
) : RecyclerView.Adapter<ShowcaseKSAdapter.ShowcaseKSViewHolder>() {

    /**
     * Set from the parent each time a holder is created. Only the focus listener reads it, and
     * that listener can run only after a bind, so the value is already set.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowcaseKSViewHolder {
        context = parent.context
        return ShowcaseKSViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_showcase_ks,
                parent,
                false
            )
        )
    }

    /**
     * Coil's load extension fetches imgSrc into the image view. The label goes into the title
     * view, and the "top_chart" branch below replaces it with the item's title.
     */
    override fun onBindViewHolder(holder: ShowcaseKSViewHolder, position: Int) {
        holder.showcaseImage.load(showcaseKSList[position].imgSrc)
        holder.showcaseArtist.text = showcaseKSList[position].label
        // "showcase" and "top_chart" show the date, "ks" hides it, and any other string matches no
        // branch. In that last case the date view keeps whatever visibility the recycled row had.
        when (type) {
            "showcase" -> {
                holder.showcaseDate.visibility = View.VISIBLE
                holder.showcaseDate.text = simpleDateFormat(showcaseKSList[position].publishDate)
                if(platformType == PlatformTools.PLATFORM_TYPE_ANDROID_TV) {
                    setWrapTextTitleViewHeight(holder)
                }
            }
            "ks" -> {
                holder.showcaseDate.visibility = View.GONE
            }
            "top_chart" -> {
                holder.showcaseArtist.text = showcaseKSList[position].title
                holder.showcaseDate.visibility = View.VISIBLE
                holder.showcaseDate.text = simpleDateFormat(showcaseKSList[position].publishDate)
                if(platformType == PlatformTools.PLATFORM_TYPE_ANDROID_TV) {
                    setWrapTextTitleViewHeight(holder)
                }
            }
        }
        // This runs for every type, so the date text is filled in even for "ks", where the view is
        // hidden.
        holder.showcaseDate.text = simpleDateFormat(showcaseKSList[position].publishDate)
        // The lambda captures the position from this bind, so a click delivers the item that was
        // at that index when the row was bound.
        holder.showcase.setOnClickListener {
            clickListener(showcaseKSList[position])
        }

        if(platformType == PlatformTools.PLATFORM_TYPE_ANDROID_TV) {
            // Each bind replaces the previous listener, so a recycled holder does not keep the
            // listener from an earlier item.
            holder.showcase.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    Timber.d("item_showcase_ks GAIN FOCUS")
                    // The border is looked up inside the row on every focus change. The null check
                    // skips rows whose layout has no view with that id.
                    var showcaseImageBorder =
                        holder.showcase?.findViewById<LinearLayout>(R.id.showcase_ks_image_border)
                    if (showcaseImageBorder != null) {
                        showcaseImageBorder.setBackgroundColor(context.getColor(R.color.white))
                    }

                } else {
                    Timber.d("item_showcase_ks LOST FOCUS")
                    var showcaseImageBorder =
                        holder.showcase?.findViewById<LinearLayout>(R.id.showcase_ks_image_border)
                    if (showcaseImageBorder != null) {
                        showcaseImageBorder.setBackgroundColor(context.getColor(android.R.color.transparent))
                    }
                }
            }

            // The position at bind time is used to decide whether the item is at either end of the
            // list.
            // Consume D-pad presses that would move focus past either end of the list
            holder.showcase.setOnKeyListener(object : View.OnKeyListener {
                // Returning true consumes the key and stops focus from moving. Returning false
                // lets the default focus search run. With 5 items, RIGHT at position 4 gives 4 + 1
                // = 5 >= 5, so the press is consumed. At position 3 it gives 4 < 5, so focus
                // moves.
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                    // Only key-down is checked, so key-up events and all other keys fall through
                    // and return false.
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                Timber.d("item_video_list LEFT")
                                Timber.d(">>${position - 1}")
                                if (position - 1 < 0) {
                                    return true
                                }
                            }
                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                Timber.d("item_video_list RIGHT")
                                Timber.d(">>${position + 1}")
                                if (position + 1 >= itemCount) {
                                    return true
                                }

                            }
                        }
                    }

                    return false
                }
            })
        }
    }


    override fun getItemCount() = showcaseKSList.size

    /**
     * The title's height becomes WRAP_CONTENT so it grows to fit its text. The params object is
     * changed in place and then assigned back, which makes the view request a new layout.
     */
    private fun setWrapTextTitleViewHeight(holder: ShowcaseKSViewHolder) {

            val params = holder.showcaseArtist.layoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            holder.showcaseArtist.setLayoutParams(params)

    }

    /**
     * The four child views are found once per inflated row, so binding reuses them instead of
     * searching the view tree again.
     */
    class ShowcaseKSViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var showcaseImage: ImageView = itemView.findViewById(R.id.showcase_ks_image)
        var showcaseArtist: TextView = itemView.findViewById(R.id.showcase_ks_title)
        var showcaseDate: TextView = itemView.findViewById(R.id.showcase_ks_date)
        var showcase: LinearLayout = itemView.findViewById(R.id.showcase)
    }
}
