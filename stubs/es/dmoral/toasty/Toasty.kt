// Stand-in for the Toasty library (styled toasts; not the real library): each call makes a plain
// android.widget.Toast with the text, which the caller shows.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object Toasty {
    @JvmStatic
    @JvmOverloads
    fun error(context: Context, @StringRes message: Int, duration: Int = Toast.LENGTH_SHORT): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    @JvmOverloads
    fun success(context: Context, @StringRes message: Int, duration: Int = Toast.LENGTH_SHORT): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    fun info(context: Context, @StringRes message: Int, duration: Int): Toast =
        Toast.makeText(context, message, duration)
}
