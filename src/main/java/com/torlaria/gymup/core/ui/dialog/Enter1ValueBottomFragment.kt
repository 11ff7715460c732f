package com.torlaria.gymup.core.ui.dialog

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

import com.torlaria.gymup.common.utils.setOnSafeClickListener
import com.torlaria.gymup.databinding.Dialog1valueBottomBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class Enter1ValueBottomFragment : BottomSheetDialogFragment() {

    companion object {
        private const val ARGS_SAVED_COMMENT = "saved_comment"
        private const val ARGS_EDITED_COMMENT = "edited_comment"

        /**
         * newInstance constructor for creating fragment
         * @return Enter1ValueBottomFragment
         */
        fun newInstance(
            savedComment: String?,
            editedComment: String?
        ): Enter1ValueBottomFragment {
            val f = Enter1ValueBottomFragment()
            f.arguments = bundleOf(
                ARGS_SAVED_COMMENT to savedComment,
                ARGS_EDITED_COMMENT to editedComment
            )
            return f
        }
    }

    /**
     * Listener, hint and multiline are plain fields, not arguments: set them before the view is
     * created. A recreated sheet has them reset and closes itself in onCreate.
     */
    private var listener: BottomSheetListener? = null
    private var hint: String? = null
    private var multiline = false
    private lateinit var binding: Dialog1valueBottomBinding
    private var savedComment: String? = null
    private var editedComment: String? = null

    fun setListener(listener: BottomSheetListener?) {
        this.listener = listener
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Draft text arrives through arguments.
        savedComment = requireArguments().getString(ARGS_SAVED_COMMENT)
        editedComment = requireArguments().getString(ARGS_EDITED_COMMENT)

        binding = Dialog1valueBottomBinding.inflate(layoutInflater)

        hint?.let { binding.etValue.hint = it }
        // Unless multiline, input is one line and the keyboard shows a Done action.
        if (!multiline) {
            binding.etValue.isSingleLine = true
            binding.etValue.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        binding.etValue.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Add is hidden while the text equals the saved comment; a null saved comment counts
            // as empty, so an empty field with nothing saved hides Add.
            override fun afterTextChanged(s: Editable) {
                val comment = savedComment ?: ""
                binding.ivAdd.visibility = if (s.toString() == comment) View.INVISIBLE else View.VISIBLE
            }
        })

        binding.ivAdd.setOnSafeClickListener {
            // Empty input is reported as null.
            listener?.onAddClicked(binding.etValue.text.toString().ifEmpty { null })
            dismiss()
        }

        // Set after the watcher is attached, so Add visibility is computed for the initial text;
        // an edited draft wins over the saved comment.
        binding.etValue.setText(editedComment ?: savedComment)
        binding.etValue.requestFocus() // set focus to input field, but keyboard is still not shown
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        return binding.root
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Reports the unsaved text, empty as null, so a cancelled edit is not lost.
        listener?.onCancel(binding.etValue.text.toString().ifEmpty { null })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Interface make changes with data
     */
    interface BottomSheetListener {
        /**
         * Method is called if user click 'Add' button
         * @param comment entered value
         */
        fun onAddClicked(comment: String?)

        /**
         * Method is called if entered value edit cancelled
         * @param comment value entered before cancel
         */
        fun onCancel(comment: String?)

    }
}
