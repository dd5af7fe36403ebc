/*
 * Tells DiffUtil how two chat message lists relate: rows match by id, and a matched row counts as
 * unchanged when its message text is equal.
 */
package fr.dalbetia.mukizblindtest.ui.chat

import androidx.recyclerview.widget.DiffUtil

import fr.dalbetia.mukizblindtest.domain.model.ChatMessage

class ChatDiffUtil(private val oldList: List<ChatMessage>,
                   private val newList: List<ChatMessage>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    /**
     * Only the text is compared, so a change limited to userName or date leaves the row without a
     * rebind.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].message == newList[newItemPosition].message
    }
}
