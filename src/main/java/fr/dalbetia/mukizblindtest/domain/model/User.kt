/*
 * Holds a player's account state, built from a Firebase map by fromFirebase.
 */
package fr.dalbetia.mukizblindtest.domain.model

data class User(
    val id: String,
    val playlistOwned: List<String>,
    var remainingTicket: Int,
    var coins: Int,
    val liveBan: Boolean = false,
) {
    companion object {
        fun fromFirebase(id: String, result: Map<String, Any>): User {
            val playlistsOwned = ((result["playlist_owned"] as List<*>?)?.map { it.toString() }) ?: emptyList()

            // Tickets are required: a missing or non-numeric value makes toInt throw.
            val remainingTicket = result["tickets"].toString().toInt()

            val coins = result["coins"]?.toString()?.toInt() ?: 0

            // Only "true", in any letter case, gives true.
            val liveBan = result["live_ban"]?.toString()?.toBoolean() ?: false
            return User(id, playlistsOwned, remainingTicket, coins, liveBan)
        }
    }
}
