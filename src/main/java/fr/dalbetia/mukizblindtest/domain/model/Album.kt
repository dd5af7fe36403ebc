/*
 * Immutable album record: every field, even id and release date, stays an unparsed String;
 * equality compares all.
 */
package fr.dalbetia.mukizblindtest.domain.model

data class Album(
    val cover: String,
    val cover_big: String,
    val cover_medium: String,
    val cover_small: String,
    val cover_xl: String,
    val id: String,
    val link: String,
    val release_date: String,
    val title: String,
    val tracklist: String,
    val type: String
)
