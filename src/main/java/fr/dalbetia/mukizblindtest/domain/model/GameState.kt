package fr.dalbetia.mukizblindtest.domain.model

data class GameState(
    val actualRound: Int,
    val status: GameStatus,
    val actualTrack: Track
) {
    companion object {
        /**
         * A missing or non-numeric round throws, and status must exactly match a GameStatus name.
         */
        fun fromFirebase(result: Map<String, Any?>): GameState {
            return GameState(
                result["round"].toString().toInt(),
                GameStatus.valueOf(result["status"].toString()),
                // Falls back to an empty track when no music is set
                (result["actual_music"] as HashMap<String, Any>?)?.let { Track.fromFirebase(it) } ?: Track()
            )
        }
    }
}
