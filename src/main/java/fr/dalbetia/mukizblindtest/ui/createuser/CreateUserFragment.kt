/*
 * A bottom sheet that asks for a pseudo. When the button is tapped, a blank field shows an error
 * and the sheet stays open. Otherwise the text goes to a CreateUserViewModel resolved against the
 * parent fragment, and the sheet closes.
 */
package fr.dalbetia.mukizblindtest.ui.createuser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import fr.dalbetia.mukizblindtest.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CreateUserFragment : BottomSheetDialogFragment() {

    /**
     * The view model is looked up lazily on first click, once the sheet is attached. It is
     * resolved from the parent fragment, not this sheet, so it is the parent-scoped instance.
     */
    private val createUserViewModel by lazy { requireParentFragment().getViewModel<CreateUserViewModel>() }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_create_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.bt_create_user).setOnClickListener {
            // isNullOrBlank covers null, empty and whitespace-only input. For example, "   " sets
            // the error and skips dismissal.
            if (requireView().findViewById<TextInputEditText>(R.id.et_create_user_pseudo).text.isNullOrBlank())
                requireView().findViewById<TextInputEditText>(R.id.et_create_user_pseudo).error =
                        getString(R.string.create_game_pseudo_error)
            else {
                // The text is passed untrimmed, so " Bob " reaches the view model with its spaces.
                createUserViewModel.setUserName(requireView().findViewById<TextInputEditText>(R.id.et_create_user_pseudo).text.toString())
                // The sheet is dismissed right after the request starts, without waiting for the
                // user-name call to finish.
                dismiss()
            }
        }
    }
}
