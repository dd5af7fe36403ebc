/*
 * Maps a rank document's snake_case keys onto this class.
 */
package fr.dalbetia.mukizblindtest.domain.model

/**
 * One user's weekly counters on one playlist, read from a rank document.
 */
data class PlaylistRank(
    val playlistId: String,
    val userId: String,
    val userName: String,
    val topWeekly: Int,
    val globalWeekly: Int,
    val gameWeekly: Int
) {
    companion object {
        /**
         * Counters parse their text as Int, so 12 or a Long 12 gives 12, a missing key gives 0,
         * and 12.0 throws NumberFormatException. Missing ids become "null".
         */
        fun fromFirebase(json: Map<String, Any>): PlaylistRank {
            return PlaylistRank(
                json["playlist_id"].toString(),
                json["user_id"].toString(),
                json["user_name"].toString(),
                json["top_weekly"]?.toString()?.toInt() ?: 0,
                json["global_weekly"]?.toString()?.toInt() ?: 0,
                json["game_weekly"]?.toString()?.toInt() ?: 0
            )
        }
    }
}
