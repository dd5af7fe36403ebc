/*
 * Hosts the chat for one game. It sends typed messages through ChatViewModel, shows the messages
 * delivered by chatLiveData in a RecyclerView, and keeps the list pinned to the newest message
 * while the user is at the bottom. A scroll listener tracks whether the last row is visible; that
 * state toggles the return-to-last button and decides whether an incoming update scrolls the list.
 */
package fr.dalbetia.mukizblindtest.ui.chat

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.dalbetia.mukizblindtest.R
import fr.dalbetia.mukizblindtest.hide
import fr.dalbetia.mukizblindtest.show

import org.koin.androidx.viewmodel.ext.android.viewModel

class ChatFragment : Fragment(R.layout.fragment_chat) {

    private val chatViewModel: ChatViewModel by viewModel()
    private val chatAdapter = ChatAdapter()
    /**
     * Set by the scroll listener and read by the observer to decide whether to scroll
     * automatically. It starts true so that the first load scrolls to the end.
     */
    private var isDockedToLastMessage = true

    companion object {
        private const val ARG_GAME_ID = "ARG_GAME_ID"
        private const val ARG_USER_NAME = "ARG_USER_NAME"

        /**
         * Create the fragment only through this factory: onViewCreated reads both arguments with
         * !! and throws if either one is missing.
         */
        fun start(gameId: String, userName: String) = ChatFragment().apply {
            arguments = bundleOf(ARG_GAME_ID to gameId, ARG_USER_NAME to userName)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val gameId = requireArguments().getString(ARG_GAME_ID)!!
        val userName = requireArguments().getString(ARG_USER_NAME)!!
        requireView().findViewById<ImageButton>(R.id.ib_chat_send).setOnClickListener {
            // Blank input (empty or only whitespace) is not sent, but the field is cleared in both
            // cases.
            if (!requireView().findViewById<EditText>(R.id.et_chat_message).text.isBlank())
                chatViewModel.addChatMessage(gameId, userName, requireView().findViewById<EditText>(R.id.et_chat_message).text.toString())
            requireView().findViewById<EditText>(R.id.et_chat_message).setText("")
        }
        requireView().findViewById<ImageButton>(R.id.ib_chat_return_last).setOnClickListener { requireView().findViewById<RecyclerView>(R.id.rv_chat).smoothScrollToPosition(chatAdapter.itemCount) }
        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_chat).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_chat).adapter = chatAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_chat).addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.rv_chat).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: with 10 items, a last visible position of 9 counts as docked and hides
                // the button. Scrolling up so that 7 is the last visible position shows the button
                // and stops auto-scrolling.
                isDockedToLastMessage = if (layoutManager.findLastVisibleItemPosition() ==
                        chatAdapter.itemCount - 1) {
                    requireView().findViewById<ImageButton>(R.id.ib_chat_return_last).hide()
                    true
                } else {
                    requireView().findViewById<ImageButton>(R.id.ib_chat_return_last).show()
                    false
                }
            }
        })
        // Observation is bound to the view lifecycle. The listener is requested only after this
        // observer is registered.
        chatViewModel.chatLiveData.observe(viewLifecycleOwner, Observer { chatMessageList ->
            chatAdapter.updateItemsWithDiff(chatMessageList)
            if (isDockedToLastMessage) requireView().findViewById<RecyclerView>(R.id.rv_chat).scrollToPosition(chatMessageList.size - 1)
        })
        chatViewModel.getChatListener(gameId)
    }
}
