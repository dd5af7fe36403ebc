/*
 * Renders one leaderboard row for each PlayerRank in a GenericAdapter list, using the same item
 * layout for every position and a ViewHolder to fill it. The ViewHolder's bind picks the rank
 * marker from the row's position, highlights the row that belongs to the current user, and writes
 * the capitalized name and the formatted points. For total rankings it also fills in the number of
 * games played.
 */
package fr.dalbetia.mukizblindtest.ui.rank

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import fr.dalbetia.mukizblindtest.GenericAdapter
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.PlayerRank
import fr.dalbetia.mukizblindtest.domain.model.PlayerRankType
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.thousandSeparator

class PlayerRankAdapter : GenericAdapter<PlayerRank>() {

    override fun getLayoutId(position: Int, obj: PlayerRank): Int = R.layout.item_player_rank

    override fun getViewHolder(view: View): GenericAdapter.Binder<PlayerRank> = ViewHolder(view)

    override fun updateItemsWithDiff(items: List<PlayerRank>) {
        TODO("not implemented")
    }

    class ViewHolder(itemView: View) : GenericAdapter.Binder<PlayerRank>(itemView) {

        override fun bind(data: PlayerRank, position: Int) {
            val layoutParams = itemView.layoutParams

            // The first three positions show a medal image and hide the text rank. From position 3
            // on, the image is hidden and the text shows a 1-based rank, so position 3 reads "#4".
            // Each branch sets both views because ViewHolders are reused, so a recycled medal row
            // must not keep its image.
            when (position) {
                0 -> {
                    itemView.findViewById<ImageView>(R.id.iv_item_waiting_room_rank).show()
                    itemView.findViewById<TextView>(R.id.tv_item_waiting_room_rank).hide()
                    itemView.findViewById<ImageView>(R.id.iv_item_waiting_room_rank).setImageResource(R.drawable.ic_medal_one)
                }
                1 -> {
                    itemView.findViewById<ImageView>(R.id.iv_item_waiting_room_rank).show()
                    itemView.findViewById<TextView>(R.id.tv_item_waiting_room_rank).hide()
                    itemView.findViewById<ImageView>(R.id.iv_item_waiting_room_rank).setImageResource(R.drawable.ic_medal_two)
                }
                2 -> {
                    itemView.findViewById<ImageView>(R.id.iv_item_waiting_room_rank).show()
                    itemView.findViewById<TextView>(R.id.tv_item_waiting_room_rank).hide()
                    itemView.findViewById<ImageView>(R.id.iv_item_waiting_room_rank).setImageResource(R.drawable.ic_medal_three)
                }
                else -> {
                    itemView.findViewById<ImageView>(R.id.iv_item_waiting_room_rank).hide()
                    itemView.findViewById<TextView>(R.id.tv_item_waiting_room_rank).show()
                    itemView.findViewById<TextView>(R.id.tv_item_waiting_room_rank).text = "#${position + 1}"
                }
            }

            itemView.layoutParams = layoutParams

            itemView.apply {
                // Non-user rows have their background set back to null so that a recycled view
                // that was highlighted as the user's row does not keep the colour.
                if (data.isUser) {
                    findViewById<View>(R.id.cl_item_player_rank).setBackgroundColor(ContextCompat.getColor(context, R.color.gameRankUser))
                } else {
                    findViewById<View>(R.id.cl_item_player_rank).background = null
                }
                findViewById<TextView>(R.id.tv_item_waiting_room_rank_name).text = data.userName.capitalize()
                // The points value is passed through thousandSeparator and then gets a " pts"
                // suffix.
                findViewById<TextView>(R.id.tv_item_waiting_room_points).text = "${data.points.thousandSeparator()} pts"
            }
            // Only TOTAL rankings show the games-played line, built from the rank_game_played
            // string with the count passed as text.
            if (data.rankType == PlayerRankType.TOTAL) {
                itemView.findViewById<TextView>(R.id.tv_item_waiting_room_played).text =
                    itemView.context.getString(R.string.rank_game_played, data.gamePlayed.toString())
            } else {
                itemView.findViewById<TextView>(R.id.tv_item_waiting_room_played).hide()
            }
        }
    }
}
