/*
 * Renders a list of Player entries, giving every row the same player-item layout and a holder that
 * writes only the player's name into the row's text view.
 */
package fr.dalbetia.mukizblindtest.ui.waitingroom

import android.view.View
import android.widget.TextView

import fr.dalbetia.mukizblindtest.GenericAdapter
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Player

class PlayerAdapter : GenericAdapter<Player>() {

    override fun getLayoutId(position: Int, obj: Player): Int = R.layout.item_player

    override fun getViewHolder(view: View) = ViewHolder(view)

    class ViewHolder(itemView: View) : GenericAdapter.Binder<Player>(itemView) {
        override fun bind(data: Player, position: Int) {
            // The name view is looked up again on every bind rather than kept in the holder.
            itemView.findViewById<TextView>(R.id.tv_item_player_name).text = data.name
        }
    }

    override fun updateItemsWithDiff(items: List<Player>) {
        TODO("not implemented")
    }
}
