/*
 * Shows a paged feed of recent community posts in a ListView, fifty at a time, with
 * pull-to-refresh, a retry button, and taps that open the post thread for the linked program or
 * exercise. fillList resets the paging state and launches the first load, and loadLastPosts
 * fetches the page for portionNum into the shared posts list. NewsAdapter.getView asks for the
 * next page when the last post row is drawn, and fillView fills each recycled row through the
 * ViewHolder kept in its tag. portionNum, allDataLoaded, errorOnGetPosts and posts are shared by
 * the first-load and paging coroutines, which all run on lifecycleScope.
 */
package com.torlaria.gymup.post.presentation

import a.fu445
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommunityBinding
import com.torlaria.gymup.databinding.FtrCommunityBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.usecase.GetLastPostsUseCase
import com.torlaria.gymup.program.model.ProgramRepo
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber

class CommunityFragment : MyFragment() {

    private lateinit var binding: FragmentCommunityBinding
    /**
     * Rebuilt on every fillList; the adapter is created over this same list, so pages appended by
     * loadLastPosts show up after notifyDataSetChanged.
     */
    private lateinit var posts: ArrayList<Post>
    lateinit var adapter: NewsAdapter
    /**
     * One-based page number; page n starts at offset (n - 1) * 50.
     */
    var portionNum = 0
    /**
     * Set when a fetched page comes back empty; it stops getView from asking for more pages.
     */
    var allDataLoaded = false
    var errorOnGetPosts = false
    lateinit var bindingFooter: FtrCommunityBinding
    val programRepo: ProgramRepo by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCommunityBinding.inflate(layoutInflater)

        // footer
        bindingFooter = FtrCommunityBinding.inflate(layoutInflater)
        // The footer's progress bar doubles as the "page load in flight" flag checked in getView,
        // so it must start hidden.
        bindingFooter.pbUpdating.visibility = View.GONE
        // Added as not selectable, so a click on the footer yields no Post and the item listener
        // returns early.
        binding.root.findViewById<ListView>(R.id.lv_items).addFooterView(bindingFooter.root, null, false)

        // Swipe passes true because the layout already shows its own spinner.
        binding.srlRefresher.setOnRefreshListener {
            fillList(true)
        }
        binding.btnRefresh.findViewById<View>(R.id.btn_refresh).setOnClickListener {
            fillList(false)
        }

        binding.root.findViewById<ListView>(R.id.lv_items).setOnItemClickListener { parent, _, position, _ ->
            val post = parent.getItemAtPosition(position) as? Post ?: return@setOnItemClickListener
            // Type 1 posts carry a program static id, which is mapped to the local program id; if
            // no local program exists the tap does nothing.
            if (post.entityType == 1) {
                val program = programRepo.getProgramByStaticId(post.entityId)
                if (program != null) {
                    val action = CommunityFragmentDirections.actionCommunityFragmentToPostsFragment(
                        entityType = 1,
                        entityId = program.id,
                        postId = post.id,
                        isShowTitle = true
                    )
                    findNavController().navigateSafe(action)
                }
            } else if (post.entityType == 2) {
                // Type 2 posts open an exercise thread only if ThExercise can be built from the
                // id; a NoEntityException drops the tap. Other entity types are ignored.
                val exercise = try {
                    ThExercise(post.entityId)
                } catch (e: NoEntityException) {
                    return@setOnItemClickListener
                }
                val action = CommunityFragmentDirections.actionCommunityFragmentToPostsFragment(
                    entityType = 2,
                    entityId = exercise.id,
                    postId = post.id,
                    isShowTitle = true
                )
                findNavController().navigateSafe(action)
            }
        }

        fillList(false)

