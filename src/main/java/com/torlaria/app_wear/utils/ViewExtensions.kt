/*
 * Extension helpers for Android views. Some setters hide an image or text view when given nothing,
 * and click listeners are wrapped in SafeClickListener. Also included are a shake animation, a
 * Chronometer start that depends on API level, and two RecyclerView helpers that hold the list's
 * current size as a minimum while the caller's change runs, then let that minimum shrink over one
 * second.
 */
package com.torlaria.app_wear.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannedString
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Text is assigned even when null or empty, so old text is cleared before the view goes GONE. The
 * SpannedString overload below follows the same rule.
 */
fun TextView.setTextOrHide(targetText: String?) {
    text = targetText
    visibility = if (targetText.isNullOrEmpty()) View.GONE else View.VISIBLE
}

fun TextView.setTextOrHide(targetText: SpannedString?) {
    text = targetText
    visibility = if (targetText.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/**
 * Null clears the drawable and sets GONE. Any non-null drawable makes the view VISIBLE, even one
 * that draws nothing.
 */
fun ImageView.setImageOrHide(targetDrawable: Drawable?) {
    setImageDrawable(targetDrawable)
    visibility = if (targetDrawable == null) View.GONE else View.VISIBLE
}

fun ImageView.setImageOrHide(bitmap: Bitmap?) {
    setImageBitmap(bitmap)
    visibility = if (bitmap == null) View.GONE else View.VISIBLE
}

/**
 * onClick listener that ignores repeated clicks, using the default interval
 */
fun View.setOnSafeClickListener(listener: ((View) -> Unit)?) {
    // A null listener removes any existing click listener instead of being wrapped.
    if (listener == null) {
        setOnClickListener(null)
    } else {
        setOnClickListener(SafeClickListener {
            listener(it)
        })
    }
}

/**
 * onClick listener that ignores repeated clicks, using a custom interval
 */
fun View.setOnSafeClickListener(interval: Int, listener: (View) -> Unit) {
    setOnClickListener(SafeClickListener(interval) {
        listener(it)
    })
}

fun RecyclerView.manageListHeight(
    skip: Boolean = false,
    destAction: () -> Unit
) {
    val updateDuration = 1000L
    // Size is read before destAction runs. If it is 0, as for a list not yet laid out, or if skip
    // is true, the call only runs destAction().
    val initialHeight = height

    // Pinning minimumHeight at the old height stops the list from shrinking at once when
    // destAction removes content.
    if (initialHeight > 0 && !skip) minimumHeight = initialHeight
    destAction()
    if (initialHeight > 0 && !skip) {
        // Lowers the minimum from the old height by 300.dpToPx(context) over updateDuration. For
        // example, with height 800 and an offset of 600 the minimum drops from 800 to 200. Values
        // below 0 are clamped in the update listener.
        val valueAnimator = ValueAnimator.ofInt(initialHeight, initialHeight - 300.dpToPx(context))
        valueAnimator.addUpdateListener {
            val animatedValue = it.animatedValue as Int
            minimumHeight = animatedValue.coerceAtLeast(0)
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            // End and cancel both reset the minimum to 0, so the list sizes freely afterwards even
            // when the animation stopped above 0.
            override fun onAnimationEnd(animation: Animator) {
                minimumHeight = 0
            }

            override fun onAnimationCancel(animation: Animator) {
                minimumHeight = 0
            }

            override fun onAnimationStart(animation: Animator) {}
        })
        valueAnimator.duration = updateDuration
        valueAnimator.start()
    }
}

/**
 * Same flow as manageListHeight, applied to minimumWidth.
 */
fun RecyclerView.manageListWidth(
    skip: Boolean = false,
    destAction: () -> Unit
) {
    val updateDuration = 1000L
    val initialWidth = width

    if (initialWidth > 0 && !skip) {
        minimumWidth = initialWidth
    }
    destAction()
    if (initialWidth > 0 && !skip) {
        val valueAnimator = ValueAnimator.ofInt(initialWidth, initialWidth - 300.dpToPx(context))
        valueAnimator.addUpdateListener {
            val animatedValue = it.animatedValue as Int
            minimumWidth = if (animatedValue < 0) 0 else animatedValue
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                minimumWidth = 0
            }

            override fun onAnimationCancel(animation: Animator) {
                minimumWidth = 0
            }

            override fun onAnimationStart(animation: Animator) {}
        })
        valueAnimator.duration = updateDuration
        valueAnimator.start()
    }
}

fun Chronometer.startWithWorkaround() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        start()
    } else {
        // on Android 8.0 and later start on the next pass of the message loop
        post {
            start()
        }
    }
}

fun View.shakeView() {
    // Moves the view 30 px right and back. repeatCount 5 with REVERSE gives six 50 ms passes,
    // about 300 ms, and the even number of passes ends at the start position.
    val shake = TranslateAnimation(0f, 30f, 0f, 0f).apply {
        duration = 50
        repeatCount = 5
        repeatMode = Animation.REVERSE
    }
    startAnimation(shake)
}
