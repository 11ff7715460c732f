/*
 * Lists the community posts of a program or an exercise and lets the user add one. newInstance
 * packs the entity type, entity id and clicked post id into the arguments. onCreateView turns type
 * and id into a Postable entity, wires the refresh controls and calls fillList. fillList loads
 * posts in a coroutine, shows the error section, the empty hint or the list, and scrolls to the
 * clicked post. The FAB opens a PostFragment dialog, and a successful post reloads the list.
 */
package com.torlaria.gymup.presentation.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torlaria.gymup.R
import com.torlaria.gymup.data.legacy.NoEntityException
import com.torlaria.gymup.data.legacy.Postable
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise
import com.torlaria.gymup.data.legacy.notebooks.program.Program
import com.torlaria.gymup.databinding.FragmentCommonPostsBinding
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.presentation.base.fragment.MyFragment
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Shows the community posts of a program or an exercise.
 */
class PostsFragment: MyFragment(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private lateinit var mBinding: FragmentCommonPostsBinding
    /**
     * Id of the post to scroll to; zero or less means there is none. It is also passed to each new
     * adapter.
     */
    private var mClickedPostId: Long? = null
    /**
     * Assigned only when onCreateView resolves an entity; fillList and onFabClicked read it, and
     * reading it before assignment throws.
     */
    private lateinit var mPostableEntity: Postable
    private var mAdapter: PostsAdapter? = null
    /**
     * Kept so onDestroy can dismiss the dialog if it is still open.
     */
    private var mPostFragment: PostFragment? = null

    /**
     * Reads the arguments, resolves the postable entity and sets up the widgets.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentCommonPostsBinding.inflate(layoutInflater)

        // A missing argument reads as null, and the fragment then returns no view.
        val type = arguments?.get(ARGUMENT_ENTITY_TYPE) as Int?
        val id = arguments?.get(ARGUMENT_ENTITY_ID) as Long?
        mClickedPostId = arguments?.get(ARGUMENT_CLICKED_POST_ID) as Long?

        if (id == null) {
            return null
        }
        if (type == null) {
            return null
        }

        // Type 1 maps to Program and 2 to ThExercise. Any other type throws NoEntityException and
        // is handled like a failed lookup: it is logged, passed to the activity, and no view is
        // returned.
        mPostableEntity = try {
            when (type) {
                1 -> {
                    Program(id)
                }

                2 -> {
                    ThExercise(id)
                }

                else -> throw NoEntityException()
            }
        } catch (e: NoEntityException) {
            Timber.e(e)
            mAct.handleNoEntityException()
            return null
        }

        val linearLayout = inflater.inflate(R.layout.ftr_fab_empty_space, null)
        mBinding.lvItems.addFooterView(linearLayout)

        mBinding.btnRefresh.setOnClickListener(this)
        mBinding.srlRefresher.setOnRefreshListener(this)

        // false keeps the spinner turning on, because nothing else is showing progress yet.
        fillList(false)

        return mBinding.root
    }

    /**
     * Dismisses the post dialog if it is still shown.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Dismisses only a dialog that exists and is still visible.
        if (mPostFragment.let { it != null && it.isVisible }) {
            mPostFragment?.dismiss()
        }
    }

    override fun onRefresh() {
        // The swipe gesture already shows the spinner, so fillList is not asked to turn it on
        // again.
        fillList(true)
    }

    override fun onFabClicked() {
        // A locked entity gets the pro snackbar instead of the dialog.
        if (mPostableEntity.isLocked()) {
            mAct.showAvailableInProSnackbar("startBuyAct_addThProgramPost")
            return
        }
        // The new post is prefilled with the entity's type and id. Once it is posted, the list
        // reloads unless the fragment is no longer added.
        val post = Post(entityType = mPostableEntity.getType(), entityId = mPostableEntity.getId())
        mPostFragment = PostFragment(mPostableEntity, post, object: PostFragment.PostListener {
            override fun onPosted(item: Post) {
                if (!isAdded) return
                fillList(true)
            }
        })
        mPostFragment?.show(mAct.supportFragmentManager, null)
    }

    /**
     * Method will call while view clicking.
     *
     * @param v View that was clicked.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_refresh -> fillList(false)
        }
    }

    private fun getClickedPostPosition(posts: List<Post>): Int? {
        // Example: clicked id 0 returns null. Clicked id 42 with post ids [7, 42] returns 1.
        if (mClickedPostId != null && mClickedPostId!! <= 0) { // no clicked post to look for
            return null
        }
        posts.forEachIndexed { i, post ->
            if (post.id == mClickedPostId) {
                return i
            }
        }
        return null
    }

    /**
     * true skips turning on the spinner. Errors from getPosts are logged and treated as a null
     * result, which shows the error section and its refresh button.
     */
    fun fillList(disableProgressBar: Boolean) {
        mBinding.run {
            tvAddPostHint.isVisible = false
            llErrorSection.isVisible = false
            if (!disableProgressBar) {
                srlRefresher.isRefreshing = true
            }
        }

        lifecycleScope.launch {
            val posts: List<Post>? = try {
                mPostableEntity.getPosts()
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
            // Every state is hidden first, so only one of error, hint or list is shown afterwards.
            mBinding.run {
                srlRefresher.isRefreshing = false
                tvAddPostHint.isVisible = false
                llErrorSection.isVisible = false
                srlRefresher.isVisible = false
                srlRefresher.isRefreshing = false
            }
            if (posts == null) {
                mBinding.llErrorSection.isVisible = true
                return@launch
            }
            if (posts.isEmpty()) {
                mBinding.tvAddPostHint.isVisible = true
                return@launch
            }

            mBinding.srlRefresher.isVisible = true
            // A fresh adapter is built on each load. Its listener reloads the list quietly once
            // the fragment is added.
            mAdapter = PostsAdapter(mAct, mPostableEntity,
                posts.map { PostItem(it) }.toMutableList(), mClickedPostId
, object: PostsAdapter.PostListener {
                    override fun onPosted() {
                        if (!isAdded) return
                        fillList(true)
                    }
                })
            mBinding.lvItems.adapter = mAdapter

            // Position 0 is already on screen, so scrolling is skipped. Other positions are
            // scrolled to from a runnable posted to the list, so it runs after the adapter change.
            getClickedPostPosition(posts)?.let { pos ->
                if (pos > 0) {
                    mBinding.lvItems.post {
                        mBinding.lvItems.smoothScrollToPosition(pos)
                    }
                }

            }
        }
    }

    override fun getFabImageResource(): Int = R.drawable.ic_add_white_24dp

    companion object {
        const val ARGUMENT_ENTITY_TYPE = "entityType"
        const val ARGUMENT_ENTITY_ID = "entityId"
        private const val ARGUMENT_CLICKED_POST_ID = "clickedPostId"

        /**
         * @param entityType type of entity: 1 for a program, 2 for an exercise
         * @param entityId entity id to post posts
         * @param clickedPostId id of the post to scroll to
         */
        @JvmStatic
        fun newInstance(entityType: Int, entityId: Long, clickedPostId: Long): PostsFragment {
            // entityType is 1 for a program and 2 for an exercise, matching the mapping in
            // onCreateView.
            val args = bundleOf(
                ARGUMENT_ENTITY_TYPE to entityType,
                ARGUMENT_ENTITY_ID to entityId,
                ARGUMENT_CLICKED_POST_ID to clickedPostId
            )
            return PostsFragment().apply {
                arguments = args
            }
        }
    }
}
