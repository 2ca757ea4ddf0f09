/*
 * Shows a list of VideoList rows in a RecyclerView and reports clicks to the supplied callback.
 * onCreateViewHolder inflates item_video_list and keeps the parent's context, which
 * onBindViewHolder and the focus listener later read. Each bind fills image, label and date
 * according to the type string, or blanks the row for the EmptyVideoList placeholder. When
 * platformType is Android TV, bind also adds a focus border and key handling that stops D-pad
 * focus at either end of the list.
 */
package re.touchwa.rdstv.videoList

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.clear
import coil.load
import re.touchwa.rdstv.R
import re.touchwa.rdstv.utils.PlatformTools
import re.touchwa.rdstv.utils.simpleDateFormat
import timber.log.Timber

class VideoListAdapter(
    private val platformType:Int,
    private val type:String,
    private val videoList: List<VideoList>,
    private val clickListener: (VideoList) -> Unit
) :
    RecyclerView.Adapter<VideoListAdapter.ShowcaseViewHolder>() {

    /**
     * Assigned in onCreateViewHolder, which runs before any holder it creates is bound, so reads
     * in onBindViewHolder find it set.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowcaseViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_video_list, parent, false)
        context = parent.context
        return ShowcaseViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: ShowcaseViewHolder, position: Int) {

        val videoList = videoList[position]
        // Items equal to EmptyVideoList get no image, text or click listener; a recycled holder is
        // cleared of its previous ones.
        if(videoList != EmptyVideoList) {
            // Coil loads the image asynchronously into the view; the else branch cancels such a
            // request for placeholder rows.
            holder.showcaseImage.load(videoList.imgSrc)

            holder.showcaseArtist.text = videoList.label
            // A type other than the three below matches no branch, so the date view keeps the text
            // and visibility left from its previous binding.
            when(type){
                "showcase" ->{
                    holder.showcaseDate.visibility = View.VISIBLE
                    holder.showcaseDate.text = simpleDateFormat(videoList.publishDate)
                }
                "ks"->{
                    // Android TV keeps the date's space with INVISIBLE so item heights stay
                    // aligned; other platforms drop it with GONE.
                    if(PlatformTools.checkPlatformType(context as Activity) == PlatformTools.PLATFORM_TYPE_ANDROID_TV) {
                        holder.showcaseDate.visibility = View.INVISIBLE
                    } else {
                        holder.showcaseDate.visibility = View.GONE
                    }
                }
                "top_chart"->{
                    // top_chart shows the title in place of the label set above.
                    holder.showcaseArtist.text = videoList.title
                    holder.showcaseDate.visibility = View.VISIBLE
                    holder.showcaseDate.text = simpleDateFormat(videoList.publishDate)
                }
            }

            // The listener captures this item, so a click reports the row's VideoList as it was at
            // bind time.
            holder.showcase.setOnClickListener {
                clickListener(videoList)
            }

        } else {
            // Clearing cancels any pending Coil request so a late image from a reused holder
            // cannot appear on the blank row.
            holder.showcaseImage.clear()
            holder.showcaseImage.setImageDrawable(null)
            holder.showcaseArtist.text = ""
            holder.showcaseDate.text = ""
            holder.showcase.setOnClickListener(null)
        }

        // Focus highlighting and edge key handling are attached only on Android TV.
        if(platformType == PlatformTools.PLATFORM_TYPE_ANDROID_TV){
            // Each bind assigns a new listener, replacing the one a recycled holder carried.
            holder.showcase.onFocusChangeListener = object:View.OnFocusChangeListener{
                override fun onFocusChange(v:View, hasFocus:Boolean) {
                    if (hasFocus)
                    {
                        Timber.d("item_video_list GAIN FOCUS")
                        // The border is looked up inside showcase; if showcase_ks_image_border is
                        // absent, the ?. calls skip the color change.
                        holder.showcase?.findViewById<LinearLayout>(R.id.showcase_ks_image_border)?.setBackgroundColor(context.getColor(R.color.white))
                    }
                    else
                    {
                        Timber.d("item_video_list LOST FOCUS")
                        holder.showcase?.findViewById<LinearLayout>(R.id.showcase_ks_image_border)?.setBackgroundColor(context.getColor(android.R.color.transparent))
                    }
                }
            }

            // Captured when bound; if items move without a rebind, the edge checks use the old
            // position.
            // Consume D-pad presses that would move focus past either end of the list
            holder.showcase.setOnKeyListener(object: View.OnKeyListener
            {
                override fun onKey(v:View?, keyCode:Int, event: KeyEvent):Boolean {
                    if (event.action == KeyEvent.ACTION_DOWN)
                    {
                        when (keyCode)
                        {
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                Timber.d("item_video_list LEFT")
                                Timber.d(">>"+(position-1))
                                // Returning true consumes the press so focus stays put; at
                                // position 0, 0 - 1 = -1 triggers this. Other positions fall
                                // through to return false.
                                if(position-1 < 0) return true
                            }

                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                Timber.d("item_video_list RIGHT")
                                Timber.d(">>"+(position+1))

                                // On the last item (position + 1 == itemCount) RIGHT is consumed;
                                // e.g. with 5 items, index 4 stops.
                                if(position+1 >= itemCount) return true
                            }

                            else -> return false
                        }
                    }
                    // Key-up events and presses not at an edge return false, leaving focus
                    // movement to the framework.
                    return false
                }
            })
        }

    }

    override fun getItemCount(): Int = videoList.size


    class ShowcaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * All four IDs must resolve in item_video_list.
         */
        var showcaseImage: ImageView = itemView.findViewById(R.id.showcase_ks_image)
        /**
         * Shows the label, or the title for top_chart.
         */
        var showcaseArtist: TextView = itemView.findViewById(R.id.showcase_ks_title)
        var showcaseDate: TextView = itemView.findViewById(R.id.showcase_ks_date)
        var showcase: LinearLayout = itemView.findViewById(R.id.showcase)
    }
}
