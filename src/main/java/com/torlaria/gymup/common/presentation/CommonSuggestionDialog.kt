/*
 * Shows a Material alert dialog with a positive button and an optional title, message and negative
 * button. The companion show puts the texts into fragment arguments, stores the listener on the
 * new instance and adds the fragment under a fixed tag. onCreateDialog reads those arguments,
 * fills the inflated view and wires each button to notify the listener and then dismiss.
 */
package com.torlaria.gymup.common.presentation

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.setTextOrHide
import com.torlaria.gymup.databinding.DialogCommonSuggestionBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Диалог, показываемый пользователю, в котором предлагается что-то сделать
 */
class CommonSuggestionDialog : DialogFragment() {

    private lateinit var binding: DialogCommonSuggestionBinding
    /**
     * Set only by show, and the safe calls let the buttons still dismiss when it is null.
     */
    private var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogCommonSuggestionBinding.inflate(layoutInflater)
        val arguments = requireArguments()

        // Each text comes from show, where the title, message and negative label may be null.
        binding.tvTitle.setTextOrHide(arguments.getString(ARGS_TITLE))
        binding.tvMsg.setTextOrHide(arguments.getString(ARGS_MSG))
        binding.btnPositive.setTextOrHide(arguments.getString(ARGS_POSITIVE))
        binding.btnNegative.setTextOrHide(arguments.getString(ARGS_NEGATIVE))

        // The listener is notified before dismiss. Dismissing from a button does not go through
        // onCancel, so onCancelled is not fired as well.
        binding.btnPositive.setOnSafeClickListener {
            listener?.onPositiveClicked()
            dismiss()
        }

        binding.btnNegative.setOnSafeClickListener {
            listener?.onNegativeClicked()
            dismiss()
        }

        // Defaults to true when the key is absent or was stored as null, since show accepts a null
        // cancellable.
        isCancelable = arguments.getBoolean(ARGS_CANCELLABLE, true)

        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setCancelable(arguments.getBoolean(ARGS_CANCELLABLE, true))
            .create()
    }

    /**
     * Reached when the dialog is cancelled rather than closed by a button, after the base handling
     * runs.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancelled()
    }

    interface Listener {
        fun onCancelled()
        fun onPositiveClicked()
        fun onNegativeClicked()
    }

    companion object {
        private const val TAG = "CommonSuggestionDialog"
        private const val ARGS_TITLE = "title"
        private const val ARGS_MSG = "msg"
        private const val ARGS_CANCELLABLE = "cancellable"
        private const val ARGS_POSITIVE = "positive"
        private const val ARGS_NEGATIVE = "negative"

        fun show(
            fm: FragmentManager,
            title: String?,
            msg: String?,
            positive: String,
            negative: String?,
            cancellable: Boolean?,
            listener: Listener,
        ) {
            val df = CommonSuggestionDialog().apply {
                arguments = bundleOf(
                    ARGS_TITLE to title,
                    ARGS_MSG to msg,
                    ARGS_POSITIVE to positive,
                    ARGS_NEGATIVE to negative,
                    ARGS_CANCELLABLE to cancellable
                )
                this.listener = listener
            }
            df.show(fm, TAG)
        }
    }
}
