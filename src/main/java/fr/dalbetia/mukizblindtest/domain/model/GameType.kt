/*
 * Enumerates the four kinds of game a Game can be.
 */
package fr.dalbetia.mukizblindtest.domain.model

enum class GameType {
    SOLO, LOCAL, ONLINE, EVENT
}
