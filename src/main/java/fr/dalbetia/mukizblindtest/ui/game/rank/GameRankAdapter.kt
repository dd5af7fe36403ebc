/*
 * Shows one row per ranked player. GenericAdapter holds the list and creates ViewHolder instances
 * for the single row layout. updateItemsWithDiff swaps in a new list and sends only the row
 * changes found by the diff. Each bind highlights the user's own row and shows or hides two icons.
 */
package fr.dalbetia.mukizblindtest.ui.game.rank

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import fr.dalbetia.mukizblindtest.GenericAdapter
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.thousandSeparator

class GameRankAdapter : GenericAdapter<Player>() {
    override fun getLayoutId(position: Int, obj: Player): Int {
        return R.layout.item_game_rank
    }

    override fun getViewHolder(view: View): GameRankAdapter.ViewHolder {
        return ViewHolder(view)
    }

    // Updates the list with DiffUtil
    override fun updateItemsWithDiff(items: List<Player>) {
        // DiffUtil.calculateDiff runs synchronously, so the old list is compared with the new one
        // before listItems is cleared below.
        val diffCallback = PlayerDiffUtil(listItems, items)
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        // Apply the changes to the adapter's list
        listItems.clear()
        listItems.addAll(items)

        // Dispatched only after listItems holds the new items, so the rows the adapter is told to
        // rebind read the new data.
        diffResult.dispatchUpdatesTo(this)
    }

    class ViewHolder(itemView: View) : GenericAdapter.Binder<Player>(itemView) {
        override fun bind(data: Player, position: Int) {
            // Rows are recycled, so both branches set the background; otherwise a highlighted user
            // row reused for another player would keep its color.
            if (data.isUser) {
                itemView.findViewById<ConstraintLayout>(R.id.cl_item_final_rank).setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.gameRankUser
                    )
                )
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.cl_item_final_rank).background = null
            }

            val positionView = itemView.findViewById<TextView>(R.id.tv_item_final_rank_position)
            // A rank of 3 is shown as "#3".
            positionView.text = "#${data.rank}"

            val playerView = itemView.findViewById<TextView>(R.id.tv_item_rank_player)
            playerView.text = data.name

            val scoreView = itemView.findViewById<TextView>(R.id.tv_item_rank_player_score)
            scoreView.text = data.points.thousandSeparator()

            // Each icon is shown or hidden on every bind for the same recycling reason, driven by
            // the player's artist and title flags.
            if (data.artist) itemView.findViewById<ImageView>(R.id.iv_item_game_rank_artist).show()
            else itemView.findViewById<ImageView>(R.id.iv_item_game_rank_artist).hide()

            if (data.title) itemView.findViewById<ImageView>(R.id.iv_item_game_rank_title).show()
            else itemView.findViewById<ImageView>(R.id.iv_item_game_rank_title).hide()
        }
    }
}
