/*
 * Game lifecycle statuses, where isRunning is false only for WAITING_ROOM and FINISH.
 */
package fr.dalbetia.mukizblindtest.domain.model

enum class GameStatus {
    WAITING_ROOM, WAIT, STARTING, PLAY, END, FINISH;

    fun isRunning(): Boolean {
        return this == WAIT || this == STARTING || this == PLAY || this == END
    }
}
