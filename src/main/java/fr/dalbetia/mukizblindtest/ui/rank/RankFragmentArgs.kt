/*
 * Carries the single required navigation argument, playlistId, written to and read from a Bundle
 * under the key "playlistId". fromBundle throws IllegalArgumentException when the key is missing
 * or its value is null, so a parsed instance always holds a non-null id.
 */
package fr.dalbetia.mukizblindtest.ui.rank

import android.os.Bundle

import androidx.navigation.NavArgs

data class RankFragmentArgs(
    val playlistId: String
) : NavArgs {
    fun toBundle(): Bundle = Bundle().also {
        it.putString("playlistId", this.playlistId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RankFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = RankFragmentArgs::class.java.classLoader
            return RankFragmentArgs(
                    bundle.containsKey("playlistId").let {
                        if (it) {
                            bundle.getString("playlistId") ?: throw IllegalArgumentException("Argument \"playlistId\" is marked as non-null but was passed a null value.")
                        } else {
                            throw IllegalArgumentException("Required argument \"playlistId\" is missing and does not have an android:defaultValue")
                        }
                    }
            )
        }
    }
}
