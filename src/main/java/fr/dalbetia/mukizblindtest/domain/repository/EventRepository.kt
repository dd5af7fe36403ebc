/*
 * Declares suspending lookups for the next event game and live player count.
 */
package fr.dalbetia.mukizblindtest.domain.repository

import fr.dalbetia.mukizblindtest.Result

interface EventRepository {
    suspend fun getNextEventGame(): Result<String?>
    suspend fun getLivePlayerNumber(): Result<Int>
}
