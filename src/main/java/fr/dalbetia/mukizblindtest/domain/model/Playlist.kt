/*
 * Describes a playlist a game can use and is parcelable for passing between components. Every
 * constructor parameter has a default. fromFirebase fills every field except id and isOwned from a
 * document map, leaving id empty and isOwned false.
 */
package fr.dalbetia.mukizblindtest.domain.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Playlist(
        var id: String = "",
        val streamingId: String = "",
        val name: String = "",
        val imageUrl: String = "",
        val played: Int = 0,
        val trackNumber: Int = 0,
        val type: Type = Type.DEEZER,
        val titleOnly: Boolean = false,
        val available: Boolean = true,
        var isOwned: Boolean = false
): Parcelable {

    /**
     * fromFirebase maps the stored type text onto these names exactly.
     */
    enum class Type {
        DEEZER,
        CUSTOM
    }

    companion object {
        fun fromFirebase(result: Map<String, Any>): Playlist {
            val streamingId = result["streaming_id"].toString()
            val name = result["name"].toString()
            val imageUrl = result["image_url"].toString()
            // played and trackNumber go through toInt, so a missing or non-numeric value throws
            // NumberFormatException.
            val played = result["played"].toString().toInt()
            val trackNumber = result["track_number"].toString().toInt()
            // valueOf is case-sensitive. It throws IllegalArgumentException for any text other
            // than DEEZER or CUSTOM, including "null" from a missing key.
            val type = Type.valueOf(result["type"].toString())

            // Missing title_only means false, missing available means true
            val titleOnly = result["title_only"]?.toString()?.toBoolean() ?: false
            // Any present value other than case-insensitive "true" reads as false, so "yes" makes
            // the playlist unavailable.
            val available = result["available"]?.toString()?.toBoolean() ?: true

            return Playlist(
                id = "",
                streamingId = streamingId,
                name = name,
                imageUrl = imageUrl,
                played = played,
                trackNumber = trackNumber,
                type = type,
                titleOnly = titleOnly,
                available = available
            )
        }
    }
}
