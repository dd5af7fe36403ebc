/*
 * Handles player actions in a game by passing storage calls to the player repository and combining
 * them with the local user, trophy data and event logging. Player lists from the repository are
 * changed in place: either the local user's entry is flagged by id, or each player gets trophy
 * data and the list is resorted. Answers are checked by normalizing both strings and comparing
 * them by normalized Levenshtein similarity. The check runs against the whole artist and title,
 * then against single long artist words, and logs each checked answer.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.domain.model.GameState
import fr.dalbetia.mukizblindtest.domain.model.GameStatus
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.ResponseType
import fr.dalbetia.mukizblindtest.domain.repository.EventLoggerRepository
import fr.dalbetia.mukizblindtest.domain.repository.GameRepository
import fr.dalbetia.mukizblindtest.domain.repository.PlayerRepository
import fr.dalbetia.mukizblindtest.domain.repository.UserRepository

import info.debatty.java.stringsimilarity.NormalizedLevenshtein

import java.util.Locale

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class PlayerUseCaseImpl(
  private val playerRepository: PlayerRepository,
  private val eventLoggerRepository: EventLoggerRepository,
  private val gameRepository: GameRepository,
  private val userRepository: UserRepository
) :
  PlayerUseCase {

  override suspend fun addPlayerResponse(
    gameId: String,
    playerId: String,
    responseType: ResponseType?,
    wonPoint: Int
  ) {
    playerRepository.addPlayerResponse(
      gameId = gameId,
      playerId = playerId,
      wonPoint = wonPoint,
      responseType = responseType
    )
  }

  override suspend fun getPlayersListener(gameId: String): Flow<List<Player>> {
    val user = userRepository.getUser()
    // The user is read once, when the flow is built, and each emitted list is marked in place
    // before it is passed on.
    return playerRepository.getPlayersListener(gameId).onEach { list ->
      list.forEach { player ->
        if (player.id == user.id) {
          player.isUser = true
        }
      }
    }
  }

  override suspend fun getPlayersListenerWithTrophy(gameId: String): Flow<List<Player>> {
    // On each emission, trophies are fetched one player at a time before the list moves
    // downstream.
    return playerRepository.getPlayersListener(gameId).map {
      it.forEach { player ->
        player.userTrophy = gameRepository.getAllUserTrophies(player.id).successOrNull
      }
      // Sorts by ascending trophy count; players whose lookup gave null come first, because
      // sortedBy orders null keys before any value.
      it.sortedBy { it.userTrophy?.trophyCount }
    }
  }

  override suspend fun getPlayers(gameId: String): List<Player> {
    val players = playerRepository.getPlayers(gameId)
    // Only flag the local user when exactly one player matches
    val user = players.singleOrNull {
      // The local user is fetched again for each player tested.
      val localUser = userRepository.getUser()
      localUser.id == it.id
    }
    user?.isUser = true
    return players
  }

  override suspend fun getPlayersCount(gameId: String): Int {
    return playerRepository.getPlayersCount(gameId)
  }

  override suspend fun resetUserResponse(gameId: String) {
    val user = userRepository.getUser()
    playerRepository.resetPlayerResponse(
      gameId = gameId,
      playerId = user.id
    )
  }

  override suspend fun checkUserResponse(
    gameState: GameState,
    player: Player,
    response: String
  ): ResponseType {
    // Outside PLAY nothing is checked or logged.
    if (gameState.status == GameStatus.PLAY) {
      // Matches this player has already found are skipped, so an answer close to both artist and
      // title returns whichever is still missing, artist first.
      if (checkResponseValue(gameState.actualTrack.artist, response, 0.5f) && !player.artist) {
        eventLoggerRepository.gamePlayerResponse(response, true)
        return ResponseType.ARTIST
      }
      if (checkResponseValue(gameState.actualTrack.title, response, 0.5f) && !player.title) {
        eventLoggerRepository.gamePlayerResponse(response, true)
        return ResponseType.TITLE
      }
      // Example: artist Daft Punk with answer punk scores 1 - 5/9, about 0.44, on the whole name
      // and fails above, but the four-letter word Punk matches exactly here.
      val wordList = gameState.actualTrack.artist.split(" ")
      if (wordList.size > 1) {
        wordList.forEach {
          if (it.length >= 4 && checkResponseValue(it, response, 1f)) {
            if (!player.artist) {
              eventLoggerRepository.gamePlayerResponse(response, true)
              return ResponseType.ARTIST
            }
          }
        }
      }
      eventLoggerRepository.gamePlayerResponse(response, false)
    } else {
      return ResponseType.MUSIC_FINISHED
    }
    return ResponseType.NONE
  }

  private fun checkResponseValue(
    value: String,
    response: String,
    similarityNeeds: Float
  ): Boolean {
    val leven = NormalizedLevenshtein()
    val valueCheck = prepareValueForCheck(value)
    val responseCheck = prepareValueForCheck(response)
    val similarity = leven.similarity(valueCheck, responseCheck)
    return similarity >= similarityNeeds
  }

  private fun prepareValueForCheck(value: String): String {
    // Keeps only ASCII letters, digits and spaces before lowercasing, so accented letters are
    // dropped rather than compared.
    return value.replace("[^a-z A-Z0-9]+".toRegex(), "").lowercase(Locale.getDefault()).trim()
  }
}
