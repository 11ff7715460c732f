/*
 * Collects small independent extension helpers for resources, number formatting, view state,
 * timing, notifications and unit conversion.
 */
package com.torlaria.app_wear.utils

import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.DisplayMetrics
import android.widget.Chronometer
import android.widget.EditText

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.roundToInt

fun Fragment.color(@ColorRes colorRes: Int) = ContextCompat.getColor(requireContext(), colorRes)

fun Context.color(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

fun Context.drawable(@DrawableRes drawableRes: Int): Drawable? {
    return ContextCompat.getDrawable(this, drawableRes)
}

/**
 * Values of 1000 or more round to a whole number, and smaller ones round to hundredths and drop a
 * zero fraction: 1234.7 gives 1235, 12.346 gives 12.35 and 3.0 gives 3.
 */
fun Float.toWLN(): String {
    return if (this >= 1000) this.roundToInt().toString() else {
        val hundredths = (100 * this).roundToInt() / 100f
        if (hundredths - hundredths.toInt() == 0f) hundredths.toInt().toString() else hundredths.toString()
    }
}

fun EditText.setTextNoWatcher(text: String) {
    // Focus is cleared before setText and restored after it, so the view is unfocused while its
    // text changes.
    val hasFocus = hasFocus()
    if (hasFocus)
        clearFocus()
    setText(text)
    if (hasFocus)
        requestFocus()
}

fun RecyclerView.setOnItemClickListener(onItemClickListener: ItemClickSupport.OnItemClickListener) {
    ItemClickSupport.addTo(this).setOnItemClickListener(onItemClickListener)
}

fun RecyclerView.pushWaveEffectOutside() {
    ViewCompat.setNestedScrollingEnabled(this, false)
}

/**
 * Start Chronometer from event time.
 *
 * @param eventTimeMs Event time in milliseconds (wall-clock time).
 */
fun Chronometer.startFromEvent(eventTimeMs: Long) {
    // Maps the wall-clock event onto the elapsedRealtime timeline by subtracting the wall time
    // passed since the event. An event 90 s ago sets base 90,000 ms back, so the display starts at
    // 01:30.
    base = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - eventTimeMs)
    start()
}

fun Fragment.updateOptionsMenu() {
    activity?.invalidateOptionsMenu()
}

/**
 * Reports the channel as disabled when notifications are off, when the channel does not exist,
 * when its importance is NONE, or when any call throws.
 */
fun NotificationManager.isChannelDisabled(channelId: String) = runCatching {
    val channel = if (areNotificationsEnabled()) getNotificationChannel(channelId) else null
    channel == null || channel.importance == NotificationManager.IMPORTANCE_NONE
}.getOrDefault(true)

/**
 * Uses the display density factor: at density 2, 100 px gives 50 dp.
 */
fun Int.pxToDp(context: Context): Int {
    val density = context.resources.displayMetrics.density
    return (this / density).roundToInt()
}

/**
 * Example: 50 dp at density 2 gives 100 px, rounded to the nearest pixel.
 */
fun Int.dpToPx(context: Context): Int {
    val density = context.resources.displayMetrics.density
    return (this * density).roundToInt()
}

/**
 * Returns true for an empty collection or one whose items share a single key; for example, words
 * all of length 3 give true.
 */
fun <T, R> Iterable<T>.allSameBy(selector: (T) -> R): Boolean {
    return distinctBy(selector).size <= 1
}
