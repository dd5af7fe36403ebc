/*
 * An answer's outcome; only TITLE and ARTIST count as success.
 */
package fr.dalbetia.mukizblindtest.domain.model

enum class ResponseType {
    TITLE, ARTIST, MUSIC_FINISHED, NONE;

    val isSuccess: Boolean
        get() = this == TITLE || this == ARTIST
}
