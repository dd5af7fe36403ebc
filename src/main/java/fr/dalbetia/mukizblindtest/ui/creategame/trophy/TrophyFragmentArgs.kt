/*
 * Carries the single required playlistId argument for the trophy screen. toBundle writes it under
 * the key "playlistId" and fromBundle reads it back, so both must use the same key string.
 */
package fr.dalbetia.mukizblindtest.ui.creategame.trophy

import android.os.Bundle

import androidx.navigation.NavArgs

data class TrophyFragmentArgs(
    val playlistId: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("playlistId", this.playlistId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TrophyFragmentArgs {
            bundle.classLoader = TrophyFragmentArgs::class.java.classLoader
            val playlistId : String?
            if (bundle.containsKey("playlistId")) {
                playlistId = bundle.getString("playlistId")
                // Both a missing key and a key stored with a null value throw
                // IllegalArgumentException, so playlistId is never null here.
                if (playlistId == null) {
                    throw IllegalArgumentException("Argument \"playlistId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playlistId\" is missing and does not have an android:defaultValue")
            }
            return TrophyFragmentArgs(playlistId)
        }
    }
}
