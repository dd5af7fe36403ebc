package fr.dalbetia.mukizblindtest

import android.content.Context

object Utils {

    /**
     * Number of columns of columnWidthDp that fit in the screen width, at least 1.
     */
    fun calculateNoOfColumns(context: Context, columnWidthDp: Int): Int {
        val displayMetrics = context.resources.displayMetrics
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
        return maxOf(1, (screenWidthDp / columnWidthDp).toInt())
    }
}
