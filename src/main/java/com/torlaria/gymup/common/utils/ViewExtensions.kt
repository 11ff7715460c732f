/*
 * Extension helpers for Android views that act on the receiver as soon as they are called.
 * TextView and ImageView setters show or hide the view by whether there is content. Click helpers
 * wrap callbacks in SafeClickListener. manageListHeight and manageListWidth pin the current size,
 * run the caller's update, then animate the pinned minimum down and release it. The last two
 * helpers start a Chronometer and run a short horizontal shake.
 */
package com.torlaria.gymup.common.utils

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
 * The text is set even when the view is hidden; null or empty text gives GONE, so the view takes
 * no layout space.
 */
fun TextView.setTextOrHide(targetText: String?) {
    text = targetText
    visibility = if (targetText?.isNotEmpty() == true) View.VISIBLE else View.GONE
}

/**
 * Same rule as the String overload, applied to styled text.
 */
fun TextView.setTextOrHide(targetText: SpannedString?) {
    text = targetText
    visibility = if (targetText?.isNotEmpty() == true) View.VISIBLE else View.GONE
}

/**
 * Visibility depends only on null, not on the drawable's size.
 */
fun ImageView.setImageOrHide(targetDrawable: Drawable?) {
    setImageDrawable(targetDrawable)
    visibility = if (targetDrawable != null) View.VISIBLE else View.GONE
}

fun ImageView.setImageOrHide(bitmap: Bitmap?) {
    setImageBitmap(bitmap)
    visibility = if (bitmap != null) View.VISIBLE else View.GONE
}

/**
 * Null clears the click listener entirely instead of wrapping anything.
 */
fun View.setOnSafeClickListener(listener: ((View) -> Unit)?) {
    if (listener == null) {
        setOnClickListener(null)
        return
    }
    // SafeClickListener is built here without an interval argument.
    setOnClickListener(SafeClickListener { v ->
        listener.invoke(v)
    })
}

/**
 * The listener must be non-null, and the interval goes straight to SafeClickListener.
 */
fun View.setOnSafeClickListener(interval: Int, listener: ((View) -> Unit)) {
    setOnClickListener(SafeClickListener(interval) { v ->
        listener.invoke(v)
    })
}

/**
 * The current height becomes minimumHeight before destAction runs, so the list cannot collapse
 * while its content changes. The minimum then drops from h toward h minus 300 dp over 1000 ms,
 * held at 0 or above. If the view has no height yet, or skip is true, destAction runs alone.
 */
fun RecyclerView.manageListHeight(
    skip: Boolean = false,
    destAction: () -> Unit
) {
    val h = this.height
    if ((h > 0) && !skip) minimumHeight = h
    destAction()
    // This repeats the first check, so pinning and animating always happen together.
    if ((h > 0) && !skip) {
        val anim = ValueAnimator.ofInt(
            h, h - 300.dpToPx(context)
        )
        anim.addUpdateListener { valueAnimator ->
            minimumHeight = (valueAnimator.animatedValue as Int).coerceAtLeast(0)
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Ending or cancelling resets the minimum to 0, letting the list size itself freely
            // again.
            override fun onAnimationEnd(animation: Animator) {
                minimumHeight = 0
            }

            override fun onAnimationCancel(animation: Animator) {
                minimumHeight = 0
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        anim.duration = 1000
        anim.start()
    }
}

/**
 * Width counterpart of manageListHeight, with the same steps applied to minimumWidth.
 */
fun RecyclerView.manageListWidth(
    skip: Boolean = false,
    destAction: () -> Unit
) {
    val w = this.width
    if ((w > 0) && !skip) minimumWidth = w
    destAction()
    if ((w > 0) && !skip) {
        val anim = ValueAnimator.ofInt(
            w, w - 300.dpToPx(context)
        )
        anim.addUpdateListener { valueAnimator ->
            minimumWidth = (valueAnimator.animatedValue as Int).coerceAtLeast(0)
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                minimumWidth = 0
            }

            override fun onAnimationCancel(animation: Animator) {
                minimumWidth = 0
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        anim.duration = 1000
        anim.start()
    }
}

fun Chronometer.startWithWorkaround() {
    // Below API 26, start runs at once on the calling thread.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        start()
    } else {
        post { start() }  // on API 26+ start is deferred to the view's message queue
    }
}

/**
 * Moves the view 30 px right in 50 ms legs. repeatCount 5 with REVERSE gives six legs alternating
 * out and back, about 300 ms in all. The last leg returns to 0, so the view ends where it began.
 */
fun View.shakeView() {
    val shake = TranslateAnimation(0f, 30f, 0f, 0f)
    shake.duration = 50
    shake.repeatCount = 5
    shake.repeatMode = Animation.REVERSE
    this.startAnimation(shake)
}
