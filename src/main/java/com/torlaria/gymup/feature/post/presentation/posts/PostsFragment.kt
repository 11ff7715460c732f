/*
 * Shows the threaded posts attached to one program or exercise, picked by the navigation args, and
 * lets the user add, answer, edit, delete, vote on and move them. Each change runs a use case
 * inside lifecycleScope. Adding, answering, editing and deleting then call fillList, which fetches
 * the posts again and builds a new PostsAdapter, while a successful vote only redraws the current
 * adapter. A move takes two clicks: onMoveUnderClicked stores movingPost and sets the adapter's
 * suggestion flag, and a later onAddPostAsAnswerClicked re-parents the stored post. The options
 * menu is registered against the view lifecycle, and its info item opens the program or exercise
 * screen.
 */
package com.torlaria.gymup.feature.post.presentation.posts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.Environment
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.databinding.FragmentPostsBinding
import com.torlaria.gymup.feature.post.domain.entity.ENTITY_TYPE_EXERCISE
import com.torlaria.gymup.feature.post.domain.entity.ENTITY_TYPE_PROGRAM
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.usecase.DeletePostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.GetPostsUseCase
import com.torlaria.gymup.feature.post.domain.usecase.UpdatePostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.VotePostUseCase
import com.torlaria.gymup.feature.post.presentation.post.PostDialogFragment
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import com.torlaria.gymup.feature.training.domain.usecase.GetSetsAmountUseCase
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class PostsFragment : MyFragment(), FloatingActionButtonController, MenuProvider {

    private val args: PostsFragmentArgs by navArgs()

    private val themeManager: ThemeManager by inject()
    private val thProgramRepo: ThProgramRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val getSetsAmountUseCase: GetSetsAmountUseCase by inject()
    private val getPostsUseCase: GetPostsUseCase by inject()
    private val votePostUseCase: VotePostUseCase by inject()
    val deletePostUseCase: DeletePostUseCase by inject()
    val updatePostUseCase: UpdatePostUseCase by inject()

    /**
     * Lazy, so the set count is read once, on the first vote attempt, and cached for the life of
     * the fragment instance. Sets logged after that are not counted until the fragment is created
     * again.
     */
    private val setsAmount: Int by lazy { getSetsAmountUseCase.execute() }

    private lateinit var binding: FragmentPostsBinding
    var adapter: PostsAdapter? = null
    /**
     * The post chosen in the first step of a move. It stays set across clicks until movePostAsync
     * clears it.
     */
    var movingPost: Post? = null
    /**
     * Only onFabClicked stores its dialog here, so onDestroy dismisses that dialog and not the
     * answer or edit dialogs.
     */
    private var dlgPost: PostDialogFragment? = null

    private val postListener = object : PostsAdapter.PostListener {
        override fun onLikeClicked(post: Post) {
            // Toggle: liking an already liked post (mark 1) clears the vote to 0, and liking a
            // disliked post (-1) sets it to 1.
            val newMark = if (post.mark == 1) 0 else 1
            votePostIfPossible(post, newMark)
        }

        override fun onDislikeClicked(post: Post) {
            val newMark = if (post.mark == -1) 0 else -1
            votePostIfPossible(post, newMark)

        }

        override fun onAnswerClicked(post: Post) {
            val entityType = args.entityType
            val entityId = args.entityId
            // Replies always hang off a root post. Answering a reply whose parentId is 5 creates
            // another child of post 5, not a deeper level. The new text starts with the author's
            // name and a comma.
            val parentId = if (post.isRoot) post.id else post.parentId
            val username = "${post.username}, "
            val date = System.currentTimeMillis()
            PostDialogFragment(
                Post(
                    entityType = entityType,
                    entityId = entityId,
                    parentId = parentId,
                    username = username,
                    addDateTime = date
                )
            ) { fillList(isRefreshing = true) }
                .show(requireActivity().supportFragmentManager, null)
        }

        override fun onDeleteClicked(post: Post) {
            lifecycleScope.launch {
                // An exception and a false result both end up as false, so either one shows the
                // same error toast.
                val ok = runCatching { deletePostUseCase.execute(post.id) }.getOrDefault(false)
                if (ok) fillList(isRefreshing = true) else this@PostsFragment.toast(R.string.error_error2)
            }
        }

        override fun onEditClicked(post: Post) {
            PostDialogFragment(post) { fillList(isRefreshing = true) }
                .show(requireActivity().supportFragmentManager, null)
        }

        override fun onMoveUnderClicked(post: Post) {
            movingPost = post
            // Both the flag and movingPost stay set until movePostAsync resets them.
            adapter?.suggestMovePostAsAnswer = true
        }

        override fun onAddPostAsAnswerClicked(post: Post) {
            // If no post was chosen first, this click does nothing.
            movingPost?.let { movePostAsync(it, post.id) }
        }

        override fun onMoveToRootClicked(post: Post) {
            // A parentId of 0 marks a top-level post.
            movePostAsync(post, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own layoutInflater, so the inflater and container passed in
        // are not used.
        binding = FragmentPostsBinding.inflate(layoutInflater)
        setViewListeners()

        // Passes false because no swipe indicator is showing yet, so fillList turns the spinner on
        // itself.
        fillList(isRefreshing = false)
        updateSubtitle()

        // Tied to viewLifecycleOwner at RESUMED, so the menu items appear only while the view is
        // resumed and are removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    private fun updateSubtitle() {
        val name = when (args.entityType) {
            // Looked up by static id. An unknown id or an unknown entity type leaves the subtitle
            // null.
            ENTITY_TYPE_PROGRAM -> thProgramRepo.getThProgramByStaticId(args.entityId)?.nameStr
            ENTITY_TYPE_EXERCISE -> thExerciseRepo.getThExercise(args.entityId)?.bestName
            else -> null
        }
        toolbarSubTitle = name
    }

    private fun setViewListeners() {
        // The button passes false because no refresh indicator is running, while a swipe passes
        // true because the layout already shows its own indicator.
        binding.btnRefresh.setOnSafeClickListener { fillList(isRefreshing = false) }
        binding.srlRefresher.setOnRefreshListener { fillList(isRefreshing = true) }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_posts, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // The info item stays hidden unless the navigation args ask for it.
        menu.findItem(R.id.menu_info).setVisible(args.showInfoButton)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_info -> {
                when (args.entityType) {
                    ENTITY_TYPE_PROGRAM -> {
                        val thProgram =
                            thProgramRepo.getThProgramByStaticId(args.entityId) ?: return true
                        // Navigates with the program's row id, not the static id used for posts.
                        findNavController().navigateSafe(
                            PostsFragmentDirections.actionPostsFragmentToThProgramInfoFragment(
                                thProgramId = thProgram.id,
                                hideAddButton = false
                            )
                        )
                        return true
                    }

                    ENTITY_TYPE_EXERCISE -> {
                        findNavController().navigateSafe(
                            PostsFragmentDirections.actionPostsFragmentToThExerciseFragment(
                                thExerciseId = args.entityId,
                                selectionMode = false
                            )
                        )
                        return true
                    }
                }
                // For other entity types the info click is also consumed without navigating.
                return true
            }
        }
        // Returning false lets other menu providers handle the item.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        if (dlgPost?.isVisible == true)
            dlgPost?.dismiss()
    }

    override val fabImageResource: Int = R.drawable.ic_add_white_24dp

    override fun onFabClicked() {
        // For a locked entity a Pro snackbar is shown instead of the new-post dialog.
        if (args.lockedEntity) {
            uiHelper.showAvailableInProSnackbar("addThProgramPost")
            return
        }
        PostDialogFragment(
            Post(
                entityType = args.entityType,
                entityId = args.entityId,
                addDateTime = System.currentTimeMillis()
            )
        ) { fillList(isRefreshing = true) }
            .also { dlgPost = it }
            .show(requireActivity().supportFragmentManager, null)
    }

    /**
     * isRefreshing tells fillList that the caller already shows the swipe indicator. Every path
     * clears the indicator and shows exactly one of the error section, the empty hint or the list.
     */
    fun fillList(isRefreshing: Boolean) {
        binding.tvAddPostHint.visibility = View.GONE
        binding.llErrorSection.visibility = View.GONE
        if (!isRefreshing) binding.srlRefresher.isRefreshing = true

        lifecycleScope.launch {
            // null means the load failed, which is kept apart from an empty list that has no
            // posts.
            val posts = runCatching {
                getPostsUseCase.execute(
                    entityType = args.entityType,
                    entityId = args.entityId,
                )
            }.getOrNull()
            binding.srlRefresher.isRefreshing = false
            binding.tvAddPostHint.visibility = View.GONE
            binding.llErrorSection.visibility = View.GONE
            // The list stays hidden until the result is known, and only the non-empty case shows
            // it again.
            binding.srlRefresher.visibility = View.GONE
            binding.srlRefresher.isRefreshing = false
            if (posts == null) {
                binding.llErrorSection.visibility = View.VISIBLE
                return@launch
            }
            if (posts.isEmpty()) {
                binding.tvAddPostHint.visibility = View.VISIBLE
                return@launch
            }
            binding.srlRefresher.visibility = View.VISIBLE
            adapter = createPostAdapter(posts)
            binding.lvItems.adapter = adapter

            // Position 0 is skipped because a new list already starts at the top. post() delays
            // the scroll until the list has laid out the new adapter.
            getClickedPostPosition(posts)?.takeIf { it > 0 }?.let {
                binding.lvItems.post { binding.lvItems.smoothScrollToPosition(it) }
            }
        }
    }

    private fun createPostAdapter(postList: List<Post>): PostsAdapter {
        return PostsAdapter(
            context = requireContext(),
            posts = postList.map { PostItem(it) },
            clickedPostId = args.clickedPostId,
            themeColors = themeManager.themeColors,
            showAdminMenu = Environment.debugMode,
            postListener = postListener,
        )
    }

    private fun movePostAsync(post: Post, underPostId: Long) {
        lifecycleScope.launch {
            // parentId is changed on the passed Post object itself before the update is sent.
            post.parentId = underPostId
            val success = runCatching { updatePostUseCase.execute(post) }.getOrDefault(false)
            // The move state is cleared whether the update succeeds or not, and the list is not
            // fetched again here.
            movingPost = null
            adapter?.suggestMovePostAsAnswer = false
            if (!success) toast(R.string.error_error2)
        }
    }

    private fun votePostIfPossible(post: Post, newMark: Int) {
        // Voting needs at least 100 logged sets unless debug mode is on
        if (setsAmount < 100 && !Environment.debugMode) {
            toastLong(R.string.post_cantVote_error)
            return
        }
        // A successful vote only redraws the existing rows without a refetch. The failure toast
        // goes through the nullable context, so a fragment that is no longer attached shows
        // nothing.
        lifecycleScope.launch {
            val success = runCatching { votePostUseCase.execute(post, newMark) }.getOrDefault(false)
            if (success)
                adapter?.notifyDataSetChanged()
            else
                context?.toast(R.string.error_error2)
        }
    }

    private fun getClickedPostPosition(postList: List<Post>): Int? {
        // Ids of zero or less mean no post was clicked.
        if (args.clickedPostId <= 0) return null
        // If the clicked id is not in the list, indexOfFirst gives -1 and the function returns
        // null.
        return postList.indexOfFirst { it.id == args.clickedPostId }
            .takeIf { it >= 0 }
    }
}
