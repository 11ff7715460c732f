/*
 * Shows the discussion posts attached to a program or exercise chosen by the navigation arguments,
 * and lets the user add, answer, edit, delete, move and vote on them. fillList loads posts through
 * GetPostsUseCase in lifecycleScope, then shows exactly one of the error section, the empty hint
 * or the list, building a fresh adapter each time. The adapter reports clicks to postListener,
 * which runs a use case and then either reloads the list or shows an error toast. Moving a post
 * takes two steps: movingPost is stored first, then a chosen target hands it to movePostAsync,
 * which clears that state.
 */
package com.torlaria.gymup.post.presentation.posts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.toastLong
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentPostsBinding
import com.torlaria.gymup.post.domain.entity.Post
import com.torlaria.gymup.post.domain.usecase.DeletePostUseCase
import com.torlaria.gymup.post.domain.usecase.GetPostsUseCase
import com.torlaria.gymup.post.domain.usecase.UpdatePostUseCase
import com.torlaria.gymup.post.domain.usecase.VotePostUseCase
import com.torlaria.gymup.post.presentation.post.PostDialogFragment
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.training.domain.usecase.GetSetsAmountUseCase
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class PostsFragment : MyFragment(), FloatingActionButtonController, MenuProvider {

    private lateinit var binding: FragmentPostsBinding
    private val args: PostsFragmentArgs by navArgs()
    private val themeManager: ThemeManager by inject()
    private val programRepo: ProgramRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val setsAmountUseCase: GetSetsAmountUseCase by inject()
    /**
     * Computed once, on the first vote attempt, and then cached for the fragment's lifetime, so
     * sets logged later do not change it.
     */
    private val setsAmount: Int by lazy { setsAmountUseCase.execute() }
    private var postDialogFragment: PostDialogFragment? = null
    private val getPostsUseCase: GetPostsUseCase by inject()
    private val votePostUseCase: VotePostUseCase by inject()
    private val deletePostUseCase: DeletePostUseCase by inject()
    private val updatePostUseCase: UpdatePostUseCase by inject()

    private var adapter: PostsAdapter? = null
    private var movingPost: Post? = null    // when user chose "move_under" btn

    private val postListener = object: PostsAdapter.PostListener {
        override fun onLikeClicked(post: Post) {
            // Acts as a toggle: liking an already liked post (mark 1) clears it to 0, and any
            // other mark, such as -1, becomes 1.
            val newMark = if (post.mark == 1) 0 else 1
            votePostIfPossible(post, newMark)
        }

        override fun onDislikeClicked(post: Post) {
            val newMark = if (post.mark == -1) 0 else -1
            votePostIfPossible(post, newMark)
        }

        override fun onAnswerClicked(post: Post) {
            // Replying to a root post uses its id as the parent, while replying to a reply reuses
            // that reply's parentId, so every answer sits directly under a root. The body is
            // prefilled with the author's username and a comma.
            val newPost = Post(
                entityTypeId = args.entityType,
                entityId = args.entityId,
                parentId = if (post.isRoot) post.id else post.parentId,
                body = "${post.username}, "
            )
            // The dialog's callback reloads with isRefreshing true, so the refresher spinner is
            // not switched on by code.
            val dialogFragment = PostDialogFragment(newPost) { fillList(true) }
            dialogFragment.show(requireActivity().supportFragmentManager, null)
        }

        override fun onDeleteClicked(post: Post) {
            lifecycleScope.launch {
                // An exception is treated like a false result, and both lead to the generic error
                // toast.
                val isSuccess = runCatching {
                    deletePostUseCase.execute(post.id)
                }.getOrDefault(false)
                if (isSuccess) fillList(true) else this@PostsFragment.toast(R.string.error_error2)
            }
        }

        override fun onEditClicked(post: Post) {
            val dialogFragment = PostDialogFragment(post) { fillList(true) }
            dialogFragment.show(requireActivity().supportFragmentManager, null)
        }

        override fun onMoveUnderClicked(post: Post) {
            movingPost = post
            // movingPost stays set until movePostAsync finishes, so the adapter's add-as-answer
            // targets know which post to move.
            adapter?.setSuggestMovePostAsAnswer(true)
        }

        override fun onAddPostAsAnswerClicked(post: Post) {
            // If no post is waiting to be moved, the click does nothing.
            movingPost?.let { movePostAsync(it, post.id) }
        }

        override fun onMoveToRootClicked(post: Post) {
            // Passes 0 as the new parent id for a move to the root level.
            movePostAsync(post, 0L)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPostsBinding.inflate(layoutInflater)
        setViewListeners()
        // The first load passes false, so fillList switches the refresher spinner on itself.
        fillList(false)
        updateSubtitle()
        // The menu provider is bound to the view lifecycle and is only active while the fragment
        // is RESUMED.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    private fun updateSubtitle() {
        // Type 1 looks up a program by static id and type 2 looks up an exercise. Other types, or
        // entries that are not found, leave the subtitle null.
        val subTitle: String? = when(args.entityType) {
            1 -> programRepo.getThProgramByStaticId(args.entityId)?.nameStr
            2 -> thExerciseRepo.getThExercise(args.entityId)?.getBestName()
            else -> null
        }
        setToolbarSubTitle(subTitle)
    }

    private fun setViewListeners() {
        binding.btnRefresh.setOnSafeClickListener { fillList(false) }
        // The swipe gesture already shows its own spinner, so true is passed here.
        binding.srlRefresher.setOnRefreshListener { fillList(true) }
    }

    // MenuProvider implementation...
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_posts, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // The info item stays hidden unless the navigation arguments ask for it.
        menu.findItem(R.id.menu_info).isVisible = args.showInfoButton
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.menu_info) {
            when (args.entityType) {
                1 -> {
                    // If no program is found, the item is still consumed but nothing is navigated.
                    val thProgram = programRepo.getThProgramByStaticId(args.entityId) ?: return true
                    val action =
                        PostsFragmentDirections.actionPostsFragmentToThProgramInfoFragment(
                            thProgramId = thProgram.id, enableSelectProgram = false
                        )
                    findNavController().navigateSafe(action)
                }
                2 -> {
                    val action =
                        PostsFragmentDirections.actionPostsFragmentToThExerciseFragment(
                            thExerciseId = args.entityId, enableSelectExercise = false
                        )
                    findNavController().navigateSafe(action)
                }
            }
            // menu_info is always reported as handled, even for entity types that navigate
            // nowhere.
            return true
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the dialog opened from the FAB is tracked here. Answer and edit dialogs are held in
        // locals and are not dismissed.
        if (postDialogFragment?.isVisible == true) postDialogFragment?.dismiss()
    }

    override fun onFabClicked() {
        // A locked entity shows the pro snackbar instead of opening the new-post dialog.
        if (args.lockedEntity) {
            act.showAvailableInProSnackbar("addThProgramPost")
        } else {
            val newPost = Post(
                entityTypeId = args.entityType,
                entityId = args.entityId,
            )
            postDialogFragment = PostDialogFragment(newPost) { fillList(true) }
            postDialogFragment?.show(requireActivity().supportFragmentManager, null)
        }
    }
    override fun getFabImageResource(): Int = R.drawable.ic_add_white_24dp

    fun fillList(isRefreshing: Boolean) {
        binding.apply {
            tvAddPostHint.isVisible = false
            llErrorSection.isVisible = false

            // When called from a swipe, the widget is already showing its spinner, so it is only
            // forced on for non-refresh loads.
            if (!isRefreshing) srlRefresher.isRefreshing = true
        }
        lifecycleScope.launch {
            val posts = runCatching {
                getPostsUseCase.execute(args.entityType, args.entityId)
            }.getOrNull()
            binding.apply {
                srlRefresher.isRefreshing = false
                tvAddPostHint.isVisible = false
                llErrorSection.isVisible = false
                // All three states are hidden first, and exactly one is shown by the branch below.
                srlRefresher.isVisible = false

                srlRefresher.isRefreshing = false
                if (posts == null) {
                    llErrorSection.isVisible = true
                } else if (posts.isEmpty()) {
                    tvAddPostHint.isVisible = true
                } else {
                    srlRefresher.isVisible = true
                    // A new adapter replaces the old one on every load, which also drops any
                    // move-suggestion mode the old adapter had.
                    adapter = createPostAdapter(posts)
                    lvItems.adapter = adapter

                    // make lvItems to scroll to clicked post
                    val clickedPostPosition = getClickedPostPosition(posts)
                    clickedPostPosition?.let {
                        // Position 0 is skipped because the list already starts at the top. A null
                        // position means there was no clicked post or it was not found.
                        if (it > 0) {
                            // Posted so the scroll runs after the list has laid out the new
                            // adapter.
                            lvItems.post {
                                lvItems.smoothScrollToPosition(it)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun createPostAdapter(posts: List<Post>): PostsAdapter {
        return PostsAdapter(
            context = requireContext(),
            posts = posts.map { PostItem(it) },
            clickedPostId = args.clickedPostId,
            themeColors = themeManager.getThemeColors(),
            isDebugMode = GymupApp.debugMode,
            postListener = postListener
        )
    }

    private fun movePostAsync(post: Post, newParentId: Long) {
        lifecycleScope.launch {
            // The passed Post object itself is mutated, so its parentId stays changed even if the
            // update fails.
            post.parentId = newParentId
            val isSuccess =  runCatching { updatePostUseCase.execute(post) }.getOrDefault(false)
            // The move state is cleared whether or not the update succeeded.
            movingPost = null
            adapter?.setSuggestMovePostAsAnswer(false)
            if (!isSuccess) this@PostsFragment.toast(R.string.error_error2)
        }
    }

    private fun votePostIfPossible(post: Post, mark: Int) {
        // Voting needs at least 100 sets unless debug mode is on. With 99 sets, the error toast
        // shows and no request is made.
        if (setsAmount < 100 && !GymupApp.debugMode) {
            toastLong(R.string.post_cantVote_error)
            return
        }

        lifecycleScope.launch {
            val isSuccess = runCatching {
                votePostUseCase.execute(post, mark)
            }.getOrDefault(false)
            if (isSuccess) {
                // On success the existing rows are redrawn without fetching the posts again.
                adapter?.notifyDataSetChanged()
            } else {
                // context is null-checked because the fragment may be detached by the time the
                // coroutine finishes.
                context?.let { it.toast(R.string.error_error2) }
            }
        }
    }

    private fun getClickedPostPosition(posts: List<Post>): Int? {
        // A non-positive id means no post was clicked.
        if (args.clickedPostId <= 0) {
            return null
        }
        // Returns the index of the first post whose id matches. For example, a match at index 3
        // makes fillList scroll to position 3.
        posts.forEachIndexed { index, post ->
            if (post.id == args.clickedPostId) {
                return index
            }
        }
        return null
    }
}
