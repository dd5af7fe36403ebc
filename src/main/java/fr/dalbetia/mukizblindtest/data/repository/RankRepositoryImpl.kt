/*
 * Exposes scores, weekly rankings and rewards by forwarding each call to the Firebase data source,
 * or to the cloud function wrapper when a game ends. Every method switches to the IO dispatcher.
 * No state is kept between calls, so each method makes one remote call and returns its result
 * unchanged.
 */
package fr.dalbetia.mukizblindtest.data.repository

import fr.dalbetia.mukizblindtest.data.source.FirebaseDataSource
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.domain.model.PlayerRank
import fr.dalbetia.mukizblindtest.domain.model.Reward
import fr.dalbetia.mukizblindtest.domain.repository.RankRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class RankRepositoryImpl(
    private val firebaseNetwork: FirebaseDataSource,
    private val function: FirebaseFunction
) : RankRepository {

    override suspend fun sendScore(
        userId: String,
        gameId: String,
        userName: String,
        score: Int,
        playlistId: String
    ) {
        // NonCancellable lets the finishGame call run to completion even if the caller's coroutine
        // is cancelled while it is in flight. Without it, a cancellation could leave the score
        // unsent.
        withContext(Dispatchers.IO + NonCancellable) {
            function.finishGame(userId, gameId, userName, score, playlistId)
        }
    }

    override suspend fun getWeeklyRank(playlistId: String): List<PlayerRank> =
        withContext(Dispatchers.IO) {
            firebaseNetwork.getRankWeekly(playlistId)
        }

    override suspend fun getTopRankWeekly(playlistId: String): List<PlayerRank> {
        return withContext(Dispatchers.IO) {
            // The fixed second argument 25 is also used by getWeeklyGlobalRank. Changing one does
            // not change the other.
            firebaseNetwork.getTopRankWeekly(playlistId, 25)
        }
    }

    override suspend fun getWeeklyGlobalRank(playlistId: String): List<PlayerRank> {
        return withContext(Dispatchers.IO) {
            firebaseNetwork.getWeeklyGlobalRank(playlistId, 25)
        }
    }

    override suspend fun getRewards(userId: String): List<Reward> = withContext(Dispatchers.IO){
        firebaseNetwork.getRewards(userId)
    }

    /**
     * A null from the data source is returned to the caller unchanged.
     */
    override suspend fun getUserBestScore(userId: String, playlistId: String): PlayerRank? = withContext(Dispatchers.IO){
        firebaseNetwork.getUserBestScore(userId, playlistId)
    }
}
