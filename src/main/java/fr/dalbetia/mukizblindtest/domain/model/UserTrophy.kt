/*
 * Holds a user's trophy count and trophy list, built from a Firebase result map and passed between
 * Android components as a Parcelable. writeToParcel writes the count, then the list size, then
 * each trophy, and CREATOR reads them back in that exact order, so both sides must change
 * together.
 */
package fr.dalbetia.mukizblindtest.domain.model

import android.os.Parcel
import android.os.Parcelable

data class UserTrophy(val trophyCount: Int, val trophies: List<Trophy>) : Parcelable {
    companion object {
        /**
         * trophy_count goes through toString then toInt, so 3L yields 3, while a missing key
         * yields the text null and toInt throws; trophies must be a list of maps or the cast
         * fails.
         */
        fun fromFirebase(result: Map<String, Any>): UserTrophy {
            return UserTrophy(
                result["trophy_count"].toString().toInt(),
                (result["trophies"] as List<Map<String, Any>>).map { trophy -> Trophy.fromFirebase(trophy) }
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<UserTrophy> = object : Parcelable.Creator<UserTrophy> {
            override fun createFromParcel(parcel: Parcel): UserTrophy {
                val trophyCount = parcel.readInt()
                val listSize = parcel.readInt()
                // The size read just before the items presizes the list and sets how many trophies
                // are read; a null item fails the !! check.
                val trophies = ArrayList<Trophy>(listSize).apply {
                    repeat(listSize) {
                        parcel.readParcelable<Trophy>(Trophy::class.java.classLoader)!!.also { add(it) }
                    }
                }

                return UserTrophy(
                    trophyCount,
                    trophies = trophies
                )
            }

            override fun newArray(size: Int): Array<UserTrophy?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.trophyCount)
        parcel.writeInt(this.trophies.size)
        // Trophies are written with flags 0 and read back one by one with readParcelable.
        trophies.forEach { trophy -> parcel.writeParcelable(trophy, 0) }
    }
}
