/*
 * Describes a trophy won on a playlist; it is parcelable and is built from a Firebase map.
 */
package fr.dalbetia.mukizblindtest.domain.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Trophy(val playlistName: String, val playlistImage: String, val trophyType: TrophyType) : Parcelable {

    companion object {
        /**
         * trophy_type must equal a TrophyType name exactly, otherwise valueOf throws.
         */
        fun fromFirebase(result: Map<String, Any>): Trophy {
            return Trophy(
                result["playlist_name"].toString(),
                result["playlist_image"].toString(),
                TrophyType.valueOf(result["trophy_type"].toString()))
        }
    }
}
