/*
 * Shows chat messages as item_chat rows with sender name, text and HH:mm time, and applies a new
 * list by diffing it against the current items so that only changed rows are notified.
 */
package fr.dalbetia.mukizblindtest.ui.chat

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil

import fr.dalbetia.mukizblindtest.GenericAdapter
import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.domain.model.ChatMessage

import java.text.SimpleDateFormat
import java.util.Locale

class ChatAdapter : GenericAdapter<ChatMessage>() {

    override fun getLayoutId(position: Int, obj: ChatMessage) = R.layout.item_chat

    override fun getViewHolder(view: View): GenericAdapter.Binder<ChatMessage> = ViewHolder(view)

    class ViewHolder(itemView: View) : GenericAdapter.Binder<ChatMessage>(itemView) {
        override fun bind(data: ChatMessage, position: Int) {
            // Names whose sentBy equals "0" are drawn red. The else branch resets every other name
            // to the primary color, because a recycled row would otherwise keep the red.
            if (data.sentBy == "0") itemView.findViewById<TextView>(R.id.tv_item_chat_name).setTextColor(Color.RED)
            else itemView.findViewById<TextView>(R.id.tv_item_chat_name).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorPrimaryText))
            itemView.findViewById<TextView>(R.id.tv_item_chat_name).text = data.userName
            itemView.findViewById<TextView>(R.id.tv_item_chat_message).text = data.message
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            itemView.findViewById<TextView>(R.id.tv_item_chat_date).text = sdf.format(data.date)
        }
    }

    override fun updateItemsWithDiff(items: List<ChatMessage>) {
        // The diff is computed before the clear because the callback is given listItems itself,
        // not a copy. Dispatching after the swap makes the notified positions match the new
        // contents.
        val diffResult = DiffUtil.calculateDiff(ChatDiffUtil(listItems, items))
        listItems.clear()
        listItems.addAll(items)
        diffResult.dispatchUpdatesTo(this)
    }
}
