/*
 * Converts each trophy map in order; one item that fails to convert fails the whole list.
 */
package fr.dalbetia.mukizblindtest.domain.model

data class PlaylistTrophy(val trophies: List<PlaylistTrophyItem>) {
    companion object {
        fun fromFirebase(result: List<HashMap<String, Any>>): PlaylistTrophy {
            return PlaylistTrophy(result.map { PlaylistTrophyItem.fromFirebase(it) })
        }
    }
}
