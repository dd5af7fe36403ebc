/*
 * Pairs a ResponseType with the points that response won.
 */
package fr.dalbetia.mukizblindtest.domain.model

data class GameResponseReturn(val responseType: ResponseType, val pointsWon: Int)
