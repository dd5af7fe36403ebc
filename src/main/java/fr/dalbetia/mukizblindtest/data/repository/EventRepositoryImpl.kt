/*
 * Forwards event lookups to the cloud function source without transforming the results.
 */
package fr.dalbetia.mukizblindtest.data.repository

import fr.dalbetia.mukizblindtest.Result
import fr.dalbetia.mukizblindtest.data.source.FirebaseFunction
import fr.dalbetia.mukizblindtest.domain.repository.EventRepository

class EventRepositoryImpl(
    private val firebaseFunction: FirebaseFunction
) : EventRepository {

    /**
     * The wrapped string may be null, and that value is passed through unchanged to the caller.
     */
    override suspend fun getNextEventGame(): Result<String?> {
        return firebaseFunction.getNextEvent()
    }

    override suspend fun getLivePlayerNumber(): Result<Int> {
        return firebaseFunction.getLivePlayerNumber()
    }
}
