/*
 * Holds a game track and cleans its title and artist on every construction, including copy or
 * parcel restore: bracketed parts are cut first, then parenthesized parts, and the rest is
 * lowercased. The title then has its first letter capitalized and the artist goes through
 * capitalizeWords. fromFirebase maps a Firebase record to a track whose userScore starts at 0.
 */
package fr.dalbetia.mukizblindtest.domain.model

import android.os.Parcelable
import fr.dalbetia.mukizblindtest.capitalizeWords
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Track(
    val id: String = "",
    var artist: String = "",
    var title: String = "",
    val previewUrl: String = "",
    val albumCoverUrl: String = "",
    val artistPhotoUrl: String = "",
    var userScore: Int = 0
) : Parcelable {

    init {
        // Example: "Song (Remastered) [Live]" loses "[Live]", then "(Remastered)", trims and
        // lowercases to "song", and becomes "Song".
        this.title = removeNotNecessaryText(title).capitalize()
        this.artist = removeNotNecessaryText(artist).capitalizeWords()
    }

    // Drops bracketed and parenthesized parts, then lowercases the rest
    private fun removeNotNecessaryText(text: String): String =
        removeParentheses(removeBrackets(text)).lowercase()

    /**
     * Pairs the first '(' with the first ')' after it and recurses until no '(' remains. An
     * unclosed '(' drops everything after it.
     */
    private fun removeParentheses(text: String): String {
        val first = text.indexOfFirst { c -> c == '(' }
        // When first is -1, this result is not used.
        val last = text.indexOf(')', first)

        if (first != -1) {
            return if (last != -1) {
                removeParentheses(text.removeRange(first, last + 1).trim())
            } else {
                removeParentheses(text.removeRange(first, text.length).trim())
            }
        }
        return text
    }

    /**
     * Uses the same pairing and recursion as removeParentheses, applied to square brackets.
     */
    private fun removeBrackets(text: String): String {
        val first = text.indexOfFirst { c -> c == '[' }
        val last = text.indexOf(']', first)

        if (first != -1) {
            return if (last != -1) {
                removeBrackets(text.removeRange(first, last + 1).trim())
            } else {
                removeBrackets(text.removeRange(first, text.length).trim())
            }
        }
        return text
    }

    companion object {
        /**
         * A missing key becomes the text "null", since toString is called on the nullable lookup.
         */
        fun fromFirebase(result: Map<String, Any>): Track {
            return Track(
                result["track_id"].toString(),
                result["artist"].toString(),
                result["title"].toString(),
                result["preview"].toString(),
                result["album_cover"].toString(),
                result["artist_photo"].toString(),
                0
            )
        }
    }
}
