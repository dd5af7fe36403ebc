/*
 * Shows playlists as list rows through GenericAdapter: every item uses the item_playlist layout,
 * and each ViewHolder fills in the playlist's title and cover image and shows or hides a view
 * group depending on whether the playlist is owned.
 */
package fr.dalbetia.mukizblindtest.ui.home

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.squareup.picasso.Picasso

import fr.dalbetia.mukizblindtest.GenericAdapter
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Playlist
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show
import fr.dalbetia.mukizblindtest.ui.RoundedImageView

class PlaylistAdapter() : GenericAdapter<Playlist>() {

    override fun getLayoutId(position: Int, obj: Playlist): Int = R.layout.item_playlist

    override fun getViewHolder(view: View): Binder<Playlist> = ViewHolder(view)

    override fun updateItemsWithDiff(items: List<Playlist>) {
        TODO("not implemented")
    }

    class ViewHolder(itemView: View) : Binder<Playlist>(itemView) {
        override fun bind(data: Playlist, position: Int) {
            // The group is visible only for playlists that are not owned. Because both branches
            // set the visibility explicitly, the result never depends on the view's earlier state.
            if (!data.isOwned) {
                itemView.findViewById<Group>(R.id.group_item_playlist).show()
            } else {
                itemView.findViewById<Group>(R.id.group_item_playlist).hide()
            }
            itemView.findViewById<TextView>(R.id.tv_item_playlist_title).text = data.name
            // Picasso loads the image from the playlist's imageUrl into the rounded image view.
            Picasso.get().load(data.imageUrl).into(itemView.findViewById<RoundedImageView>(R.id.iv_item_playlist))
        }
    }
}
