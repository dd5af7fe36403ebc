/*
 * Independent extension helpers for view visibility, dp-to-pixel conversion, keyboard hiding,
 * toasts, Firebase screen-view logging and locale-dependent formatting of numbers, dates and text;
 * none keeps state between calls.
 */
package fr.dalbetia.mukizblindtest

import android.content.Context
import android.os.IBinder
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Splits only on single spaces, so runs of spaces leave empty words that are rejoined unchanged;
 * only the first character of each word is uppercased.
 */
fun String.capitalizeWords(): String = split(" ").map { it.capitalize() }.joinToString(" ")

fun View.dpToPx(dp: Int): Int {
    val density = resources.displayMetrics.densityDpi.toFloat()
    // Scales by densityDpi over the 160 dpi baseline and truncates toward zero, e.g. 10 dp at 480
    // dpi gives 30 px, while 3 dp at 240 dpi gives 4.5, truncated to 4.
    return (dp.toFloat() * (density / DisplayMetrics.DENSITY_DEFAULT)).toInt()
}

fun Fragment.dpToPx(dp: Int): Int {
    val density = resources.displayMetrics.densityDpi.toFloat()
    return (dp.toFloat() * (density / DisplayMetrics.DENSITY_DEFAULT)).toInt()
}

fun Fragment.firebaseScreenTracker(screenName: String, className: String) {
    val bundle = bundleOf(
        FirebaseAnalytics.Param.SCREEN_NAME to screenName,
        FirebaseAnalytics.Param.SCREEN_CLASS to className
    )
    // requireContext throws if the fragment is not attached, so call this only while it is
    // attached.
    FirebaseAnalytics.getInstance(requireContext())
        .logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
}

fun Context.hideKeyboard(windowToken: IBinder) {
    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(windowToken, 0)
}

fun Context.longToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

/**
 * Format the number like "#,###" in the locale default
 * Examples:
 * 12345  -> 12,345
 * 1234567 -> 1,234,567
 *
 * @return formatted string
 */
fun Int.thousandSeparator(): String {
    // The cast assumes the default locale's NumberFormat is a DecimalFormat; the pattern drops
    // fraction digits, and the grouping character follows the locale, e.g. 12345 gives 12.345 in
    // German.
    val formatter = (NumberFormat.getInstance(Locale.getDefault()) as DecimalFormat).apply {
        applyPattern("#,###")
    }
    return formatter.format(this)
}

fun TextView.underline() {
    val content = SpannableString(this.text)
    // The span covers the whole current text; assigning new text later drops the underline.
    content.setSpan(UnderlineSpan(), 0, content.length, 0)
    this.text = content
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Create a new View for the ViewGroup. It can be used with adapter
 *
 * @return view
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View =
    LayoutInflater.from(context).inflate(layoutRes, this, false)

/**
 * Format the date to string. Call it like this for example : myDate.getFormattedDate("dd/MM/yy")
 *
 * @param datePattern pattern of the date
 */
fun Date.getFormattedDate(datePattern: String): String {
    // A new formatter is built on each call, so no SimpleDateFormat instance is shared; month and
    // day names follow the default locale.
    val formatDate = SimpleDateFormat(datePattern, Locale.getDefault())
    return formatDate.format(this)
}
