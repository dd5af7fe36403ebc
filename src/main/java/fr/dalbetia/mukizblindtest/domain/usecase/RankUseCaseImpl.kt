/*
 * Ties the ranking features to the current user: each operation reads the user's id from the user
 * repository, then passes it to the rank repository or uses it to flag that user's rows in a
 * leaderboard. Rewards also get a playlist image fetched from the playlist repository.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.domain.model.PlayerRank
import fr.dalbetia.mukizblindtest.domain.model.Reward
import fr.dalbetia.mukizblindtest.domain.repository.PlaylistRepository
import fr.dalbetia.mukizblindtest.domain.repository.RankRepository
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository

class RankUseCaseImpl(private val rankRepository: RankRepository,
                      private val userRepository: UserRepository,
                      private val playlistRepository: PlaylistRepository) : RankUseCase {

    override suspend fun sendScore(
        userName: String,
        gameId: String,
        score: Int,
        playlistId: String
    ) {

        // The id comes from the user repository rather than the caller, while the user name is
        // forwarded exactly as given.
        val userID = userRepository.getUser().id
        rankRepository.sendScore(
            userId = userID,
            gameId = gameId,
            userName = userName,
            score = score,
            playlistId = playlistId
        )

    }

    override suspend fun getWeeklyRank(playlistId: String): List<PlayerRank> {

        val list = rankRepository.getWeeklyRank(playlistId)

        val userID = userRepository.getUser().id

        // The list items are changed in place: a row whose userId equals the current id gets
        // isUser true and every other row false, so a list with no matching row has no flagged
        // entry.
        list.forEach { it.isUser = (it.userId == userID) }

        return list

    }

    override suspend fun getWeeklyTopRank(playlistId: String): List<PlayerRank> {

        val list = rankRepository.getTopRankWeekly(playlistId)

        val userID = userRepository.getUser().id

        list.forEach { it.isUser = (it.userId == userID) }

        return list

    }

    override suspend fun getWeeklyGlobalRank(playlistId: String): List<PlayerRank> {

        val list = rankRepository.getWeeklyGlobalRank(playlistId)

        val userID = userRepository.getUser().id

        list.forEach { it.isUser = (it.userId == userID) }

        return list

    }

    override suspend fun getRewards(): List<Reward> {
        val userID = userRepository.getUser().id
        val rewards = rankRepository.getRewards(userID)

        rewards.forEach {
            // Playlists are looked up one per reward, in order, so five rewards lead to five
            // playlist calls.
            it.playlistImageUrl = playlistRepository.getPlaylist(it.playlistId).imageUrl
        }

        return rewards
    }

    override suspend fun getUserBestScore(playlistId: String): PlayerRank? {

        val userID = userRepository.getUser().id
        // A null result reaches the caller unchanged.
        return rankRepository.getUserBestScore(userId = userID, playlistId = playlistId)

    }

}
