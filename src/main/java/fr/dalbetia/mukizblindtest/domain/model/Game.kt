/*
 * Holds one game's settings and chosen tracks as a Parcelable value, built from a Firebase
 * document map by fromFirebase.
 */
package fr.dalbetia.mukizblindtest.domain.model

import android.os.Parcelable
import com.google.firebase.Timestamp
import kotlinx.parcelize.Parcelize
import java.util.Date

@Parcelize
data class Game(
    var id: String,
    val playlistId: String,
    val roundMax: Int,
    val code: String,
    val startDate: Date?,
    val type: GameType,
    val status: GameStatus,
    val selectedTracks: List<Track>
) : Parcelable {

    companion object {
        /**
         * Reads snake_case keys; round_max must parse as an Int, and type and status must exactly
         * match enum names, or this throws. Missing date_start gives null, missing selected_tracks
         * an empty list.
         */
        fun fromFirebase(id: String, result: Map<String, Any>): Game {
            return Game(
                id,
                result["playlist_id"].toString(),
                result["round_max"].toString().toInt(),
                result["code"].toString(),
                (result["date_start"] as Timestamp?)?.toDate(),
                GameType.valueOf(result["type"].toString()),
                GameStatus.valueOf(result["status"].toString()),
                (result["selected_tracks"] as List<Map<String, Any>>?)?.map { Track.fromFirebase(it) }
                    ?: listOf()
            )
        }

    }
}
