/*
 * Plays a solo game as a cold Flow of GameState: one STARTING state, then for each round a PLAY
 * state, a timed listening phase and an END state, and at the end FINISH. nextMusic sets a flag
 * that the running flow reads between delays, and the flag cuts the current listening phase short.
 */
package fr.dalbetia.mukizblindtest.data.source

import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.GameState
import fr.dalbetia.mukizblindtest.domain.model.GameStatus
import fr.dalbetia.mukizblindtest.domain.model.Track
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SoloGameEngine {

    private var isPaused = false
    private var shouldPlayNext = false

    fun startGame(game:Game): Flow<GameState> = flow {
        emit(GameState(0,GameStatus.STARTING, Track()))
        // Needs at least roundMax entries in selectedTracks. Emitted states number the rounds from
        // 1.
        for (i in 0 until game.roundMax) {
            val selectedTrack = game.selectedTracks[i]
            emit(GameState(i+1,GameStatus.PLAY, selectedTrack))
            // Play the track until the time is up or the player skips it
            var timer = 0
            // Checks the flag after each TICK_TIME, so a skip takes effect within 500 ms. With
            // PLAY_TIME at 30000, an unskipped round lasts 60 ticks.
            while(timer < PLAY_TIME && ! shouldPlayNext) {
                delay(TICK_TIME)
                timer += TICK_TIME.toInt()
            }
            shouldPlayNext =false
            emit(GameState(i+1,GameStatus.END, selectedTrack))
            delay(END_TIME)
            // A skip asked during the end phase does not carry into the next round.
            shouldPlayNext =false
        }
        // last() throws if selectedTracks is empty.
        emit(GameState(game.roundMax, GameStatus.FINISH, game.selectedTracks.last()))
    }

    fun nextMusic() {
        shouldPlayNext = true
    }

    companion object {
        const val PLAY_TIME = 30000
        const val END_TIME = 5000L
        const val TICK_TIME = 500L
    }
}
