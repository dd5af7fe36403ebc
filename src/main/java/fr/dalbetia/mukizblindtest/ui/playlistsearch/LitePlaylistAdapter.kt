/*
 * Shows each Playlist as one row of the item_playlist_lite layout. Every position gets the same
 * layout, and each inflated view is wrapped in a ViewHolder whose bind loads the playlist image
 * with Picasso and sets the title text.
 */
package fr.dalbetia.mukizblindtest.ui.playlistsearch

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import fr.dalbetia.mukizblindtest.GenericAdapter
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.Playlist

class LitePlaylistAdapter : GenericAdapter<Playlist>() {
    override fun updateItemsWithDiff(items: List<Playlist>) {
        TODO("not implemented")
    }

    override fun getLayoutId(position: Int, obj: Playlist): Int = R.layout.item_playlist_lite
    override fun getViewHolder(view: View): Binder<Playlist> {
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : Binder<Playlist>(itemView) {
        override fun bind(data: Playlist, position: Int) {
            // Picasso loads the image asynchronously and fills the ImageView later. The holder
            // keeps no view references, so both views are looked up again on each bind.
            Picasso.get().load(data.imageUrl).into(itemView.findViewById<ImageView>(R.id.iv_item_playlist_lite))
            itemView.findViewById<TextView>(R.id.tv_title_item_playlist_lite).text = data.name
        }
    }
}
