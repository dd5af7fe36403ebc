/*
 * Shows each playlist trophy as a row in the item_trophy layout, with an icon and label chosen by
 * trophy type and a locked or unlocked look. The adapter gives every position the same layout and
 * wraps each row view in a ViewHolder. bind sets up every part of the row each time it runs.
 */
package fr.dalbetia.mukizblindtest.ui.creategame.trophy

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import fr.dalbetia.mukizblindtest.GenericAdapter
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.PlaylistTrophyItem
import fr.dalbetia.mukizblindtest.domain.model.TrophyType
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.ui.CoinsView

class TrophyAdapter : GenericAdapter<PlaylistTrophyItem>() {
    override fun getViewHolder(view: View): Binder<PlaylistTrophyItem> {
        return ViewHolder(view)
    }

    override fun updateItemsWithDiff(items: List<PlaylistTrophyItem>) {
        TODO("not implemented")
    }

    class ViewHolder(itemView: View) : Binder<PlaylistTrophyItem>(itemView) {
        /**
         * Both when blocks are expressions over TrophyType, so they must cover every enum value.
         * Adding a new type stops compiling until it has both an icon and a label.
         */
        override fun bind(data: PlaylistTrophyItem, position: Int) {
            itemView.findViewById<ImageView>(R.id.iv_item_trophy).setImageResource(
                when (data.type) {
                    TrophyType.BRONZE -> R.drawable.ic_trophy_bronze
                    TrophyType.GOLD -> R.drawable.ic_trophy_gold
                    TrophyType.PLATINUM -> R.drawable.ic_trophy_platinum
                    TrophyType.BEST_WEEKLY_SCORE -> R.drawable.ic_trophy_best_score
                    TrophyType.BEST_WEEKLY_TOTAL -> R.drawable.ic_trophy_best_total
                }
            )
            itemView.findViewById<TextView>(R.id.tv_item_trophy).setText(
                when (data.type) {
                    TrophyType.PLATINUM -> R.string.trophy_platinum
                    TrophyType.GOLD -> R.string.trophy_gold
                    TrophyType.BRONZE -> R.string.trophy_bronze
                    TrophyType.BEST_WEEKLY_SCORE -> R.string.trophy_best_score
                    TrophyType.BEST_WEEKLY_TOTAL -> R.string.trophy_best_total
                }
            )
            // Both branches set the alpha and visibility of the same four views, so a reused row
            // from an unlocked item still shows correctly for a locked one, and the reverse.
            // Unlocked rows are fully opaque and show the done mark. Locked rows are dimmed to 30%
            // and show the coin reward and progress text.
            if (data.unlocked) {
                itemView.findViewById<ImageView>(R.id.iv_item_trophy).alpha = 1.0f
                itemView.findViewById<ImageView>(R.id.iv_item_trophy_done).show()
                itemView.findViewById<CoinsView>(R.id.coins_item_trophy).hide()
                itemView.findViewById<TextView>(R.id.tv_item_trophy_progress).hide()
            } else {
                itemView.findViewById<ImageView>(R.id.iv_item_trophy).alpha = 0.3f
                itemView.findViewById<ImageView>(R.id.iv_item_trophy_done).hide()
                itemView.findViewById<CoinsView>(R.id.coins_item_trophy).show()
                itemView.findViewById<TextView>(R.id.tv_item_trophy_progress).show()
                itemView.findViewById<TextView>(R.id.tv_view_coins).text = data.coinsToWin.toString()
                // progress is shown exactly as given, with no formatting applied here.
                itemView.findViewById<TextView>(R.id.tv_item_trophy_progress).text = data.progress
            }
        }
    }

    /**
     * The layout does not depend on position or item, so all rows share one view type.
     */
    override fun getLayoutId(position: Int, obj: PlaylistTrophyItem): Int {
        return R.layout.item_trophy
    }
}
