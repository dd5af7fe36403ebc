/*
 * Compares two track lists for DiffUtil, pairing rows by track id.
 */
package fr.dalbetia.mukizblindtest.ui.game.historic

import androidx.recyclerview.widget.DiffUtil

import fr.dalbetia.mukizblindtest.domain.model.Track

class HistoricDiffUtil(private val oldList: List<Track>, private val newList: List<Track>) :
    DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Any id match counts as unchanged, so dispatched updates hold only inserts, removals and
        // moves, never content changes.
        return true
    }
}
