/*
 * Wraps the default SharedPreferences with typed getters and setters for boolean and string
 * values, and each write is queued with apply().
 */
package fr.dalbetia.mukizblindtest.data.source

import android.content.Context
import androidx.preference.PreferenceManager

class SharedPref(context : Context) {

    private val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Returns null for a key that was never stored, so callers can tell an unset value from false.
     */
    fun getBoolValue(name:String): Boolean? {
        return if (sharedPref.contains(name))
            // The default true is not reached, because contains already confirmed that the key
            // exists.
            sharedPref.getBoolean(name, true)
        else
            null
    }

    fun setBoolValue(name: String, value: Boolean) {
        sharedPref.edit().apply {
            putBoolean(name, value)
            apply()
        }
    }

    /**
     * A missing key reads as an empty string, so callers cannot tell it apart from a stored empty
     * value.
     */
    fun getStringValue(name:String): String {
        return sharedPref.getString(name,"") ?: ""
    }

    fun setStringValue(name: String, value: String) {
        sharedPref.edit().apply {
            putString(name, value)
            apply()
        }
    }

    fun deleteStringValue(name: String) {
        sharedPref.edit().apply {
            remove(name)
            apply()
        }
    }

    companion object {
        const val SHARED_PREF_USERNAME="SHARED_PREF_USERNAME"
    }
}
