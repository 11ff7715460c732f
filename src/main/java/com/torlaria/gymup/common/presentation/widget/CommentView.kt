/*
 * Editable comment field with a title, an optional choose button and a more button that opens a
 * menu with a clear action. Styled attributes are read once in init to set edit locking and button
 * visibility, and then the listeners are wired. Typing flows back into text through a TextWatcher,
 * and the text setter in turn shows the more button only for non-empty text. Taps and menu actions
 * are forwarded to actionListener; while it is null they are dropped.
 */
package com.torlaria.gymup.common.presentation.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.allowLinkOpeningOnTap
import com.torlaria.gymup.common.utils.layoutInflater
import com.torlaria.gymup.common.utils.textOrNull
import com.torlaria.gymup.databinding.LayoutCommentBinding

class CommentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private val binding = LayoutCommentBinding.inflate(layoutInflater, this, true)
    var actionListener: ActionListener? = null

    /** Текст  */
    var text: String? = null
        set(value) {
            field = value

            // Skipping setText when the field already matches keeps the assignment made from
            // afterTextChanged from re-entering the watcher and resetting the editor.
            if(binding.etText.textOrNull() != value) {
                binding.etText.setText(value)
            }

            // Whenever text is assigned, this replaces the visibility that init set from
            // showClearButton.
            binding.ibMore.isVisible = !value.isNullOrEmpty()
        }

    /** Запретить прямое редактирование  */
    var preventDirectEdit = false
        set(value) {
            field = value

            if (value) {
                binding.etText.isCursorVisible = false
                binding.etText.isLongClickable = false
                binding.etText.isClickable = false
                binding.etText.isFocusable = false
                binding.etText.isSelected = false
                // A null key listener stops keyboard input, so the text can change only through
                // the text property.
                binding.etText.keyListener = null
                binding.etText.setBackgroundResource(android.R.color.transparent)
            }
        }

    /** Отобразить ли кнопку "Выбрать" ?  */
    private var showChooseButton = false

    /** Отобразить ли кнопку "Очистить" ?  */
    private var showClearButton = false

    init {
        attrs.let {
            // attrs may be null, and then the defaults below apply: editing is allowed and both
            // buttons are shown.
            val typedArray = context.theme
                .obtainStyledAttributes(it, R.styleable.CommentView, 0, 0)
            try {
                preventDirectEdit = typedArray.getBoolean(R.styleable.CommentView_preventDirectEdit, false)
                showChooseButton = typedArray.getBoolean(R.styleable.CommentView_showChooseButton, true)
                showClearButton = typedArray.getBoolean(R.styleable.CommentView_showClearButton, true)
            } finally {
                // Recycled in finally so the array is returned even if a read throws.
                typedArray.recycle()
            }
        }

        binding.etText.allowLinkOpeningOnTap()
        binding.tvChoose.isVisible = showChooseButton
        binding.ibMore.isVisible = showClearButton

        setViewListeners()
    }

    /** Установить слушателей для объектов  */
    private fun setViewListeners() {
        // Taps on the title and on the text both report onCommentClicked.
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
                // An emptied field is stored as null, so cleared text and no text look the same to
                // anyone reading text.
                text = s.toString().ifEmpty { null }
            }
        })

        binding.tvChoose.setOnSafeClickListener {
            actionListener?.onChooseClicked()
        }

        binding.ibMore.setOnSafeClickListener { view ->
            showPopupMenu(view)
        }
    }

    private fun showPopupMenu(v: View) {
        PopupMenu(context, v, Gravity.RIGHT).apply {
            inflate(R.menu.pm_comment)
            // Only the clear item is consumed; any other item returns false.
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_clear -> {
                        actionListener?.onClearClicked()
                        true
                    }
                    else -> false
                }
            }
            show()
        }
    }

    interface ActionListener {
        fun onCommentClicked()
        fun onChooseClicked()
        fun onClearClicked()
    }
}
