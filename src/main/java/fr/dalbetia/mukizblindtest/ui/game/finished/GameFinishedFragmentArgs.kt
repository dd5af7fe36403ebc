/*
 * Converts the four arguments of the game-finished screen between a Bundle and a typed value, so
 * callers read a playlist, game, player and cast flag instead of raw keys. toBundle writes each
 * field under its own key and fromBundle reads those same keys back, so the key strings in both
 * methods have to stay identical. An object argument is stored as Parcelable when its class
 * implements Parcelable, otherwise as Serializable, and both methods throw when a class is
 * neither. fromBundle also rejects a bundle that lacks any of the four keys or holds null for an
 * object argument.
 */
package fr.dalbetia.mukizblindtest.ui.game.finished

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import fr.dalbetia.mukizblindtest.domain.model.Game
import fr.dalbetia.mukizblindtest.domain.model.Player
import fr.dalbetia.mukizblindtest.domain.model.Playlist

import java.io.Serializable

/**
 * As a data class, two instances with equal playlist, game, user and castEnable compare equal and
 * print their fields.
 */
data class GameFinishedFragmentArgs(
    val playlist: Playlist,
    val game: Game,
    val user: Player,
    val castEnable: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The test is on the declared class, not on the instance, so the same branch is taken on
        // every call; when Playlist is Parcelable, putParcelable is used and the Serializable cast
        // below is never reached.
        if (Parcelable::class.java.isAssignableFrom(Playlist::class.java)) {
            result.putParcelable(
                "playlist",
                this.playlist
            )
        } else if (Serializable::class.java.isAssignableFrom(
                Playlist::class.java
            )
        ) {
            result.putSerializable("playlist", this.playlist as Serializable)
        } else {
            // A type that is neither Parcelable nor Serializable cannot go into a Bundle, so the
            // method stops here before any later argument is written.
            throw UnsupportedOperationException(
                (Playlist::class.java.name
                        + " must implement Parcelable or Serializable or must be an Enum.")
            )
        }
        if (Parcelable::class.java.isAssignableFrom(Game::class.java)) {
            result.putParcelable(
                "game",
                this.game
            )
        } else if (Serializable::class.java.isAssignableFrom(
                Game::class.java
            )
        ) {
            result.putSerializable("game", this.game as Serializable)
        } else {
            throw UnsupportedOperationException(
                (Game::class.java.name
                        + " must implement Parcelable or Serializable or must be an Enum.")
            )
        }
        if (Parcelable::class.java.isAssignableFrom(Player::class.java)) {
            result.putParcelable(
                "user",
                this.user
            )
        } else if (Serializable::class.java.isAssignableFrom(
                Player::class.java
            )
        ) {
            result.putSerializable("user", this.user as Serializable)
        } else {
            throw UnsupportedOperationException(
                (Player::class.java.name
                        + " must implement Parcelable or Serializable or must be an Enum.")
            )
        }
        // A primitive needs no type check; false is written as a real entry, which is what lets
        // fromBundle pass its containsKey check for this key.
        result.putBoolean("castEnable", this.castEnable)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GameFinishedFragmentArgs {
            // Setting the class loader before any read lets the bundle rebuild objects of the
            // app's own classes when it was unparcelled with another loader.
            bundle.classLoader = GameFinishedFragmentArgs::class.java.classLoader

            val playlist: Playlist
            // A missing key throws at once, because none of the four arguments has a default
            // value.
            if (!bundle.containsKey("playlist")) {
                throw IllegalArgumentException("Required argument \"playlist\" is missing and does not have an android:defaultValue")
            }
            if (!Parcelable::class.java.isAssignableFrom(Playlist::class.java)
                && !Serializable::class.java.isAssignableFrom(Playlist::class.java)
            ) {
                throw UnsupportedOperationException(Playlist::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            // A key that is present but maps to null still throws, so the property can stay
            // non-null; an entry of another type would fail the cast with a ClassCastException
            // instead.
            playlist = bundle["playlist"] as Playlist? ?: throw IllegalArgumentException("Argument \"playlist\" is marked as non-null but was passed a null value.")

            val game: Game
            if (!bundle.containsKey("game")) {
                throw IllegalArgumentException("Required argument \"game\" is missing and does not have an android:defaultValue")
            }
            if (!Parcelable::class.java.isAssignableFrom(Game::class.java)
                && !Serializable::class.java.isAssignableFrom(Game::class.java)
            ) {
                throw UnsupportedOperationException(Game::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            game = bundle["game"] as Game? ?: throw IllegalArgumentException("Argument \"game\" is marked as non-null but was passed a null value.")

            val user: Player
            if (!bundle.containsKey("user")) {
                throw IllegalArgumentException("Required argument \"user\" is missing and does not have an android:defaultValue")
            }
            if (!Parcelable::class.java.isAssignableFrom(Player::class.java)
                && !Serializable::class.java.isAssignableFrom(Player::class.java)
            ) {
                throw UnsupportedOperationException(Player::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            user = bundle["user"] as Player? ?: throw IllegalArgumentException("Argument \"user\" is marked as non-null but was passed a null value.")

            // getBoolean returns false for an absent key, so this explicit check is what makes a
            // missing castEnable an error rather than a silent false.
            if (!bundle.containsKey("castEnable")) {
                throw IllegalArgumentException("Required argument \"castEnable\" is missing and does not have an android:defaultValue")
            }

            return GameFinishedFragmentArgs(
                playlist, game, user, bundle.getBoolean("castEnable")
            )
        }
    }
}
