/*
 * Shows the state of one permission as a title, a summary and a status line. It also shows an
 * allow button and a checkbox for disabling automatic requests. Title, summary and whether auto
 * request is possible come from XML attributes when the view is inflated. The granted flag decides
 * the status text and colour and which controls are visible, while active dims the view and
 * disables the button. User clicks are only forwarded to actionListener, and the owner pushes the
 * resulting state back through the properties.
 */
package com.torlaria.gymup.common.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.layoutInflater
import com.torlaria.gymup.databinding.LayoutPermissionBinding

/**
 * View to show permission states and requests to allow.
 */
class PermissionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    interface ActionListener {
        fun onAllowClicked()
        fun onDisableAutoRequestClicked(checked: Boolean)
    }

    /**
     * When the permission is granted, the allow button is hidden. The checkbox is shown only while
     * auto request is possible and the permission is not granted.
     */
    var granted = false
        set(value) {
            field = value
            binding.tvStatus.setText(if (granted) R.string.profile_permissionGranted_msg else R.string.msg_notAllowed)
            binding.tvStatus.setTextColor(color(context, if (granted) R.color.green else R.color.gray))
            binding.btAllow.visibility = if (!value) VISIBLE else GONE
            binding.cbDisableAutoRequest.visibility = if (autoRequestPossible && !granted) VISIBLE else GONE
        }
    /**
     * When inactive, the whole layout is drawn at half opacity and the allow button stops taking
     * clicks.
     */
    var active = true
        set(value) {
            field = value
            binding.root.alpha = if (value) 1.0f else 0.5f
            binding.btAllow.isEnabled = value
        }

    /**
     * Setting isChecked in code does not fire the checkbox's click listener, so this setter does
     * not call back into actionListener.
     */
    var disableAutoRequest = false
        set(value) {
            field = value
            binding.cbDisableAutoRequest.isChecked = value
        }

    /**
     * Repeats the checkbox visibility rule from granted, so the result is the same whichever of
     * the two is set last.
     */
    private var autoRequestPossible = true
        set(value) {
            field = value
            binding.cbDisableAutoRequest.visibility = if (autoRequestPossible && !granted) VISIBLE else GONE
        }

    var actionListener: ActionListener? = null

    /**
     * Declared before init, so binding exists when init runs the autoRequestPossible setter. The
     * property setters above are not run by their initial values.
     */
    private val binding = LayoutPermissionBinding.inflate(layoutInflater, this, true)

    init {
        // If an attribute is absent from the XML, its getString returns null, and autoRequest
        // defaults to true.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.PermissionView, 0, 0)
        try {
            binding.tvTitle.text = a.getString(R.styleable.PermissionView_title)
            binding.tvSummary.text = a.getString(R.styleable.PermissionView_summary)
            autoRequestPossible = a.getBoolean(R.styleable.PermissionView_autoRequest, true)
        } finally {
            a.recycle()
        }
        setViewListeners()
    }

    private fun setViewListeners() {
        binding.btAllow.setOnSafeClickListener {
            actionListener?.onAllowClicked()
        }
        // Sends the checkbox's new checked state after the click has toggled it.
        binding.cbDisableAutoRequest.setOnClickListener { view ->
            actionListener?.onDisableAutoRequestClicked((view as CheckBox).isChecked)
        }
    }
}
