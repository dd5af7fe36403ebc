/*
 * Holds one weekly leaderboard entry. Both factories read the same user and weekly game-count
 * keys. They differ only in which points key they read and which PlayerRankType they stamp.
 * toPlayer converts an entry into a Player.
 */
package fr.dalbetia.mukizblindtest.domain.model

data class PlayerRank (
        val rankType: PlayerRankType,
        val userId: String,
        val userName: String,
        val points: Int,
        val gamePlayed: Int,
        var isUser: Boolean = false
)
{

    companion object {
        /**
         * Uses top_weekly as the points, tagged TOP. A missing or non-integer count or points
         * value throws NumberFormatException.
         */
        fun fromFirebaseTopWeekly(result: Map<String, Any>): PlayerRank {

            val userId = result["user_id"].toString()
            val userName = result["user_name"].toString()
            val points = result["top_weekly"].toString().toInt()
            val gamePlayed = result["game_weekly"].toString().toInt()

            return PlayerRank(
                PlayerRankType.TOP,
                    userId,
                    userName,
                    points,
                    gamePlayed
            )
        }

        /**
         * Same as the top variant, but reads global_weekly and tags TOTAL. isUser stays false
         * unless the caller sets it.
         */
        fun fromFirebaseGlobalWeekly(result: Map<String, Any>): PlayerRank {

            val userId = result["user_id"].toString()
            val userName = result["user_name"].toString()
            val points = result["global_weekly"].toString().toInt()
            val gamePlayed = result["game_weekly"].toString().toInt()

            return PlayerRank(
                    PlayerRankType.TOTAL,
                    userId,
                    userName,
                    points,
                    gamePlayed
            )
        }
    }

    /**
     * The Player gets an empty id and rank 0. userId, rankType and gamePlayed are not carried
     * over.
     */
    fun toPlayer() = Player(
            id = "",
            name = userName,
            points = points,
            isUser = isUser,
            isMaster = false
    )
}
