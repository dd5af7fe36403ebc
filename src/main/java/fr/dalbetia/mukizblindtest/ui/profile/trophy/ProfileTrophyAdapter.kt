/*
 * Binds each Trophy to one row of the profile trophy list. Every position uses the same item
 * layout, and the ViewHolder fills three views from the Trophy: an icon picked by trophy type, the
 * playlist image loaded through Picasso, and the playlist name.
 */
package fr.dalbetia.mukizblindtest.ui.profile.trophy

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import fr.dalbetia.mukizblindtest.GenericAdapter
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Trophy
import fr.dalbetia.mukizblindtest.domain.model.TrophyType
import fr.dalbetia.mukizblindtest.ui.RoundedImageView

class ProfileTrophyAdapter : GenericAdapter<Trophy>() {
    /**
     * The layout depends on neither position nor trophy type.
     */
    override fun getLayoutId(position: Int, obj: Trophy): Int = R.layout.item_profile_trophy

    override fun getViewHolder(view: View): Binder<Trophy> = ViewHolder(view)
    override fun updateItemsWithDiff(items: List<Trophy>) {
        TODO("not implemented")
    }

    class ViewHolder(itemView: View) : Binder<Trophy>(itemView) {
        override fun bind(data: Trophy, position: Int) {
            itemView.findViewById<ImageView>(R.id.iv_item_profile_trophy).setImageResource(
                when (data.trophyType) {
                    TrophyType.BRONZE -> R.drawable.ic_trophy_bronze
                    TrophyType.GOLD -> R.drawable.ic_trophy_gold
                    TrophyType.PLATINUM -> R.drawable.ic_trophy_platinum
                    TrophyType.BEST_WEEKLY_SCORE -> R.drawable.ic_trophy_best_score
                    TrophyType.BEST_WEEKLY_TOTAL -> R.drawable.ic_trophy_best_total
                }
            )
            // The image loads asynchronously. Because rows are recycled, each bind starts a new
            // request into the same view, and Picasso cancels any earlier pending request for that
            // view.
            Picasso.get().load(data.playlistImage)
                .into(itemView.findViewById<RoundedImageView>(R.id.iv_item_profile_trophy_playlist))
            itemView.findViewById<TextView>(R.id.tv_item_profile_trophy_playlist).apply {
                text = data.playlistName
            }
        }
    }
}
