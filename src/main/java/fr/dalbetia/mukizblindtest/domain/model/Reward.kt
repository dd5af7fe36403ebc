/*
 * A weekly ranking reward read from a map; the image URL is filled in after construction.
 */
package fr.dalbetia.mukizblindtest.domain.model

import java.util.Date

data class Reward(
    val playlistId: String,
    val playlistName: String,
    val type: PlayerRankType,
    val rank: Int,
    val totalPlayers: Int,
    val score: Int,
    val date: Date,
    var playlistImageUrl: String? = null
) {
    companion object {
        /**
         * type is stored as "WEEKLY_" followed by a PlayerRankType name, e.g. "WEEKLY_TOP".
         */
        fun fromFirebase(json: Map<String, Any>, timestamp: Date): Reward {
            // substringAfter returns the whole text when the prefix is absent, so "WEEKLY_TOP" and
            // "TOP" both give TOP. rank, total_players and score must parse as Int, and a missing
            // one throws.
            return Reward(
                json["playlist_id"].toString(),
                json["playlist_name"].toString(),
                PlayerRankType.valueOf(json["type"].toString().substringAfter("WEEKLY_")),
                json["rank"].toString().toInt(),
                json["total_players"].toString().toInt(),
                json["score"].toString().toInt(),
                timestamp
            )
        }
    }
}
