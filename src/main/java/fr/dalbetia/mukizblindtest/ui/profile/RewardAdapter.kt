/*
 * Renders rewards as rows of one layout for the generic adapter. Each bind writes the rank out of
 * total players, loads the playlist image and formats the score. For TOTAL and TOP rewards it also
 * writes the playlist name and the week and week-based year of the reward date.
 */
package fr.dalbetia.mukizblindtest.ui.profile

import android.view.View
import android.widget.TextView
import com.squareup.picasso.Picasso
import fr.dalbetia.mukizblindtest.GenericAdapter
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.PlayerRankType
import fr.dalbetia.mukizblindtest.domain.model.Reward
import fr.dalbetia.mukizblindtest.ui.RoundedImageView
import java.text.SimpleDateFormat
import java.util.Locale

class RewardAdapter : GenericAdapter<Reward>() {

    /**
     * Position and item are ignored, so every row shares one view type.
     */
    override fun getLayoutId(position: Int, obj: Reward): Int {
        return R.layout.item_reward
    }

    override fun getViewHolder(view: View): Binder<Reward> {
        return ViewHolder(
            view
        )
    }

    override fun updateItemsWithDiff(items: List<Reward>) {
        TODO("not implemented")
    }

    /**
     * Views are looked up by id on every bind rather than cached in the holder.
     */
    class ViewHolder(itemView: View) : Binder<Reward>(itemView) {

        override fun bind(data: Reward, position: Int) {
            with(itemView) {

                // A reward with rank 3 among 120 players shows as "#3/120".
                findViewById<TextView>(R.id.tv_item_reward_position).text = "#${data.rank}/${data.totalPlayers}"

                // Picasso loads asynchronously, and targeting the same view again replaces any
                // pending load for a recycled row.
                Picasso.get().load(data.playlistImageUrl).into(findViewById<RoundedImageView>(R.id.iv_item_reward_playlist))

                // The score is passed as text into the common_points format string.
                findViewById<TextView>(R.id.tv_item_reward_score).text =
                    context.getString(R.string.common_points, data.score.toString())

                when (data.type) {

                    PlayerRankType.TOTAL -> {
                        findViewById<TextView>(R.id.tv_item_reward_playlist).text = data.playlistName
                        // "w" is the week of the year under the default locale's week rules.
                        // "YYYY" is the week-based year, so late December in week 1 shows the
                        // next year.
                        val formatter = SimpleDateFormat("w YYYY", Locale.getDefault())
                        findViewById<TextView>(R.id.tv_item_reward_date).text =
                            context.getString(R.string.reward_weekly, formatter.format(data.date))
                    }

                    // Renders exactly like TOTAL, with the same week-based date format.
                    PlayerRankType.TOP -> {
                        findViewById<TextView>(R.id.tv_item_reward_playlist).text = data.playlistName
                        val formatter = SimpleDateFormat("w YYYY", Locale.getDefault())
                        findViewById<TextView>(R.id.tv_item_reward_date).text =
                            context.getString(R.string.reward_weekly, formatter.format(data.date))
                    }

                    else -> {
                        // other rank types leave playlist and date untouched
                    }
                }
            }
        }
    }
}
