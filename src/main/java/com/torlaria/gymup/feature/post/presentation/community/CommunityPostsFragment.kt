/*
 * Shows the community post list for CommunityPostsViewModel and passes user actions to it:
 * swipe-to-refresh, retry, post and image taps, and binding of the last row. Three view-model
 * flows drive the list contents, the refresh spinner and the error section. A fourth flow sends
 * one-off commands that show a toast or open the posts, exercise or program screen. Every
 * collector runs in the view lifecycle scope, so collection is tied to the fragment's view.
 */
package com.torlaria.gymup.feature.post.presentation.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.torlaria.gymup.databinding.FragmentCommunityBinding

class CommunityPostsFragment : MyFragment() {

    /**
     * Assigned in onCreateView before any listener or observer is set up, because all of them read
     * it.
     */
    private lateinit var binding: FragmentCommunityBinding
    private val viewModel: CommunityPostsViewModel by viewModel()
    /**
     * Created in initTableSection, which must run before setViewModelObservers because the posts
     * collector calls submitList on it.
     */
    private lateinit var adapter: CommunityPostAdapter
    /**
     * This fragment only passes the repositories and locale manager to the adapter and does not
     * call them itself.
     */
    private val thProgramRepo: ThProgramRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val localeManager: LocaleManager by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCommunityBinding.inflate(layoutInflater)

        // The adapter must exist before the observers start; reversing these calls would leave the
        // posts collector reading an uninitialised adapter.
        initTableSection()

        setViewListeners()
        setViewModelObservers()

        return binding.root
    }

    /**
     * Обработчики нажатий
     */
    private fun setViewListeners() {
        // Only the view model is told about the swipe; the spinner is turned off later through
        // loadingIndicatorVisibleFlow, not here.
        binding.srlRefresher.setOnRefreshListener {
            viewModel.onUserSwipedForRefresh()
        }
        binding.btnRefresh.setOnSafeClickListener {
            viewModel.onUserRetryButtonClicked()
        }
    }

    private fun setViewModelObservers() {
        // A null emission goes straight to submitList.
        viewModel.postsFlow.onEach { value: List<Post>? ->
            adapter.submitList(value)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.loadingIndicatorVisibleFlow.onEach { value: Boolean ->
            binding.srlRefresher.isRefreshing = value
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.errorSectionVisibleFlow.onEach { value: Boolean ->
            binding.llErrorSection.isVisible = value
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Each command triggers exactly one toast or one navigation, so commands are treated as
        // events, not as state.
        viewModel.commandFlow.onEach { command: CommunityPostsViewModel.Command ->
            when (command) {
                is CommunityPostsViewModel.Command.ShowMessage -> {
                    toast(command.msg)
                }
                is CommunityPostsViewModel.Command.NavigateToPostsScreen -> {
                    // These arguments are positional, so their order must match the parameters of
                    // the generated navigation action.
                    val action = CommunityPostsFragmentDirections.actionCommunityPostsFragmentToPostsFragment(
                        command.entityType,
                        command.entityId,
                        command.clickedPostId,
                        command.showInfoButton,
                        command.locked
                    )
                    findNavController().navigateSafe(action)
                }
                is CommunityPostsViewModel.Command.NavigateToThExerciseScreen -> {
                    // selectionMode is fixed to false here; only the quick-view flag comes from
                    // the command.
                    val action =  CommunityPostsFragmentDirections.actionCommunityPostsFragmentToThExerciseFragment(
                        thExerciseId = command.thExerciseId,
                        selectionMode = false,
                        isFromQuickView = command.isFromQuickView
                    )
                    findNavController().navigateSafe(action)
                }
                is CommunityPostsViewModel.Command.NavigateToThProgramScreen -> {
                    // The add button on the program screen always stays visible from this entry
                    // point.
                    val action = CommunityPostsFragmentDirections.actionCommunityPostsFragmentToThProgramInfoFragment(
                        thProgramId = command.thProgramId,
                        hideAddButton = false
                    )
                    findNavController().navigateSafe(action)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

    }

    /**
     * Список постов
     */
    private fun initTableSection() {
        adapter = CommunityPostAdapter(thProgramRepo, thExerciseRepo, localeManager)
        adapter.actionListener = object: CommunityPostAdapter.ActionListener {
            override fun onItemClick(post: Post) {
                viewModel.onPostClicked(post)
            }
            override fun onImageClick(post: Post) {
                viewModel.onImageClicked(post)
            }
            // Only reports that the last row was bound; whatever follows is decided by the view
            // model.
            override fun onLastItemBind() {
                viewModel.onLastPostBind()
            }
        }
        binding.rvItems.setLayoutManager(LinearLayoutManager(context))
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()
    }
}
