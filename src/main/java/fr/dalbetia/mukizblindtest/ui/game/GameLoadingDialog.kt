package fr.dalbetia.mukizblindtest.ui.game

import androidx.fragment.app.DialogFragment

import fr.dalbetia.mukizblindtest.R

/**
 * Shown by GameFragment while the next game is loading; dismissed when a round starts.
 */
class GameLoadingDialog : DialogFragment(R.layout.dialog_game_loading)
