/*
 * Tells RecyclerView's DiffUtil how two player lists differ. Rows are matched by id. A matched row
 * counts as unchanged while its points, rank and artist and title flags stay equal, so a change to
 * any other field triggers no rebind.
 */
package fr.dalbetia.mukizblindtest.ui.game.rank

import androidx.recyclerview.widget.DiffUtil
import fr.dalbetia.mukizblindtest.domain.model.Player

class PlayerDiffUtil(
    private val oldList: List<Player>,
    private val newList: List<Player>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].points == newList[newItemPosition].points
                && oldList[oldItemPosition].rank == newList[newItemPosition].rank
                && oldList[oldItemPosition].artist == newList[newItemPosition].artist
                && oldList[oldItemPosition].title == newList[newItemPosition].title
}
