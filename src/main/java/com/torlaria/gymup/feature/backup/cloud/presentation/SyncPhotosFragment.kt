/*
 * Shows the photo sync screen by mirroring a view-model's state flows into views and passing
 * button taps back to that view-model. onCreateView inflates the binding, attaches click listeners
 * and then starts one collector per flow in the view lifecycle scope, so collection is cancelled
 * when the fragment's view is destroyed. Nullable flow values hide their view, and a separate
 * command flow drives navigation either back or to the profile screen.
 */
package com.torlaria.gymup.feature.backup.cloud.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.percentageOf
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setImageOrHide
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.databinding.FragmentSyncPhotosBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel

class SyncPhotosFragment : MyFragment() {

    private lateinit var binding: FragmentSyncPhotosBinding
    private val viewModel: SyncPhotosViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must be assigned before the two calls below, since both read the binding and would hit
        // an uninitialized lateinit property otherwise.
        binding = FragmentSyncPhotosBinding.inflate(layoutInflater)

        setViewListeners()
        setViewModelObservers()

        toolbarTitle = getString(R.string.title_syncImages)
        return binding.root
    }

    private fun setViewListeners() {
        binding.inNeedPermission.btContinue.setOnSafeClickListener { viewModel.onAllowClicked() }
        binding.btRetry.setOnSafeClickListener { viewModel.onRetryButtonClicked() }
        binding.btCancelAction.setOnSafeClickListener { viewModel.onCancelActionButtonClicked() }
    }

    private fun setViewModelObservers() {
        viewModel.needPermissionVisibleFlow.onEach {
            // Comparing with true lets a null value hide the panel just as false does.
            binding.inNeedPermission.root.visibility =
                if (it == true) View.VISIBLE else View.GONE
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.msgFlow.onEach {
            binding.tvMsg.setTextOrHide(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.photoFlow.onEach {
            binding.ivPhoto.setImageOrHide(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.progressFlow.onEach {
            // A null progress value hides both the bar and the percent label.
            if (it == null) {
                binding.pbProgress.visibility = View.GONE
                binding.tvPercent.visibility = View.GONE
            } else {
                binding.pbProgress.visibility = View.VISIBLE
                // Without a known total the bar spins as indeterminate, and the percent label
                // keeps whatever it last showed.
                if (it.totalAmount == null) {
                    binding.pbProgress.isIndeterminate = true
                } else {
                    binding.pbProgress.isIndeterminate = false
                    // Max is set before progress because ProgressBar clamps progress to the
                    // current max, so a stale smaller max would cut the new value.
                    binding.pbProgress.max = it.totalAmount
                    binding.pbProgress.progress = it.doneAmount
                    // toInt drops any fraction of the percentage rather than rounding it.
                    val percent =
                        it.doneAmount.percentageOf(it.totalAmount).toInt()
                    binding.tvPercent.setTextOrHide("$percent %")
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.retryButtonTextFlow.onEach {
            binding.btRetry.setTextOrHide(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.cancelActionButtonTextFlow.onEach {
            binding.btCancelAction.setTextOrHide(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The when lists both commands, so each emitted command leads to exactly one navigation
        // call.
        viewModel.commandFlow.onEach { command ->
            when (command) {
                SyncPhotosViewModel.Command.NavigateBack -> {
                    findNavController().popBackStack()
                }

                SyncPhotosViewModel.Command.NavigateToProfile -> {
                    val action = SyncPhotosFragmentDirections.actionSyncPhotosFragmentToProfileFragment()
                    findNavController().navigateSafe(action)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
