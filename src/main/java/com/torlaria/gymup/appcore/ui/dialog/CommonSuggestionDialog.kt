/*
 * Shows a Material alert dialog around an inflated custom layout. Its title, message and two
 * button labels come from fragment arguments written by the companion show(). Each button notifies
 * the listener and then dismisses, while a cancel notifies onCancelled instead. The listener is
 * kept only in a field that show() assigns, not in the arguments.
 */
package com.torlaria.gymup.appcore.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.torlaria.gymup.appcore.databinding.DialogCommonSuggestionBinding
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.setTextOrHide
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Универсальный диалог предложений.
 *
 * Title (your title or null).
 * Message (your message) or null.
 * Positive button (your positive button title),
 * Negative button (your negative button title).
 */
class CommonSuggestionDialog : DialogFragment() {
    private var listener: Listener? = null
    private lateinit var binding: DialogCommonSuggestionBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogCommonSuggestionBinding.inflate(layoutInflater)

        // Throws if no arguments are set, but instances made through show() always have them.
        val args = requireArguments()
        binding.tvTitle.setTextOrHide(args.getString(ARGS_TITLE))
        binding.tvMsg.setTextOrHide(args.getString(ARGS_MSG))
        // The positive label is never null when it comes from show(); the other three values may
        // be null and reach setTextOrHide as such.
        binding.btnPositive.setTextOrHide(args.getString(ARGS_POSITIVE))
        binding.btnNegative.setTextOrHide(args.getString(ARGS_NEGATIVE))

        // dismiss() does not go through onCancel, so a button press never also fires onCancelled.
        binding.btnPositive.setOnSafeClickListener {
            listener?.onPositiveClicked()
            dismiss()
        }
        binding.btnNegative.setOnSafeClickListener {
            listener?.onNegativeClicked()
            dismiss()
        }

        // A missing or null cancellable argument reads as the default true, so show(...,
        // cancellable = null) leaves the dialog cancellable. The same value is applied to both the
        // fragment and the builder.
        isCancelable = args.getBoolean(ARGS_CANCELLABLE, true)
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setCancelable(args.getBoolean(ARGS_CANCELLABLE, true))

        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancelled()
    }

    interface Listener {
        fun onPositiveClicked()
        fun onNegativeClicked()
        fun onCancelled()
    }

    companion object {
        private const val ARGS_TITLE = "title"
        private const val ARGS_MSG = "msg"
        private const val ARGS_POSITIVE = "positive"
        private const val ARGS_NEGATIVE = "negative"
        private const val ARGS_CANCELLABLE = "cancellable"

        private const val TAG = "CommonSuggestionDialog"

        fun show(
            fm: FragmentManager,
            title: String?,
            msg: String?,
            positive: String,
            negative: String?,
            cancellable: Boolean?,
            listener: Listener
        ) {
            CommonSuggestionDialog().apply {
                arguments = bundleOf(
                    ARGS_TITLE to title,
                    ARGS_MSG to msg,
                    ARGS_POSITIVE to positive,
                    ARGS_NEGATIVE to negative,
                    ARGS_CANCELLABLE to cancellable
                )
                // Inside apply, this.listener is the dialog's field, while the bare listener is
                // the parameter.
                this.listener = listener
            }.show(fm, TAG)
        }
    }
}
