/*
 * Lists the ranking kinds; they are Parcelable so they can be passed in Bundle arguments.
 */
package fr.dalbetia.mukizblindtest.ui.rank

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
enum class RankType : Parcelable {
    GLOBAL_WEEKLY,
    TOP_WEEKLY
}