        setHasOptionsMenu(true)
        return binding.root
    }

    private fun fillList(isRefreshing: Boolean) {
        // Restarts paging from the first page and clears the end-of-data flag so scrolling can
        // load further pages again.
        portionNum = 1
        allDataLoaded = false
        binding.root.findViewById<TextView>(R.id.tv_addPostHint).visibility = View.GONE
        binding.llErrorSection.visibility = View.GONE
        if (!isRefreshing)
            binding.srlRefresher.isRefreshing = true

        posts = ArrayList()
        errorOnGetPosts = false
        // After the load, all three result views are hidden and exactly one is shown: the error
        // section on failure, the add-post hint when no posts came back, or the list otherwise.
        lifecycleScope.launch {
            try {
                loadLastPosts()
            } catch (e: Exception) {
                Timber.e(e)
                errorOnGetPosts = true
            }
            binding.srlRefresher.isRefreshing = false
            binding.root.findViewById<TextView>(R.id.tv_addPostHint).visibility = View.GONE
            binding.llErrorSection.visibility = View.GONE
            binding.srlRefresher.visibility = View.GONE
            if (errorOnGetPosts) {
                binding.llErrorSection.visibility = View.VISIBLE
            } else if (posts.size == 0) {
                binding.root.findViewById<TextView>(R.id.tv_addPostHint).visibility = View.VISIBLE
            } else {
                binding.srlRefresher.visibility = View.VISIBLE
                // A fresh adapter is attached on every successful full load, replacing the one
                // built on the previous list.
                adapter = NewsAdapter(act, posts)
                binding.root.findViewById<ListView>(R.id.lv_items).adapter = adapter
            }
        }
    }

    suspend fun loadLastPosts() {
        // For example portionNum 3 gives startFrom 100, requesting posts 100 to 149.
        val startFrom = (portionNum - 1) * 50
        val useCase: GetLastPostsUseCase by inject()
        val newPortion = useCase.execute(startFrom, 50)
        // An empty page marks the end; a short but non-empty page is still appended and leaves
        // paging enabled.
        allDataLoaded = newPortion.isEmpty()
        if (!allDataLoaded) {
            posts.addAll(newPortion)
        }
    }

    inner class NewsAdapter(context: Context, items: ArrayList<Post>) :
        ArrayAdapter<Post>(context, 0, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var retView: View
            var viewHolder: ViewHolder
            if (convertView != null) {
                retView = convertView
                viewHolder = retView.tag as ViewHolder
            } else {
                retView = View.inflate(act, R.layout.item_post_community, null)
                viewHolder = ViewHolder()
                viewHolder.tvEntityName = retView.findViewById(R.id.tv_entityName)
                viewHolder.tvNameAndDate = retView.findViewById(R.id.tv_nameAndDate)
                viewHolder.tvUpAmount = retView.findViewById(R.id.tv_likeAmount)
                viewHolder.tvPost = retView.findViewById(R.id.tv_post)
                viewHolder.ivExerciseImage = retView.findViewById(R.id.iv_exerciseImage)
                retView.tag = viewHolder
            }

            // если это последний элемент списка
            if (position == posts.size - 1 && !allDataLoaded && bindingFooter.pbUpdating.visibility != View.VISIBLE) {
                bindingFooter.pbUpdating.visibility = View.VISIBLE
                // Advanced before the fetch so loadLastPosts computes the next offset; it is
                // rolled back on failure so the same page is retried on the next scroll to the
                // end.
                portionNum++
                errorOnGetPosts = false
                lifecycleScope.launch {
                    try {
                        loadLastPosts()
                    } catch (e: Exception) {
                        Timber.e(e)
                        errorOnGetPosts = true
                    }
                    bindingFooter.pbUpdating.visibility = View.GONE
                    if (errorOnGetPosts) {
                        portionNum--
                        context.toast(R.string.post_refreshListError_error)
                    } else if (!allDataLoaded) {
                        // Skipped when the page was empty, since nothing was appended.
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            // Reset on every row because recycled views may still show the previous row's image;
            // fillView makes it visible again only for program rows and for exercise rows whose
            // ThExercise was built.
            viewHolder.ivExerciseImage.visibility = View.GONE
            getItem(position)?.let { item ->
                fillView(retView, viewHolder, item)
            }
            return retView
        }
    }

    private fun fillView(retView: View, viewHolder: ViewHolder, post: Post) {
        // Rows for the viewer's own posts get a tinted background; others are transparent so a
        // recycled row loses an earlier tint.
        retView.setBackgroundColor(
            ContextCompat.getColor(
                act,
                if (post.isOwner) R.color.red_op31 else android.R.color.transparent
            )
        )
        var entityName = ""
        if (post.entityType == 1) {
            val program = programRepo.getProgramByStaticId(post.entityId)
            entityName =
                program?.name ?: getString(R.string.post_noProgramInDictionary_error)

            viewHolder.ivExerciseImage.visibility = View.VISIBLE
            viewHolder.ivExerciseImage.setImageResource(R.drawable.ic_program)
        } else if (post.entityType == 2) {
            var thExercise: ThExercise? = null
            try {
                thExercise = ThExercise(post.entityId)
                // A missing name on a found exercise leaves the title blank, while a failed lookup
                // shows the not-in-dictionary message and no image.
                entityName = thExercise.bestName?:""
            } catch (e: Exception) {
                Timber.e(e)
                entityName = getString(R.string.post_noThExerciseInDictionary_error)
            }
            if (thExercise != null) {
                viewHolder.ivExerciseImage.visibility = View.VISIBLE
                viewHolder.ivExerciseImage.setImageDrawable(thExercise.bestThumb)
            }
        }
        viewHolder.tvEntityName.text = entityName

        var username: String?
        var comment: String?
        if (LocaleManager.getInstance().isUserUnderstandsLang(post.lang) || post.usernameEn == "") {
            username = post.username
            comment = post.comment
        } else {
            username = post.usernameEn
            comment = post.commentEn
        }
        val isOwnerStr = if (post.isOwner) " " + getString(R.string.post_itIsYou_msg) else ""
        username += isOwnerStr

        // The stored add time is multiplied by 1000 before being turned into relative text.
        val addDateTimeStr = DateUtils.getTimeDiffAsText(act, post.addDateTime * 1000)
        val proStr = if (fu445.а()) " • PRO" else ""
        viewHolder.tvNameAndDate.text = String.format("%s • %s%s", username, addDateTimeStr, proStr)
        viewHolder.tvUpAmount.visibility = View.GONE
        // The like count is shown only when positive; it is hidden first so recycled rows drop an
        // earlier count.
        if (post.upAmount > 0) {
            viewHolder.tvUpAmount.visibility = View.VISIBLE
            viewHolder.tvUpAmount.text = post.upAmount.toString()
        }

        // Line breaks become spaces so the preview reads as one line.
        comment = comment?.replace("\n", " ")
        viewHolder.tvPost.text = comment
    }

    /**
     * Holds the row's child views, stored in the row tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        lateinit var tvEntityName: TextView
        lateinit var tvNameAndDate: TextView
        lateinit var tvUpAmount: TextView
        lateinit var tvPost: TextView
        lateinit var ivExerciseImage: ImageView
    }
}
