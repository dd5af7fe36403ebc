/*
 * Loads the players of a game and publishes them as a ranked list through LiveData. Solo games
 * fetch the playlist's weekly rank once. Other game types subscribe to a player listener, which
 * refills the shared savedPlayersRank buffer on each emission and also publishes how many players
 * found the artist and the title. Both paths end in refreshPlayerRank, which flags the current
 * user, can merge a copy of the user into solo results, and assigns ranks starting at 1.
 */
package fr.dalbetia.mukizblindtest.ui.game.rank

import androidx.lifecycle.MutableLiveData
import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.GameType
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.PlayerRank
import fr.dalbetia.mukizblindtest.domain.usecase.PlayerUseCase
import fr.dalbetia.mukizblindtest.domain.usecase.RankUseCase
import fr.dalbetia.mukizblindtest.ui.BaseViewModel

class GameRankViewModel(
    private val playerUseCase: PlayerUseCase,
    private val rankUseCase: RankUseCase,
) : BaseViewModel() {

    val playersLiveData = MutableLiveData<List<Player>>()
    val gameTotalResponse = MutableLiveData<Pair<Int, Int>>()

    private val savedPlayersRank = mutableListOf<Player>()

    fun listenPlayersRank(game: Game, user: Player) {
        // Solo games make a single fetch with the user merged in; every other type keeps listening
        // for live updates.
        if (game.type == GameType.SOLO) getActualRank(game, user, true)
        else subscribeToPlayerRank(game, user)
    }

    fun getActualRank(game: Game, user: Player, mergeUser: Boolean) {
        if (game.type == GameType.SOLO) {
            viewModelNetworkCall({
                rankUseCase.getWeeklyRank(game.playlistId)
            }) { playersRank: List<PlayerRank> ->
                savedPlayersRank.clear()
                savedPlayersRank.addAll(playersRank.map { it.toPlayer() })
                refreshPlayerRank(game.type, user, mergeUser)
            }
        } else {
            viewModelNetworkCall({
                playerUseCase.getPlayers(game.id)
            }) { players ->
                savedPlayersRank.clear()
                savedPlayersRank.addAll(players)
                savedPlayersRank.forEach {
                    it.artist = false
                    it.title = false
                    // Resets each stored player's answer flags and caps their points, so 2350
                    // becomes 2000.
                    if (it.points > 2000) it.points = 2000
                }
                refreshPlayerRank(game.type, user, mergeUser)
            }
        }
    }

    private fun subscribeToPlayerRank(game: Game, user: Player) {
        viewModelNetworkCallCollect({
            playerUseCase.getPlayersListener(game.id)
        }) { players ->
            savedPlayersRank.clear()
            savedPlayersRank.addAll(players)
            // The first number counts players with artist set, the second those with title set.
            gameTotalResponse.value =
                players.count { it.artist } to players.count { it.title }
            refreshPlayerRank(game.type, user, true)
        }
    }

    fun refreshPlayerRank(gameType: GameType, user: Player, mergeUser: Boolean) {
        // singleOrNull gives null when no entry or more than one entry has the user's id, and then
        // no entry is flagged.
        savedPlayersRank.singleOrNull { it.id == user.id }?.isUser = true

        // Working on copies keeps rank writes off the saved entries; a user at 500 with saved 800
        // and 300 ranks 2nd.
        val finalList = if (gameType == GameType.SOLO && mergeUser) {
            (listOf(user.copy()) + savedPlayersRank.map { it.copy() })
                .sortedByDescending { it.points }
        } else {
            savedPlayersRank
        }

        // Outside the merge branch the ranks are written straight onto the saved players, in the
        // order they were received.
        finalList.forEachIndexed { index, player ->
            player.rank = index + 1
        }

        playersLiveData.value = finalList
    }
}
