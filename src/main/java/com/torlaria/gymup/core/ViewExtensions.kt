/*
 * Extension helpers for Android views. They set content while hiding a view that has nothing to
 * show, wrap click handlers in SafeClickListener, and cushion a RecyclerView's size while its
 * contents change. They also start a Chronometer with a delay on newer platforms and play a short
 * shake animation. Each helper acts only on the view it is called on and keeps no state beyond the
 * animators it starts.
 */
package com.torlaria.gymup.core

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
 * The text is assigned even when the view is hidden, so a later visibility change shows the
 * current content. Null and "" both give GONE, which removes the view from layout instead of
 * leaving a blank gap.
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
 * Only a null drawable hides the view. The drawable is set first, so hiding also clears the old
 * image.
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
 * Устанавливает «click listener».
 * [listener] вызывается при клике; null снимает обработчик.
 */
fun View.setOnSafeClickListener(listener: ((View) -> Unit)?) {
    // A null listener is passed straight to the view so it drops its handler, instead of being
    // wrapped in a SafeClickListener.
    if (listener == null) {
        setOnClickListener(null)
        return
    }
    setOnClickListener(SafeClickListener(onSafeClick = listener))
}

/**
 * Устанавливает «click listener».
 * @param [interval] - интервал (мс) в течение которого не должно быть повторного клика
 * @param [listener] вызывается при клике
 */
fun View.setOnSafeClickListener(
    interval: Int,
    listener: (View) -> Unit
) {
    setOnClickListener(SafeClickListener(interval, listener))
}

/**
 * Управление высотой [RecyclerView] на время выполнения [destAction].
 *
 * @param skip не анимировать высоту
 */
fun RecyclerView.manageListHeight(skip: Boolean = false, destAction: () -> Unit) {
    // Pinning minimumHeight to the current height before destAction stops the list from shrinking
    // at once when its contents change. A height of 0 (not yet laid out), or skip, runs destAction
    // with no pinning or animation.
    val oldHeight = height
    if (oldHeight > 0 && !skip) {
        minimumHeight = oldHeight
    }
    destAction()

    if (oldHeight > 0 && !skip) {
        // The minimum then shrinks by 300 dp over 1000 ms, clamped at 0, and is reset to 0 when
        // the animation ends or is cancelled. Example: if 300.dpToPx gives 600 px and the old
        // height is 900 px, the minimum goes from 900 to 300 and then to 0.
        val animator = ValueAnimator.ofInt(
            oldHeight,
            oldHeight - 300.dpToPx(context)
        )
        animator.addUpdateListener {
            // it.animatedValue это Int, но намеренно пробрасывается Any
            minimumHeight = (it.animatedValue as Int).coerceAtLeast(0)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                minimumHeight = 0
            }

            override fun onAnimationCancel(animation: Animator) {
                minimumHeight = 0
            }
        })
        animator.duration = 1000
        animator.start()
    }
}

/**
 * Управление шириной [RecyclerView] на время выполнения [destAction].
 *
 * @param skip не анимировать ширину
 */
fun RecyclerView.manageListWidth(skip: Boolean = false, destAction: () -> Unit) {
    // Same steps as manageListHeight, applied to minimumWidth.
    val oldWidth = width
    if (oldWidth > 0 && !skip) {
        minimumWidth = oldWidth
    }
    destAction()

    if (oldWidth > 0 && !skip) {
        val animator = ValueAnimator.ofInt(
            oldWidth,
            oldWidth - 300.dpToPx(context)
        )
        animator.addUpdateListener {
            // it.animatedValue это Int, но намеренно пробрасывается Any
            minimumWidth = (it.animatedValue as Int).coerceAtLeast(0)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                minimumWidth = 0
            }

            override fun onAnimationCancel(animation: Animator) {
                minimumWidth = 0
            }
        })
        animator.duration = 1000
        animator.start()
    }
}

/**
 * Начиная с Oreo секундомер запускается через post().
 */
fun Chronometer.startWithWorkaround() {
    // Below Oreo the chronometer starts at once; from Oreo on, start is posted to the view's
    // message queue so it runs on a later pass of the UI thread.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        start()
    } else {
        post {
            start()
        }
    }
}

/**
 * Анимированно трясет вью
 */
fun View.shakeView() {
    // Moves the view 30 px right and back. Five repeats in REVERSE mode give six passes of 50 ms,
    // about 300 ms in total, and the even number of passes ends at the starting position.
    val animation = TranslateAnimation(0F, 30F, 0F, 0F)
    animation.duration = 50
    animation.repeatCount = 5
    animation.repeatMode = Animation.REVERSE
    startAnimation(animation)
}
