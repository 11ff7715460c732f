/*
 * Bottom sheet with one text field for entering or editing a value, seeded from two argument
 * strings. The add icon shows only while the text differs from the saved value. Pressing it
 * reports the text, or null when empty, and dismisses. Cancelling also reports the text, and
 * closing sets the activity's soft input mode to hidden.
 */
package com.torlaria.gymup.appcore.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf

import com.torlaria.gymup.appcore.databinding.Dialog1valueBottomBinding
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.setTextOrHide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Окно с полем ввода 1го значения (+ опциональный заголовок, подсказка).
 */
class Enter1ValueBottomFragment : BottomSheetDialogFragment() {
    /**
     * Listener, title, hint and multiline are plain fields set through the setters before showing;
     * they are not stored in the arguments.
     */
    private var listener: BottomSheetListener? = null
    private lateinit var binding: Dialog1valueBottomBinding
    private var title: String? = null
    /**
     * Baseline text that the add icon is compared against; editedComment, if non-null, is shown
     * first instead.
     */
    private var savedComment: String? = null
    private var editedComment: String? = null
    private var multiline: Boolean = false
    private var hint: String? = null


    interface BottomSheetListener {
        fun onAddClicked(comment: String?)
        fun onCancel(comment: String?)
    }

    fun setListener(listener: BottomSheetListener?) {
        this.listener = listener
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setHint(customHint: String?) {
        hint = customHint
    }

    fun setMultiline(multiline: Boolean) {
        this.multiline = multiline
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is not kept in the arguments, so a sheet rebuilt after a rotation or a
        // process restore closes instead of showing an add button that reports to nobody.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        savedComment = requireArguments().getString(ARGS_SAVED_COMMENT)
        editedComment = requireArguments().getString(ARGS_EDITED_COMMENT)

        binding = Dialog1valueBottomBinding.inflate(layoutInflater)
        binding.tvTitle.setTextOrHide(title)
        hint?.let { binding.etValue.hint = it }   // заменяем подсказку если есть

        // When false, the field becomes single line with a Done action; when true, the layout's
        // own input settings stay.
        if (!multiline) {
            binding.etValue.setSingleLine(true)
            binding.etValue.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        binding.etValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // A null saved value compares as empty, so with nothing saved, empty text hides the
            // add icon and typing "a" shows it.
            override fun afterTextChanged(s: Editable) {
                val savedComment = savedComment ?: ""
                binding.ivAdd.visibility = if (s.toString() == savedComment) View.INVISIBLE
                else View.VISIBLE
            }
        })

        binding.ivAdd.setOnSafeClickListener {
            // Empty text is reported as null.
            listener?.onAddClicked(binding.etValue.text.toString().ifEmpty { null })
            dismiss()
        }

        // The watcher is already attached, so this setText sets the add icon's initial visibility.
        // Saved "ab" with edited "abc" shows the icon, while edited null with saved "ab" hides it.
        binding.etValue.setText(editedComment ?: savedComment)
        binding.etValue.requestFocus()

        // показываем клавиатуру
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        return binding.root
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // скрываем клавиатуру
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Reports the current text, or null if empty, so input typed but not added still reaches
        // the listener.
        listener?.onCancel(binding.etValue.text.toString().ifEmpty { null })
    }

    /**
     * Runs on every close, including after add, which does not pass through onCancel.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // скрываем клавиатуру
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    companion object {
        private const val ARGS_SAVED_COMMENT = "saved_comment"
        private const val ARGS_EDITED_COMMENT = "edited_comment"

        /**
         * Only the two strings go into the arguments; the other settings must be applied through
         * the setters on the returned instance.
         */
        fun newInstance(
            savedComment: String?,
            editedComment: String?
        ) =
            Enter1ValueBottomFragment().apply {
                arguments = bundleOf(
                    ARGS_SAVED_COMMENT to savedComment,
                    ARGS_EDITED_COMMENT to editedComment
                )
            }
    }
}
