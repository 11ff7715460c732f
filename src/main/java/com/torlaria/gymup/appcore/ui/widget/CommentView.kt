/*
 * A compound comment field that inflates its layout into itself, reads three styled attributes,
 * and keeps the public text property in step with the inner edit field in both directions. Edits
 * made in the field flow back into text through a text watcher, while setting text from code
 * updates the field. Taps on the title, the field and the choose button, plus the clear item in
 * the popup menu, are forwarded to the ActionListener.
 */
package com.torlaria.gymup.appcore.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout

import com.torlaria.gymup.appcore.R
import com.torlaria.gymup.appcore.databinding.LayoutCommentBinding
import com.torlaria.gymup.appcore.utils.allowLinkOpeningOnTap
import com.torlaria.gymup.appcore.utils.getLayoutInflater
import com.torlaria.gymup.appcore.utils.textOrNull
import com.torlaria.gymup.core.setOnSafeClickListener

class CommentView @JvmOverloads constructor(
    context: Context,
	attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs){

    /**
     * Declared before the init block because initializers run in declaration order, and the
     * setters used in init need the binding.
     */
    private val binding = LayoutCommentBinding.inflate(
        this.getLayoutInflater(),
        this,
        true
    )

    private var showChooseButton: Boolean = false
    private var showClearButton: Boolean = false
    var actionListener: ActionListener? = null
    /**
     * Only true changes the field; setting false later does not restore editing.
     */
    var preventDirectEdit: Boolean = false
        set(value) {
            field = value
            if (value) {
                binding.etText.apply {
                    isCursorVisible = false // чтобы не мигал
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
            // Without this check, the watcher's assignment to text would call setText again,
            // re-enter the watcher and reset the cursor on each keystroke.
            if (binding.etText.textOrNull() != value) {
                binding.etText.setText(value)
            }
            // The more button follows the text: null or "" hides it, and "a" shows it.
            binding.ibMore.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

    init {
        // Missing attributes fall back to false, true and true; recycle runs in finally even if
        // reading fails.
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.CommentView, 0, 0
        ).apply {
            try {
                // Assigned through the setter so that a true value disables the field right away.
                preventDirectEdit = getBoolean(R.styleable.CommentView_prevent_direct_edit,false)
                showChooseButton = getBoolean(R.styleable.CommentView_show_choose_button, true)
                showClearButton = getBoolean(R.styleable.CommentView_show_clear_button, true)
            } finally {
                recycle()
            }
        }
        binding.etText.allowLinkOpeningOnTap()

        binding.tvChoose.visibility = if (showChooseButton) View.VISIBLE else View.GONE
        binding.ibMore.visibility = if (showClearButton) View.VISIBLE else View.GONE

        setViewListeners()
    }

    private fun setViewListeners() {
        binding.tvTitle.setOnSafeClickListener {actionListener?.onCommentClicked()}
        binding.etText.setOnSafeClickListener {actionListener?.onCommentClicked()}
        binding.etText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(letters: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(letters: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Empty input is stored as null, which also hides the more button.
                text = editable.toString().ifEmpty { null }
            }
        })

        binding.tvChoose.setOnSafeClickListener { actionListener?.onChooseClicked() }
        binding.ibMore.setOnSafeClickListener { showPopupMenu(it) }
    }

    private fun showPopupMenu(v: View) {
        PopupMenu(context, v, Gravity.RIGHT).apply {
            inflate(R.menu.pm_comment)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_clear -> {
                        actionListener?.onClearClicked()
                        // Returning true marks the click as handled; other items return false.
                        return@setOnMenuItemClickListener true
                    }
                    else -> return@setOnMenuItemClickListener false
                }
            }
            show()
        }
    }

    interface ActionListener {
        fun onClearClicked()
        fun onCommentClicked()
        fun onChooseClicked()
    }
}
