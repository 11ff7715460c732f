/*
 * Shows the list of users in a RecyclerView and hands every tap, FAB press and resume to
 * UsersViewModel, which decides what happens next. The fragment only renders state. It collects
 * three view-model flows tied to the view lifecycle. Two of them toggle the suggestion section and
 * swap the list, showing a hint when the list is empty. The third carries one-shot commands such
 * as toasts, dialogs, navigation and opening a URL. In selection mode, a chosen user id goes back
 * to the caller as a fragment result under the companion keys before the screen pops.
 */
package com.torlaria.gymup.feature.user.presentation.users

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.SectionsChangeController
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.shakeView
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentUsersBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class UsersFragment : MyFragment(), FloatingActionButtonController, SectionsChangeController {

    /**
     * Tells the SectionsChangeController contract that section changes are not allowed while this
     * screen is shown.
     */
    override val isSectionsChangeAllowed = false

    private lateinit var binding: FragmentUsersBinding
    private val args by navArgs<UsersFragmentArgs>()

    /**
     * The selection-mode flag from the navigation arguments is passed into the view model's
     * constructor through Koin, so the view model's behaviour can depend on it.
     */
    private val viewModel: UsersViewModel by viewModel { parametersOf(args.selectionMode) }

    private val adapter by lazy { UsersAdapter() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own layoutInflater and no parent, so the root gets no
        // layout params from the container at this point.
        binding = FragmentUsersBinding.inflate(layoutInflater)

        initList()
        setViewListeners()
        // Observers start only after the binding is assigned, because every collector writes to
        // binding views. They run in viewLifecycleOwner's scope, so they are cancelled when the
        // view is destroyed.
        setViewModelObservers()

        if (args.selectionMode) {
            toolbarSubTitle = getString(R.string.action_chooseListItem)
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including after popping back from the editor or
        // profile screens opened from here.
        viewModel.onResumed()
    }

    private fun setViewListeners() {
        binding.apply {
            inHint.root.setOnSafeClickListener {
                viewModel.onHintClicked()
            }
            btnBuy.setOnSafeClickListener {
                viewModel.onBuyButtonClicked()
            }
            btnDisable.setOnSafeClickListener {
                viewModel.onDisableButtonClicked()
            }
        }
    }

    override val fabImageResource: Int
        get() = R.drawable.ic_add_white_24dp

    override fun onFabClicked() {
        viewModel.onAddUserClicked()
    }

    private fun initList() {
        // The adapter reports whole UserItem rows, and both callbacks pass only the wrapped user
        // on to the view model.
        adapter.actionListener = object : UsersAdapter.ActionListener {
            override fun onItemClick(userItem: UserItem) {
                viewModel.onUserClicked(userItem.user)
            }

            override fun onItemEditButtonClick(userItem: UserItem) {
                viewModel.onEditButtonClicked(userItem.user)
            }
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
    }

    private fun setViewModelObservers() {
        viewModel.errorSectionVisibleFlow
            .onEach { isVisible ->
                binding.clSuggestionSection.visibility = if (isVisible) View.VISIBLE else View.GONE
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.usersFlow
            .onEach { items ->
                TransitionManager.beginDelayedTransition(
                    binding.root,
                    Fade()
                )
                // The hint appears only for an empty list. Tapping it opens the hint dialog
                // through the view model.
                binding.inHint.root.visibility =
                    if (items.isEmpty()) View.VISIBLE else View.GONE
                adapter.submitList(items)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.commandFlow
            .onEach { command ->
                when (command) {
                    is UsersViewModel.Command.ShowToast -> {
                        toast(command.msg)
                    }

                    UsersViewModel.Command.ShakeErrorSection -> {
                        binding.clSuggestionSection.shakeView()
                    }

                    UsersViewModel.Command.ShowHintDialog -> {
                        uiHelper.showHintDialog(R.string.users_screenDescription_hint)
                    }

                    is UsersViewModel.Command.NavigateToInfoAeScreen -> {
                        navigateToUserInfoAeFragment(command.userId)
                    }

                    is UsersViewModel.Command.NavigateBackWithResult -> {
                        // The result is set before popping, so the previous destination can read
                        // the id from the bundle under EXTRA_RESULT_USER_ID once its listener for
                        // this request key is active again.
                        setFragmentResult(
                            requestKey = EXTRA_REQUEST_KEY_USER_ID,
                            result = bundleOf(EXTRA_RESULT_USER_ID to command.userId)
                        )
                        findNavController().popBackStack()
                    }

                    UsersViewModel.Command.NavigateBack -> {
                        findNavController().popBackStack()
                    }

                    UsersViewModel.Command.NavigateToProfileScreen -> {
                        navigateToProfileFragment()
                    }

                    is UsersViewModel.Command.OpenUrl -> {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(command.uriStr)))
                    }

                    UsersViewModel.Command.ShowSuccessPaymentDialog -> {
                        uiHelper.showSuccessPaymentDialog()
                    }
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun navigateToUserInfoAeFragment(userId: Long?) {
        // The navigation argument is a non-null Long, so a null id is mapped to Long.MIN_VALUE.
        // For example, null becomes Long.MIN_VALUE while 42 stays 42.
        findNavController().navigateSafe(
            UsersFragmentDirections.actionUsersFragmentToUserInfoAeFragment(userId ?: Long.MIN_VALUE)
        )
    }

    private fun navigateToProfileFragment() {
        // If the profile screen sits directly below this one, popping returns to that existing
        // entry instead of stacking a second copy. Otherwise the app navigates forward to it.
        val previousBackStackEntry = findNavController().previousBackStackEntry
        if (previousBackStackEntry?.destination?.id == R.id.profileFragment) {
            findNavController().popBackStack()
        } else {
            findNavController().navigateSafe(UsersFragmentDirections.actionUsersFragmentToProfileFragment())
        }
    }

    companion object {
        /**
         * Callers listen for this request key and read the selected id under EXTRA_RESULT_USER_ID.
         */
        const val EXTRA_REQUEST_KEY_USER_ID = "requestKeyUserId"
        const val EXTRA_RESULT_USER_ID = "resultUserId"
    }
}
