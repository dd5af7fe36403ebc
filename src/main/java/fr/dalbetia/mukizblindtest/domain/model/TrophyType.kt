/*
 * Lists trophy grades and the two weekly best-score trophy kinds.
 */
package fr.dalbetia.mukizblindtest.domain.model

enum class TrophyType {
    PLATINUM, GOLD, BRONZE, BEST_WEEKLY_SCORE, BEST_WEEKLY_TOTAL
}
