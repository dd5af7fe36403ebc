/*
 * Declares the suspend operations for ranking: sending a game score and reading the user's best
 * score, the weekly rankings and the rewards, with each score and ranking query tied to one
 * playlist id.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.domain.model.PlayerRank
import fr.dalbetia.mukizblindtest.domain.model.Reward

interface RankUseCase {

    suspend fun sendScore(userName: String, gameId: String, score: Int, playlistId: String)

    suspend fun getUserBestScore(playlistId: String): PlayerRank?

    suspend fun getWeeklyGlobalRank(playlistId: String): List<PlayerRank>

    suspend fun getWeeklyTopRank(playlistId: String) : List<PlayerRank>

    suspend fun getWeeklyRank(playlistId: String): List<PlayerRank>

    suspend fun getRewards(): List<Reward>
}
