/*
 * Shows users in a RecyclerView and passes every click (list items, hint, buy and disable buttons,
 * FAB) to UsersViewModel, which decides what happens. Three view model flows drive the screen: one
 * shows or hides the suggestion section, one fills the adapter and shows the hint when the list is
 * empty, and one carries one-off commands. The fragment turns those commands into navigation,
 * toasts, dialogs, URL intents or a fragment result. The selectionMode nav argument is handed to
 * the view model, which in that mode can return a picked user id to the previous screen.
 */
package com.torlaria.gymup.user.presentation.users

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
import com.torlaria.app_wear.utils.shakeView
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.SectionsChangeController
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentUsersBinding
import com.torlaria.app_wear.utils.setOnSafeClickListener
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class UsersFragment : MyFragment(), FloatingActionButtonController, SectionsChangeController {

    companion object {
        /**
         * A caller listens under this request key and reads the picked id from the result bundle
         * under EXTRA_RESULT_USER_ID.
         */
        const val EXTRA_REQUEST_KEY_USER_ID = "requestKeyUserId"
        const val EXTRA_RESULT_USER_ID = "resultUserId"
    }

    private val args by navArgs<UsersFragmentArgs>()
    /**
     * navArgs is read when the view model is first built, so selectionMode is fixed for that view
     * model's lifetime.
     */
    private val viewModel: UsersViewModel by viewModel { parametersOf(args.selectionMode) }

    private lateinit var binding: FragmentUsersBinding

    private val adapter: UsersAdapter by lazy {
        UsersAdapter()
    }

    override val isSectionsChangeAllowed = false

    override fun getFabImageResource(): Int = R.drawable.ic_add_white_24dp

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates with the fragment's own layoutInflater and without the container, so the root
        // is not attached here; the framework attaches the returned view.
        binding = FragmentUsersBinding.inflate(layoutInflater)

        // The adapter and its listener are set up before the observers start, so the first list
        // emission lands in a ready RecyclerView.
        initList()
        setViewListeners()
        setViewModelObservers()

        if (args.selectionMode) setToolbarSubTitle(getString(R.string.action_chooseListItem))

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including when the screen comes back from a screen opened on top
        // of it.
        viewModel.onResumed()
    }

    private fun setViewListeners() {
        binding.inHint.root.setOnSafeClickListener {
            viewModel.onHintClicked()
        }
        binding.btnBuy.setOnSafeClickListener {
            viewModel.onBuyButtonClicked()
        }
        binding.btnDisable.setOnSafeClickListener {
            viewModel.onDisableButtonClicked()
        }
    }

    override fun onFabClicked() {
        viewModel.onAddUserClicked()
    }

    private fun initList() {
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
        viewModel.errorSectionVisibleFlow.onEach { visible ->
            binding.clSuggestionSection.visibility = if (visible) View.VISIBLE else View.GONE
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.usersFlow.onEach { list ->
            TransitionManager.beginDelayedTransition(binding.root, Fade())
            binding.inHint.root.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            adapter.submitList(list)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.commandFlow.onEach { command ->
            when (command) {
                is UsersViewModel.Command.NavigateToInfoAeScreen -> {
                    navigateToUserInfoAeFragment(command.userId)
                }

                is UsersViewModel.Command.NavigateBackWithResult -> {
                    // The result is set before popping, so the caller receives the id when it
                    // becomes active again.
                    setFragmentResult(EXTRA_REQUEST_KEY_USER_ID, bundleOf(EXTRA_RESULT_USER_ID to command.userId))
                    findNavController().popBackStack()
                }

                is UsersViewModel.Command.OpenUrl -> {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(command.uriStr)))
                }

                is UsersViewModel.Command.NavigateToProfileScreen -> {
                    navigateToProfileFragment()
                }

                is UsersViewModel.Command.ShowToast -> {
                    toast(command.msg)
                }

                // Data-less commands are matched by equality, without `is`.
                UsersViewModel.Command.NavigateBack -> {
                    findNavController().popBackStack()
                }

                UsersViewModel.Command.ShakeErrorSection -> {
                    binding.clSuggestionSection.shakeView()
                }

                UsersViewModel.Command.ShowSuccessPaymentDialog -> {
                    getAct().showSuccessPaymentDialog()
                }
                UsersViewModel.Command.ShowHintDialog -> {
                    getAct().showHintDialog(R.string.users_screenDescription_hint)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun navigateToUserInfoAeFragment(userId: Long?) {
        // The nav action takes a non-null Long, so a null userId is sent as Long.MIN_VALUE, and
        // the destination must treat that value as "no user".
        val action = UsersFragmentDirections.actionUsersFragmentToUserInfoAeFragment(userId ?: Long.MIN_VALUE)
        findNavController().navigateSafe(action)
    }

    private fun navigateToProfileFragment() {
        // If the profile screen sits directly below this one, popping returns to it and avoids
        // stacking a second copy. For example, Profile → Users pops back. Any other origin
        // navigates forward to a new profile screen.
        val lastBackDestinationId = findNavController().previousBackStackEntry?.destination?.id
        if (lastBackDestinationId == R.id.profileFragment) {
            findNavController().popBackStack()
        } else {
            val action = UsersFragmentDirections.actionUsersFragmentToProfileFragment()
            findNavController().navigateSafe(action)
        }
    }
}
