/*
 * Models one participant in a blind-test round and is parcelable so it can pass between Android
 * components. fromFirebase builds a player from a document map, and resetResponse clears the
 * per-round artist and title answer flags.
 */
package fr.dalbetia.mukizblindtest.domain.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Player (
        var id: String,
        val name: String,
        var points: Int,
        var artist: Boolean = false,
        var title: Boolean = false,
        val isMaster: Boolean,
        var isUser: Boolean = false,
        var rank: Int = 0,
        var userTrophy: UserTrophy? = null
): Parcelable {

        // Not part of equals, hashCode or the parcel
        var goodResponses: Int = 0

        companion object {
                /**
                 * Each value goes through toString, so a missing key becomes the text "null". The
                 * id and name keep that text, the booleans read it as false, and points throws
                 * NumberFormatException. isUser, rank and userTrophy keep their defaults.
                 */
                fun fromFirebase(result: Map<String, Any>) : Player {
                        val id = result["user_id"].toString()
                        val name = result["name"].toString()
                        val points = result["points"].toString().toInt()
                        val artist = result["artist"].toString().toBoolean()
                        val title = result["title"].toString().toBoolean()
                        val isMaster = result["is_master"].toString().toBoolean()

                        return Player(id, name, points, artist, title, isMaster)
                }
        }

        /**
         * Points, rank and goodResponses are left untouched.
         */
        fun resetResponse() {
                artist = false
                title = false
        }
}
