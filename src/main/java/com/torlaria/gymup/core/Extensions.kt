/*
 * Shared extension helpers: colour and drawable lookup through ContextCompat, number formatting,
 * focus-aware text setting, chronometer syncing, a notification channel check, dp/px conversion
 * and a uniformity test over iterables.
 */
package com.torlaria.gymup.core

import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import android.util.DisplayMetrics
import android.widget.Chronometer
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

//region @Context
fun Fragment.color(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(requireContext(), colorRes)
}

fun Context.color(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

fun Context.drawable(@DrawableRes drawableRes: Int): Drawable? {
    return ContextCompat.getDrawable(this, drawableRes)
}

//endregion

//region @Float
fun Float.toWLN(): String {
    // Values of 1000 and above become whole numbers; smaller ones keep up to two decimals and drop
    // a zero fraction, so 12.5 gives "12.5" and 7.999 rounds to 8.0 and prints "8".
    return if (this >= 1000) this.roundToInt().toString()
    else {
        val rounded = (this * 100).roundToInt() / 100f
        if (rounded - rounded.toInt() == 0f) rounded.toInt().toString() else rounded.toString()
    }
}
//endregion

//region @EditText

fun EditText.setTextNoWatcher(text: String) {
    // Focus is removed during setText and given back only when the field held it before.
    val hadFocus = hasFocus()
    if (hadFocus) this.clearFocus()
    this.setText(text)
    if (hadFocus) this.requestFocus()
}
//endregion

//region @RecyclerView

/**
 * Отключает вложенную прокрутку у RecyclerView.
 */
fun RecyclerView.pushWaveEffectOutside() {
    ViewCompat.setNestedScrollingEnabled(this, false)
}
//endregion

fun Chronometer.startFromEvent(eventTimeMs: Long) {
    // Chronometer counts on the elapsedRealtime clock, so the wall-clock age of the event is
    // subtracted from it; an event 60 s ago starts the display at 1:00.
    this.base = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - eventTimeMs)
    this.start()
}

fun Fragment.updateOptionsMenu() {
    activity?.invalidateOptionsMenu()
}

/**
 * Для Android O и более новых.
 *
 * @return true если уведомления для соответствующего канала были полностью или частично
 * заблокированы пользователем.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun NotificationManager.isChannelDisabled(channelId: String): Boolean {
    return try {
        // Reports disabled when all app notifications are off, when the channel is missing or when
        // its importance is none; any exception also counts as disabled.
        return !(areNotificationsEnabled()
                && getNotificationChannel(channelId)?.let { it.importance != NotificationManager.IMPORTANCE_NONE } == true)
    } catch (e: Throwable) {
        true
    }
}

fun Int.pxToDp(context: Context): Int {
    // Density is the display density factor. With density 2, 10 px gives 5 dp, rounded.
    val density = context.resources.displayMetrics.density
    return (this / density).roundToInt()
}

fun Int.dpToPx(context: Context): Int {
    val density = context.resources.displayMetrics.density
    return (this * density).roundToInt()
}

/**
 * An empty iterable returns true, since zero distinct values is at most one.
 */
inline fun <T, R> Iterable<T>.allSameBy(selector: (T) -> R): Boolean {
    return map { selector(it) }
            .distinct()
            .size <= 1
}
