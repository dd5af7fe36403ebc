/*
 * Declares weekly ranking reads for a playlist, a user's rewards, score submission and a
 * best-score lookup.
 */
package fr.dalbetia.mukizblindtest.domain.repository

import fr.dalbetia.mukizblindtest.domain.model.PlayerRank
import fr.dalbetia.mukizblindtest.domain.model.Reward

interface RankRepository {
    suspend fun getTopRankWeekly(playlistId: String): List<PlayerRank>
    suspend fun getWeeklyRank(playlistId: String): List<PlayerRank>
    suspend fun getWeeklyGlobalRank(playlistId: String): List<PlayerRank>
    suspend fun getRewards(userId: String): List<Reward>
    /**
     * Takes the user, game, name, score and playlist in one call and returns nothing, unlike the
     * Result-returning calls in other repositories.
     */
    suspend fun sendScore(userId: String, gameId: String, userName: String, score: Int, playlistId: String)
    /**
     * Null when the user has no score on this playlist.
     */
    suspend fun getUserBestScore(userId: String, playlistId: String): PlayerRank?
}
