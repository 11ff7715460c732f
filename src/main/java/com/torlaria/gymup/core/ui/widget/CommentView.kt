/*
 * A comment box built from an inflated layout: a title, an editable text field, a choose button
 * and a more button whose popup offers clear. The public text property and the text field stay in
 * sync both ways: typing updates text through a watcher, and assigning text writes into the field.
 * XML attributes set the starting flags in init, then taps are forwarded to actionListener, and do
 * nothing while it is null.
 */
package com.torlaria.gymup.core.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.setOnSafeClickListener
import com.torlaria.gymup.core.utils.allowLinkOpeningOnTap
import com.torlaria.gymup.core.utils.layoutInflater
import com.torlaria.gymup.core.utils.textOrNull
import com.torlaria.gymup.databinding.LayoutCommentBinding

class CommentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Declared before init, so the layout is already inflated and attached when init and the
     * preventDirectEdit setter use it.
     */
    private val binding = LayoutCommentBinding.inflate(layoutInflater, this, true)

    /**
     * Only true changes the field, making it read-only by removing cursor, focus, selection and
     * key input; assigning false afterwards just records the flag.
     */
    var preventDirectEdit: Boolean = false
        set(value) {
            field = value
            if (value) {
                binding.etText.apply {
                    isCursorVisible = false
                    isLongClickable = false
                    isClickable = false
                    isFocusable = false
                    isSelected = false
                    keyListener = null
                    setBackgroundResource(android.R.color.transparent)
                }
            }
        }

    var text: String? = null
        set(value) {
            field = value

            // setText fires the watcher, which assigns text again; this equality check stops that
            // second assignment from calling setText once more.
            if (binding.etText.textOrNull() != value) { // prevent recursion
                binding.etText.setText(value)
            }

            // This replaces the visibility chosen from showClearButton in init, so the more button
            // follows whether there is text.
            binding.ibMore.visibility =
                if (value.isNullOrEmpty()) GONE
                else VISIBLE
        }

    private var showChooseButton: Boolean = false
    private var showClearButton: Boolean = false

    interface ActionListener {
        /**
         * Called when choose button clicked
         */
        fun onChooseClicked()

        /**
         * Called when clear btn clicked
         */
        fun onClearClicked()

        /**
         * Called when comment clicked
         */
        fun onCommentClicked()
    }
    var actionListener: ActionListener? = null

    init {
        // Absent attributes default to editing allowed and both buttons shown; recycling in
        // finally returns the array even if reading throws.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.CommentView, 0, 0)
        try {
            preventDirectEdit = a.getBoolean(R.styleable.CommentView_preventDirectEdit, false)
            showChooseButton = a.getBoolean(R.styleable.CommentView_showChooseButton, true)
            showClearButton = a.getBoolean(R.styleable.CommentView_showClearButton, true)
        } finally {
            a.recycle()
        }
        binding.etText.allowLinkOpeningOnTap()
        binding.tvChoose.visibility = if (showChooseButton) VISIBLE else GONE
        binding.ibMore.visibility = if (showClearButton) VISIBLE else GONE
        setViewListeners()
    }

    private fun setViewListeners() {
        binding.tvTitle.setOnSafeClickListener {
            actionListener?.onCommentClicked()
        }
        binding.etText.setOnSafeClickListener {
            actionListener?.onCommentClicked()
        }
        binding.etText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // An emptied field is stored as null rather than an empty string.
                text = s.toString().ifEmpty { null }
            }
        })
        binding.tvChoose.setOnSafeClickListener {
            actionListener?.onChooseClicked()
        }
        binding.ibMore.setOnSafeClickListener {
            showPopupMenu(it)
        }
    }

    private fun showPopupMenu(v: View) {
        PopupMenu(context, v, Gravity.RIGHT).apply {
            inflate(R.menu.pm_comment)
            setOnMenuItemClickListener {
                // Only the clear item is consumed; any other item returns false and is left to
                // default handling.
                if (it.itemId == R.id.menu_clear) {
                    actionListener?.onClearClicked()
                    true
                } else {
                    false
                }
            }
            show()
        }
    }
}
