/*
 * Shows the photo synchronization screen by forwarding button clicks to SyncPhotosViewModel and
 * rendering the state flows that the view model exposes. onCreateView inflates the binding, wires
 * the click listeners and then starts one collector per flow. The collectors toggle the permission
 * panel, update the message, photo, progress bar and button labels, and handle navigation
 * commands. The view model drives every screen change, and the fragment only reflects whatever
 * each flow emits.
 */
package com.torlaria.gymup.backup.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.setImageOrHide
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.setTextOrHide
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.common.utils.percentageOf
import com.torlaria.gymup.databinding.FragmentSyncPhotosBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The screen allows to synchronize photos.
 */
class SyncPhotosFragment : MyFragment() {

    /**
     * Assigned in onCreateView and read by every listener and collector, so nothing may touch it
     * before inflation.
     */
    private lateinit var binding: FragmentSyncPhotosBinding
    private val viewModel by viewModel<SyncPhotosViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // This must come before setViewListeners and setViewModelObservers, because both read the
        // lateinit binding and would throw UninitializedPropertyAccessException if it were still
        // unassigned.
        binding = FragmentSyncPhotosBinding.inflate(layoutInflater)
        setViewListeners()
        setViewModelObservers()
        setToolbarTitle(getString(R.string.title_syncImages))
        return binding.root
    }

    private fun setViewListeners() {

        /* Need permission */

        binding.inNeedPermission.btContinue.setOnSafeClickListener {
            viewModel.onAllowClicked()
        }

        /* Other */

        binding.btRetry.setOnSafeClickListener {
            viewModel.onRetryButtonClicked()
        }

        binding.btCancelAction.setOnSafeClickListener {
            viewModel.onCancelActionButtonClicked()
        }
    }

    /**
     * Each flow is collected in viewLifecycleOwner's lifecycleScope, so collection is cancelled
     * when the view is destroyed and starts again with the next onCreateView.
     */
    private fun setViewModelObservers() {

        /* Need permission */

        viewModel.needPermissionVisibleFlow.onEach {
            with(binding.inNeedPermission) {
                this.root.visibility = if (it) View.VISIBLE else View.GONE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        /* Other */

        viewModel.msgFlow.onEach {
            binding.tvMsg.setTextOrHide(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.photoFlow.onEach {
            binding.ivPhoto.setImageOrHide(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // A null progress hides both the bar and the percentage. A progress with a null
        // totalAmount shows an indeterminate bar. A progress with both amounts shows a determinate
        // bar plus a percentage label.
        viewModel.progressFlow.onEach { progress ->
            when (progress) {
                null -> {
                    binding.pbProgress.visibility = View.GONE
                    binding.tvPercent.visibility = View.GONE
                }

                else -> {
                    binding.pbProgress.visibility = View.VISIBLE
                    when (progress.totalAmount) {
                        null -> binding.pbProgress.isIndeterminate = true
                        else -> {
                            binding.pbProgress.isIndeterminate = false
                            // max is set before progress so that doneAmount is measured against
                            // the current total rather than the previous one.
                            binding.pbProgress.max = progress.totalAmount
                            binding.pbProgress.progress = progress.doneAmount
                            // toInt truncates the fraction, so a result of 33.3 is shown as "33
                            // %".
                            val i = percentageOf(progress.doneAmount, progress.totalAmount).toInt()
                            binding.tvPercent.setTextOrHide("$i %")
                        }
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.retryButtonTextFlow.onEach {
            binding.btRetry.setTextOrHide(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.cancelActionButtonTextFlow.onEach {
            binding.btCancelAction.setTextOrHide(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Only NavigateBack and NavigateToProfile lead to navigation, and any other command is
        // collected with no effect.
        viewModel.commandFlow.onEach {
            if (it == SyncPhotosViewModel.Command.NavigateBack) {
                findNavController().popBackStack()
            } else if (it == SyncPhotosViewModel.Command.NavigateToProfile) {
                val action = SyncPhotosFragmentDirections
                    .actionSyncPhotosFragmentToProfileFragment()
                findNavController().navigateSafe(action)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
