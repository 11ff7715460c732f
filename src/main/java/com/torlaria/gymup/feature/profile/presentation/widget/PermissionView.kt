/*
 * Custom layout showing one permission's title, summary, grant status, an allow button and a
 * checkbox for turning off automatic requests. Title, summary and whether auto-request is possible
 * come from XML attributes at construction. The owner sets granted, active and disableAutoRequest,
 * and each setter redraws its views. Clicks are forwarded to actionListener, which the owner sets.
 */
package com.torlaria.gymup.feature.profile.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.layoutInflater
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.LayoutPermissionBinding

class PermissionView : ConstraintLayout {
    private val binding: LayoutPermissionBinding

    var active = true
        set(value) {
            field = value
            binding.root.alpha = if (value) 1f else 0.5f
            binding.btAllow.isEnabled = value
        }

    /**
     * The checkbox shows only when auto-request is possible and the permission is not granted;
     * this setter and the granted setter both apply that rule.
     */
    private var autoRequestPossible = true
        set(value) {
            field = value
            binding.cbDisableAutoRequest.isGone = !field || granted
        }

    var disableAutoRequest: Boolean = false
        set(value) {
            field = value
            // This only sets the checked state; the listener reacts to clicks, so setting this
            // does not call back.
            binding.cbDisableAutoRequest.isChecked = field
        }

    var granted: Boolean = false
        set(value) {
            field = value
            binding.tvStatus.setText(if (field) R.string.profile_permissionGranted_msg else R.string.msg_notAllowed)
            binding.tvStatus.setTextColor(context.color(if (field) R.color.green else R.color.gray))
            binding.btAllow.isVisible = !value
            binding.cbDisableAutoRequest.isGone = !autoRequestPossible || field
        }

    var actionListener: ActionListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        binding = LayoutPermissionBinding.inflate(layoutInflater, this, true)

        // Attributes are read before the listeners attach, and recycle in finally frees the
        // TypedArray even if a read throws.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.PermissionView, 0, 0)
        try {
            binding.tvTitle.text = a.getString(R.styleable.PermissionView_permission_title)
            binding.tvSummary.text = a.getString(R.styleable.PermissionView_permission_summary)
            autoRequestPossible =
                a.getBoolean(R.styleable.PermissionView_auto_request_possible, true)
        } finally {
            a.recycle()
        }
        setViewListeners()
    }

    private fun setViewListeners() {
        binding.btAllow.setOnSafeClickListener {
            actionListener?.onAllowClicked()
        }
        binding.cbDisableAutoRequest.setOnClickListener {
            // Passes the checked state after the click has toggled it.
            actionListener?.onDisableAutoRequestClicked((it as CheckBox).isChecked)
        }
    }

    interface ActionListener {
        fun onAllowClicked()
        fun onDisableAutoRequestClicked(checked: Boolean)
    }
}
