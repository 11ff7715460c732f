// Stand-in for ooo.oxo.library.widget.PullBackLayout (pull-back-layout), not served by Maven Central.
// A FrameLayout whose content can be dragged down: the callback hears the start, the progress (0..1 of the
// layout height), and on release either completion (dragged past a quarter of the height) or cancel.
package ooo.oxo.library.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * Moves the children through translationY only. On cancel it snaps them back at once with no
 * animation, and on completion it leaves them where they were released. onTouchEvent also starts a
 * pull without the horizontal check that interception applies.
 */
class PullBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface Callback {
        fun onPullStart()
        fun onPull(progress: Float)
        fun onPullCancel()
        fun onPullComplete()
    }

    private var callback: Callback? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var downX = 0f
    private var pulling = false

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                pulling = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                if (!pulling && dy > touchSlop && dy > Math.abs(ev.x - downX)) {
                    pulling = true
                    callback?.onPullStart()
                }
            }
        }
        return pulling
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> {
                if (!pulling && ev.y - downY > touchSlop) {
                    pulling = true
                    callback?.onPullStart()
                }
                if (pulling) {
                    val dy = (ev.y - downY).coerceAtLeast(0f)
                    moveContent(dy)
                    callback?.onPull(if (height > 0) (dy / height).coerceAtMost(1f) else 0f)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (pulling) {
                    pulling = false
                    val dy = ev.y - downY
                    if (ev.actionMasked == MotionEvent.ACTION_UP && dy > height / 4f) {
                        callback?.onPullComplete()
                    } else {
                        moveContent(0f)
                        callback?.onPullCancel()
                    }
                }
            }
        }
        return true
    }

    private fun moveContent(dy: Float) {
        for (i in 0 until childCount) getChildAt(i).translationY = dy
    }
}
