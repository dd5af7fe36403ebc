/*
 * One trophy's state, read from a map.
 */
package fr.dalbetia.mukizblindtest.domain.model

data class PlaylistTrophyItem(
    val type: TrophyType,
    val unlocked: Boolean,
    val coinsToWin: Int,
    val progress: String?
) {
    companion object {
        /**
         * type must equal a TrophyType name or valueOf throws. unlocked is true only for "true" in
         * any case. Coins default to 0 and progress to null.
         */
        fun fromFirebase(result: Map<String, Any>): PlaylistTrophyItem {
            return PlaylistTrophyItem(
                TrophyType.valueOf(result["type"].toString()),
                result["unlocked"].toString().toBoolean(),
                result["coins_to_win"]?.toString()?.toInt() ?: 0,
                result["progress"]?.toString()
            )
        }
    }
}
