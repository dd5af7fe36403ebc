/*
 * Lists the kinds of events that can produce a transaction.
 */
package fr.dalbetia.mukizblindtest.domain.model

enum class TransactionType {
    REWARDED_VIDEO, PURCHASE, GAME_END
}
