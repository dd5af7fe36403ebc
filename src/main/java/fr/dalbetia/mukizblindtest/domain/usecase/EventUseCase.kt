/*
 * Declares lookups for the next event game, which may be absent, and the live player count.
 */
package fr.dalbetia.mukizblindtest.domain.usecase

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.domain.model.Game

interface EventUseCase {
    suspend fun getNextEventGame(): Result<Game?>
    suspend fun getLivePlayerNumber(): Result<Int>
}
