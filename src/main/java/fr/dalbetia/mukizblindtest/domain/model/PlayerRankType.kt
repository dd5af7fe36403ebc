/*
 * Kinds of leaderboard entry; the PlayerRank factories produce only TOP and TOTAL.
 */
package fr.dalbetia.mukizblindtest.domain.model

enum class PlayerRankType {
    TOTAL, TOP, LIVE
}
