// Stand-in for io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip (android-simple-tooltip), not served by
// Maven Central. A PopupWindow with the text in a coloured box next to the anchor (below it by default, or on the
// side the gravity names), with an arrow towards the anchor; modal means a touch outside closes it.
package io.github.douglasjunior.androidSimpleTooltip

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StringRes

class SimpleTooltip private constructor(private val builder: Builder) {

    private val popup: PopupWindow

    init {
        val context = builder.context
        val density = context.resources.displayMetrics.density
        val textView = TextView(context).apply {
            text = builder.text
            setTextColor(builder.textColor)
            val pad = (8 * density).toInt()
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(builder.backgroundColor)
                cornerRadius = 6 * density
            }
        }
        val horizontal = builder.gravity == Gravity.START || builder.gravity == Gravity.END
        val arrow = TextView(context).apply {
            // the arrow points at the anchor, so it sits on the anchor's side of the box
            text = when (builder.gravity) {
                Gravity.START -> "\u25B6"
                Gravity.END -> "\u25C0"
                Gravity.TOP -> "\u25BC"
                else -> "\u25B2"
            }
            setTextColor(builder.arrowColor ?: builder.backgroundColor)
            gravity = Gravity.CENTER
        }
        val content = LinearLayout(context).apply {
            orientation = if (horizontal) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val arrowFirst = builder.gravity == Gravity.END || builder.gravity == Gravity.BOTTOM
            if (builder.showArrow && arrowFirst) addView(arrow)
            addView(textView)
            if (builder.showArrow && !arrowFirst) addView(arrow)
        }
        popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = builder.modal
            isFocusable = builder.modal
            // Here animated only chooses between no window animation and the default one; in the
            // library, animated moves the tooltip back and forth while it shows.
            if (!builder.animated) animationStyle = 0
            setOnDismissListener { builder.onDismissListener?.onDismiss(this@SimpleTooltip) }
        }
        content.setOnClickListener { dismiss() }
    }

    val isShowing: Boolean get() = popup.isShowing

    fun show() {
        val anchor = builder.anchorView ?: throw IllegalStateException("Anchor view not set")
        val content = popup.contentView
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Every other gravity, CENTER included, falls to the last case and shows below the anchor;
        // the library centres a CENTER tooltip over the anchor's middle.
        val (x, y) = when (builder.gravity) {
            Gravity.START -> -content.measuredWidth to -(anchor.height + content.measuredHeight) / 2
            Gravity.END -> anchor.width to -(anchor.height + content.measuredHeight) / 2
            Gravity.TOP -> (anchor.width - content.measuredWidth) / 2 to -(anchor.height + content.measuredHeight)
            else -> (anchor.width - content.measuredWidth) / 2 to 0
        }
        popup.showAsDropDown(anchor, x, y)
    }

    fun dismiss() {
        popup.dismiss()
    }

    fun interface OnDismissListener {
        fun onDismiss(tooltip: SimpleTooltip)
    }

    class Builder(internal val context: Context) {
        internal var anchorView: View? = null
        internal var text: CharSequence = ""
        internal var gravity = Gravity.BOTTOM
        internal var animated = false
        internal var showArrow = true
        internal var modal = false
        internal var arrowColor: Int? = null
        internal var backgroundColor = Color.DKGRAY
        internal var textColor = Color.WHITE
        internal var onDismissListener: OnDismissListener? = null

        fun anchorView(anchorView: View): Builder = apply { this.anchorView = anchorView }
        fun text(text: CharSequence): Builder = apply { this.text = text }
        fun text(@StringRes textRes: Int): Builder = apply { text = context.getString(textRes) }
        fun gravity(gravity: Int): Builder = apply { this.gravity = gravity }
        fun animated(animated: Boolean): Builder = apply { this.animated = animated }
        fun showArrow(showArrow: Boolean): Builder = apply { this.showArrow = showArrow }
        fun modal(modal: Boolean): Builder = apply { this.modal = modal }
        fun arrowColor(arrowColor: Int): Builder = apply { this.arrowColor = arrowColor }
        fun backgroundColor(backgroundColor: Int): Builder = apply { this.backgroundColor = backgroundColor }
        fun textColor(textColor: Int): Builder = apply { this.textColor = textColor }

        /** The overlay is not drawn: any value keeps the screen behind as it is. */
        fun transparentOverlay(transparentOverlay: Boolean): Builder = this
        fun onDismissListener(onDismissListener: OnDismissListener): Builder = apply { this.onDismissListener = onDismissListener }
        /**
         * Builds without an anchor, so the missing anchor fails only in show; the library's build
         * throws at once.
         */
        fun build(): SimpleTooltip = SimpleTooltip(this)
    }
}
