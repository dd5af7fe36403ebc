/*
 * Binds history tracks into rows with title, artist and album cover, in one of two modes. While a
 * game runs, rows show the score when it is positive and a bug button that reports "artist -
 * title"; once finished, they show an open icon instead. The mode flag and bug listener are copied
 * into each view holder when it is made, so both setters must run before rows are created.
 */
package fr.dalbetia.mukizblindtest.ui.game.historic

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil

import com.squareup.picasso.Picasso

import fr.dalbetia.mukizblindtest.GenericAdapter
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Track
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.ui.RoundedImageView

class HistoricTrackAdapter : GenericAdapter<Track>() {

    private var isGameFinished = false
    private var onBugClickListener : (String) -> Unit = {}

    fun setGameFinished() {
        isGameFinished = true
    }

    fun setOnBugClickListener(onBugClickListener: (String) -> Unit) {
        this.onBugClickListener = onBugClickListener
    }

    override fun getLayoutId(position: Int, obj: Track): Int {
        return R.layout.item_historic_track
    }

    /**
     * Hands over the current flag and listener; changing either later leaves holders that already
     * exist untouched.
     */
    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view, onBugClickListener, isGameFinished)
    }

    class ViewHolder(itemView: View, private val onBugClickListener: (String) -> Unit, private val isGameFinished: Boolean) :
        Binder<Track>(itemView) {

        override fun bind(data: Track, position: Int) {
            with(itemView) {
                findViewById<TextView>(R.id.tv_item_historic_track_title).text = data.title
                findViewById<TextView>(R.id.tv_item_historic_track_artist).text = data.artist

                if (isGameFinished) {
                    findViewById<ImageView>(R.id.iv_item_historic_track_open).show()
                    findViewById<TextView>(R.id.tv_item_historic_track_score).hide()
                    findViewById<ImageButton>(R.id.ib_item_historic_track_bug).hide()
                } else {
                    findViewById<ImageView>(R.id.iv_item_historic_track_open).hide()
                    // A score of zero or below hides the text, e.g. 0 shows nothing while 3 shows
                    // the points string filled with "3".
                    if (data.userScore > 0) {
                        findViewById<TextView>(R.id.tv_item_historic_track_score).show()
                        findViewById<TextView>(R.id.tv_item_historic_track_score).text =
                            context.getString(R.string.game_historic_points, data.userScore.toString())
                    } else {
                        findViewById<TextView>(R.id.tv_item_historic_track_score).hide()
                    }
                    findViewById<ImageButton>(R.id.ib_item_historic_track_bug).show()
                    // The listener is reset on every bind, so a recycled row reports the track it
                    // now shows.
                    findViewById<ImageButton>(R.id.ib_item_historic_track_bug)
                        .setOnClickListener {
                            onBugClickListener("${data.artist} - ${data.title}")
                        }
                }

                Picasso.get().load(data.albumCoverUrl)
                    .into(findViewById<RoundedImageView>(R.id.iv_item_historic_track))
            }

        }
    }

    override fun updateItemsWithDiff(items: List<Track>) {
        // The diff must run before listItems is cleared, since HistoricDiffUtil reads that same
        // list object; e.g. old [A,B] and new [C,A,B] dispatch one insert at position 0.
        val result = DiffUtil.calculateDiff(HistoricDiffUtil(listItems, items))
        listItems.clear()
        listItems.addAll(items)
        result.dispatchUpdatesTo(this)
    }
}
