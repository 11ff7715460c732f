/*
 * Shows the posts attached to a program or exercise in a swipe-to-refresh list and lets the user
 * add a post through a dialog. onCreate resolves the entity from the navigation arguments, and
 * onCreateView closes the screen if that failed. fillList loads posts in a coroutine and shows an
 * error section, an empty hint or the list. The refresh button, the swipe gesture and both
 * "posted" callbacks all reload through fillList. The dialog is kept in postFragment so onDestroy
 * can dismiss it.
 */
package com.torlaria.gymup.post.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.Postable
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonPostsBinding
import com.torlaria.gymup.databinding.FtrFabEmptySpaceBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.post.domain.model.Post
import kotlinx.coroutines.launch
import timber.log.Timber

class PostsFragment : MyFragment(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private val args: PostsFragmentArgs by navArgs()
    private lateinit var binding: FragmentCommonPostsBinding
    private var postFragment: PostFragment? = null
    private lateinit var postableEntity: Postable
    private var adapter: PostsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An unknown type, a missing program or a NoEntityException returns early and leaves
        // postableEntity uninitialized, which checkEntity detects later.
        postableEntity = try {
            // entity type: 1 - program, 2 - exercise
            when (args.entityType) {
                1 -> app.programRepo.getProgramById(args.entityId) ?: return
                2 -> ThExercise(args.entityId)
                else -> return
            }
        } catch (nee: NoEntityException) {
            return
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning a null view after popping keeps the uninitialized entity and binding from ever
        // being used.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentCommonPostsBinding.inflate(layoutInflater)
        val bindingFtr = FtrFabEmptySpaceBinding.inflate(layoutInflater)
        binding.lvItems.addFooterView(bindingFtr.root)

        binding.btnRefresh.setOnClickListener(this)
        binding.srlRefresher.setOnRefreshListener(this)

        // Passing false makes fillList show the spinner itself, because no swipe started it.
        fillList(false)
        // Without this call onCreateOptionsMenu and onPrepareOptionsMenu are not invoked.
        setHasOptionsMenu(true)
        return binding.root
    }

    private fun checkEntity(): Boolean {
        return ::postableEntity.isInitialized
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_posts, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The info item is visible only when the caller passed showInfoButton as true.
        menu.findItem(R.id.menu_info).isVisible = args.showInfoButton
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_info) {
            // This uses the same type codes as onCreate; any other code navigates nowhere but
            // still consumes the click.
            if (args.entityType == 1) {
                findNavController().navigateSafe(
                    PostsFragmentDirections.actionPostsFragmentToThProgramInfoFragment(
                        args.entityId,
                        false
                    )
                )
            } else if (args.entityType == 2) {
                findNavController().navigateSafe(
                    PostsFragmentDirections.actionPostsFragmentToThExerciseFragment(
                        args.entityId,
                        false
                    )
                )
            }
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed only while it is showing.
        if (postFragment != null && postFragment!!.isVisible) {
            postFragment!!.dismiss()
        }
    }

    // * OnRefreshListener *

    override fun onRefresh() {
        // Passes true because the swipe gesture already shows the spinner.
        fillList(true)
    }

    override fun onFabClicked() {
        val postable = postableEntity
        // On a locked entity the pro snackbar is shown instead of the editor dialog.
        if (postable.isLocked) {
            act.showAvailableInProSnackbar("addThProgramPost")
        } else {
            val newPost = Post()
            postFragment =
                PostFragment(postable, newPost, object : PostFragment.PostListener {
                    override fun onPosted(post: Post) {
                        // The callback can arrive after this fragment is detached, when reloading
                        // would touch a dead view.
                        if (!isAdded) {
                            return
                        }
                        fillList(true)
                    }
                })
            postFragment!!.show(act.supportFragmentManager, null)
        }
    }

    override fun getFabImageResource(): Int {
        return R.drawable.ic_add_white_24dp
    }

    // * View.OnClickListener *

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_refresh -> fillList(false)
        }
    }

    // * OTHER *
    fun fillList(isRefreshing: Boolean) {
        binding.tvAddPostHint.visibility = View.GONE
        binding.llErrorSection.visibility = View.GONE
        // When isRefreshing is false, the spinner is turned on here so that manual loads also show
        // progress.
        if (!isRefreshing) binding.srlRefresher.isRefreshing = true

        lifecycleScope.launch {
            // Any exception becomes null, so a failed load shows the error section while an empty
            // result shows the add hint.
            val list: List<Post>? = try {
                postableEntity.getPosts()
            } catch (e: Exception) {
                Timber.e(e)
                null
            }

            binding.srlRefresher.isRefreshing = false
            binding.tvAddPostHint.visibility = View.GONE
            binding.llErrorSection.visibility = View.GONE
            // The list stays hidden unless posts are present, so only one of the three sections is
            // visible at a time.
            binding.srlRefresher.visibility = View.GONE
            binding.srlRefresher.isRefreshing = false
            if (list == null) {
                binding.llErrorSection.visibility = View.VISIBLE
            } else if (list.isEmpty()) {
                binding.tvAddPostHint.visibility = View.VISIBLE
            } else {
                binding.srlRefresher.visibility = View.VISIBLE
                // Each load builds a new adapter; clickedPostId lets the adapter treat that post
                // specially.
                adapter = PostsAdapter(
                    act,
                    postableEntity,
                    list.map { post -> PostItem(post) },
                    args.clickedPostId,
                    object : PostsAdapter.PostListener {
                        override fun onPosted() {
                            if (!isAdded) {
                                return
                            }
                            fillList(true)
                        }
                    }
                )
                binding.lvItems.adapter = adapter
                // scroll to item if needed
                val postPosition: Int? = getClickedPostPosition(list)
                postPosition?.let {
                    // A position of 0 needs no scroll because the list already starts there.
                    // Posting the scroll makes it run after the new adapter has been attached.
                    if (postPosition > 0) {
                        binding.lvItems.post { binding.lvItems.smoothScrollToPosition(postPosition) }
                    }
                }
            }
        }
    }

    private fun getClickedPostPosition(posts: List<Post>): Int? {
        // A non-positive id means no target. Otherwise the index of the first matching post is
        // returned, for example ids 5, 9, 12 with clickedPostId 9 give 1. If no post matches, null
        // is returned and nothing scrolls.
        if (args.clickedPostId <= 0) return null
        for (i in posts.indices) {
            if (posts[i].id == args.clickedPostId) {
                return i
            }
        }
        return null
    }
}
