/*
 * A screen that only inflates fragment_idea; it has no behaviour of its own.
 */
package fr.dalbetia.mukizblindtest.ui.idea

import androidx.fragment.app.Fragment
import fr.dalbetia.mukizblindtest.R

class IdeaFragment : Fragment(R.layout.fragment_idea)
