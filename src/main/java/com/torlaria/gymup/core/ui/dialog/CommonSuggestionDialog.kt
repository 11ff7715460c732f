/*
 * Shows a dialog with a title, a message and two buttons, and reports how the user left it. The
 * companion's show puts the texts and the cancel flag in the fragment arguments and hands the
 * listener over as a plain field. onCreateDialog reads them back, fills the layout and makes each
 * button call the listener, then dismiss. A cancel reaches the listener through onCancel.
 */
package com.torlaria.gymup.core.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.torlaria.gymup.common.utils.setOnSafeClickListener
import com.torlaria.gymup.common.utils.setTextOrHide
import com.torlaria.gymup.databinding.DialogCommonSuggestionBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * DialogFragment of custom content: title and message with two buttons.
 */
class CommonSuggestionDialog() : DialogFragment() {

    companion object {
        private const val TAG = "CommonSuggestionDialog"

        private const val ARGS_TITLE = "title"
        private const val ARGS_MSG = "msg"
        private const val ARGS_POSITIVE = "positive"
        private const val ARGS_NEGATIVE = "negative"
        private const val ARGS_CANCELLABLE = "cancellable"

        /**
         * Must be used to show this dialog
         */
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
                // A null cancellable is stored as null, which getBoolean later reads as the
                // default true, so null behaves like true.
                arguments = bundleOf(
                    ARGS_TITLE to title,
                    ARGS_MSG to msg,
                    ARGS_POSITIVE to positive,
                    ARGS_NEGATIVE to negative,
                    ARGS_CANCELLABLE to cancellable
                )
                // The listener is not in the arguments, so a dialog rebuilt by the framework has a
                // null listener and its buttons only dismiss.
                this@apply.listener = listener
            }.show(fm, TAG)
        }
    }

    private var listener: Listener? = null
    private lateinit var binding: DialogCommonSuggestionBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogCommonSuggestionBinding.inflate(layoutInflater)
        val args = requireArguments()

        binding.tvTitle.setTextOrHide(args.getString(ARGS_TITLE))
        binding.tvMsg.setTextOrHide(args.getString(ARGS_MSG))
        binding.btnPositive.setTextOrHide(args.getString(ARGS_POSITIVE))
        binding.btnNegative.setTextOrHide(args.getString(ARGS_NEGATIVE))

        binding.btnPositive.setOnSafeClickListener {
            listener?.onPositiveClicked()
            dismiss()
        }
        binding.btnNegative.setOnSafeClickListener {
            listener?.onNegativeClicked()
            dismiss()
        }

        // The fragment flag and the built dialog read the same argument, so the two never disagree
        // on cancelling.
        isCancelable = args.getBoolean(ARGS_CANCELLABLE, true)
        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setCancelable(args.getBoolean(ARGS_CANCELLABLE, true))
            .create()
    }

    /**
     * Buttons close through dismiss, which does not pass through onCancel, so onCancelled fires
     * only for a real cancel, never after a button callback.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancelled()
    }

    interface Listener {
        fun onPositiveClicked()
        fun onNegativeClicked()
        fun onCancelled()
    }
}
