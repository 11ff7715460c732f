/*
 * Shows a community feed of posts in a list that loads 50 posts per page and links each row to a
 * program or exercise. fillList clears the list, fetches the first page through loadLastPosts, and
 * then shows one of three states: the error section, the add-post hint or the list.
 * NewsAdapter.getView starts the next page when the last row is drawn, and loadLastPosts adds it
 * to the same mPosts list the adapter was built on. The page counter, the end flag, the error flag
 * and the loading flag are shared between these paths and decide which view or toast is shown.
 */
package com.torlaria.gymup.presentation.community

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
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.data.legacy.LocaleManager
import com.torlaria.gymup.data.legacy.NoEntityException
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager
import com.torlaria.gymup.data.legacy.notebooks.program.Program
import com.torlaria.gymup.databinding.FragmentCommunityBinding
import com.torlaria.gymup.databinding.FtrCommunityBinding
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.usecase.GetLastPostsUseCase
import com.torlaria.gymup.presentation.base.fragment.MyFragment
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class CommunityFragment : MyFragment() {

    internal lateinit var mAdapter: NewsAdapter
    /**
     * Becomes true once a page comes back empty; after that, getView starts no further page loads
     * until fillList resets it.
     */
    internal var mIsAllDataLoaded: Boolean = false
    /**
     * Set in the catch of either loader and cleared before each load; fillList shows the error
     * section on it, and getView shows a toast and rolls back the page number.
     */
    internal var mIsErrorOnGetPosts: Boolean = false
    /**
     * One-based page number; loadLastPosts turns it into a start offset.
     */
    internal var mPortionNum: Int = 0
    /**
     * Stops getView from launching a second page load while one is still running, since the last
     * row can be drawn again before the first load ends.
     */
    private var mIsPortionLoading: Boolean = false
    internal lateinit var mBindingFooter: FtrCommunityBinding

    private lateinit var mBinding : FragmentCommunityBinding
    /**
     * Replaced by a new list on each fillList; loadLastPosts adds to it, and NewsAdapter is built
     * on it.
     */
    private lateinit var mPosts : ArrayList<Post>

    companion object {
        @JvmStatic
        fun newInstance(): CommunityFragment {
            return CommunityFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentCommunityBinding.inflate(layoutInflater)
        mBindingFooter = FtrCommunityBinding.inflate(layoutInflater)

        mBindingFooter.pbUpdating.visibility = View.GONE
        // Passing false as isSelectable makes the footer row, which only holds the progress bar,
        // not clickable.
        mBinding.root.findViewById<ListView>(R.id.lv_items).addFooterView(mBindingFooter.root, null, false)
        // Passes true because the swipe gesture already shows the spinner, so fillList does not
        // set it again.
        mBinding.srlRefresher.setOnRefreshListener { fillList(true) }

        mBinding.btnRefresh.findViewById<View>(R.id.btn_refresh)
            .setOnClickListener { fillList(false) }
        mBinding.root.findViewById<ListView>(R.id.lv_items).setOnItemClickListener { parent, _, position, _ ->
            // The row is read from the adapter it was drawn from; a refresh replaces mPosts first.
            val post = parent.getItemAtPosition(position) as? Post ?: return@setOnItemClickListener
            // Type 1 is a program: the post's id is looked up as a manual id, and -1 means it is
            // not in the local dictionary, so a toast is shown instead.
            if (post.entityType == 1) {
                val programId = ProgramManager.get().getIdByManualId(post.entityId)
                if (programId == -1L) {
                    mAct.toast(R.string.post_noProgramInDictionary_error)
                    return@setOnItemClickListener
                }
                val program = Program(programId)
                startActivity(PostsActivity.getIntent(mAct, program, post.id, true))
            } else if (post.entityType == 2) {
                val exercise = try {
                    ThExercise(post.entityId)
                } catch (e: NoEntityException) {
                    Timber.e(e)
                    mAct.toast(R.string.post_noThExerciseInDictionary_error)
                    return@setOnItemClickListener
                }
                startActivity(PostsActivity.getIntent(mAct, exercise, post.id, true))
            }
        }

        // Loads the first page with the refresh spinner turned on.
        fillList(false)
        setHasOptionsMenu(true)
        return mBinding.root
    }

    override fun scrollContentToTop() {
        mBinding.root.findViewById<ListView>(R.id.lv_items).smoothScrollToPosition( 0)
    }

    /**
     * Resets paging to page 1 and starts a new empty list before loading. Because the error flag
     * is cleared here, a failure from an earlier load does not carry over.
     */
    private fun fillList(isRefreshing: Boolean) {
        mPortionNum = 1
        mIsAllDataLoaded = false
        mBinding.root.findViewById<TextView>(R.id.tv_addPostHint).visibility = View.GONE
        mBinding.llErrorSection.visibility = View.GONE
        if (!isRefreshing) {
            mBinding.srlRefresher.isRefreshing = true
        }
        mPosts = ArrayList()
        mIsErrorOnGetPosts = false
        lifecycleScope.launch {
            try {
                loadLastPosts()
            } catch (e: Exception) {
                Timber.e(e)
                mIsErrorOnGetPosts = true
            }
            // When loading ends, the spinner stops and all three sections are hidden; then exactly
            // one is shown: errors first, then the hint when there are no posts, otherwise the
            // list with a new adapter.
            mBinding.srlRefresher.isRefreshing = false
            mBinding.root.findViewById<TextView>(R.id.tv_addPostHint).visibility = View.GONE
            mBinding.llErrorSection.visibility = View.GONE
            mBinding.srlRefresher.visibility = View.GONE
            if (mIsErrorOnGetPosts) {
                mBinding.llErrorSection.visibility = View.VISIBLE
            } else {
                if (mPosts.size == 0) {
                    mBinding.root.findViewById<TextView>(R.id.tv_addPostHint).visibility = View.VISIBLE
                } else {
                    mBinding.srlRefresher.visibility = View.VISIBLE
                    mAdapter = NewsAdapter(mAct, mPosts)
                    mBinding.root.findViewById<ListView>(R.id.lv_items).adapter = mAdapter
                }
            }
        }
    }

    /**
     * Load next portion of posts.
     * @throws Exception
     */
    internal suspend fun loadLastPosts() {
        // The offset is counted from the page number: page 3 gives (3 - 1) * 50 = 100, so posts
        // 100 to 149 are requested.
        val START_INDEX = (mPortionNum - 1) * 50
        val getLastPostsUseCase: GetLastPostsUseCase = KoinJavaComponent.get(GetLastPostsUseCase::class.java)
        val posts : List<Post> = getLastPostsUseCase.execute(START_INDEX, 50)

        // An empty page marks the end of the data. If execute throws, this line is not reached and
        // neither the flag nor the list changes.
        mIsAllDataLoaded = posts.isEmpty()
        mPosts.addAll(posts)
    }

    /**
     * Binds one post to a row: a highlight for the owner's own posts, the linked entity's name and
     * icon, the author line and the comment text.
     */
    private fun fillView(retView: View, holder: ViewHolder, post: Post) {
        if (post.isOwner) {
            retView.setBackgroundColor(ContextCompat.getColor(mAct, R.color.red_op31))    // выделяем цветом
        } else {
            retView.setBackgroundColor(
                ContextCompat.getColor(
                    mAct,
                    android.R.color.transparent
                )
            )    // убираем цвет
        }
        // Stays empty for entity types other than 1 and 2.
        var entityName = ""
        if (post.entityType == 1) {
            val programId = ProgramManager.get().getIdByManualId(post.entityId)
            if (programId != -1L) {
                entityName = try {
                    val entity = Program(programId)
                    // A program without a name, or one that cannot be loaded, shows the generic
                    // error text.
                    entity.name ?: getString(R.string.error_error2)
                } catch (e: NoEntityException) {
                    Timber.e(e)
                    getString(R.string.error_error2)
                }
            } else {
                entityName = getString(R.string.post_noProgramInDictionary_error)
            }
            holder.ivExerciseImage.visibility = View.VISIBLE
            holder.ivExerciseImage.setImageResource(R.drawable.ic_program)
        } else if (post.entityType == 2) {
            // The thumbnail is shown only when the exercise loaded; getView hides the image
            // beforehand, so a failed or unknown entity leaves it hidden.
            var entity: ThExercise? = null
            try {
                entity = ThExercise(post.entityId)
                entityName = entity.getBestName() ?: ""
            } catch (e: Exception) {
                Timber.e(e)
                entityName = getString(R.string.post_noThExerciseInDictionary_error)
            }
            if (entity != null) {
                holder.ivExerciseImage.visibility = View.VISIBLE
                holder.ivExerciseImage.setImageDrawable(entity.bestThumb)
            }
        }
        holder.tvEntityName.text = entityName

        // set comment, userName
        var postUsername: String?
        var comment: String?
        val li = LocaleManager.getInstance()
        // The English username and comment are used only when the user does not understand the
        // post's language and an English username exists; otherwise the original fields are used.
        if (!li.isUserUnderstandsLang(post.lang) && post.usernameEn != "") {
            postUsername = post.usernameEn
            comment = post.commentEn
        } else {
            postUsername = post.username
            comment = post.comment
        }
        if (post.isOwner) {
            postUsername += " " + getString(R.string.post_itIsYou_msg)
        }
        // Builds "name • time ago • PRO", where the PRO part appears only for pro posts;
        // addDateTime is multiplied by 1000 before it is passed to DateUtils.getTimeDiffAsText.
        val msg =
            String.format(
                "%s \u2022 %s%s",
                postUsername,
                DateUtils.getTimeDiffAsText(mAct, post.addDateTime * 1000),
                if (post.isPro) " \u2022 PRO" else ""
            )
        holder.tvNameAndDate.text = msg

        // A count of zero or less hides the counter rather than showing 0.
        if (post.upAmount > 0) {
            holder.tvUpAmount.visibility = View.VISIBLE
            holder.tvUpAmount.text = post.upAmount.toString()
        } else {
            holder.tvUpAmount.visibility = View.GONE
        }
        // Newlines are replaced by spaces so the comment shows as one line of text in the row.
        holder.tvPost.text = comment?.replace("\n", " ")
    }


    /**
     * Holds a row's child views so a recycled row does not repeat its findViewById lookups; it is
     * kept in the row's tag.
     */
    class ViewHolder {
        lateinit var tvEntityName: TextView
        lateinit var tvNameAndDate: TextView
        lateinit var tvUpAmount: TextView
        lateinit var tvPost: TextView
        lateinit var ivExerciseImage: ImageView
    }

    inner class NewsAdapter(context: Context, users: ArrayList<Post>) :
        ArrayAdapter<Post>(context, 0, users) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder : ViewHolder
            // Проверяем, является ли существующее представление повторно используемым, в противном случае мы раздуваем
            var retView = convertView
            // A recycled row already carries its holder in its tag, set in the inflate branch
            // below.
            if (convertView != null) {
                holder = convertView.tag as ViewHolder
            } else {
                retView = View.inflate(mAct, R.layout.item_post_community, null)
                holder = ViewHolder()
                holder.tvEntityName = retView.findViewById(R.id.tv_entityName)
                holder.tvNameAndDate = retView.findViewById(R.id.tv_nameAndDate)
                holder.tvUpAmount = retView.findViewById(R.id.tv_likeAmount)
                holder.tvPost = retView.findViewById(R.id.tv_post)
                holder.ivExerciseImage = retView.findViewById(R.id.iv_exerciseImage)
                retView.tag = holder
            }
            // Drawing the last loaded row loads the next page: with 50 posts loaded, position 49
            // requests page 2. This happens only if more data may exist and no load is running.
            if (position == mPosts.size - 1 && !mIsAllDataLoaded && !mIsPortionLoading) {
                mIsPortionLoading = true
                mBindingFooter.pbUpdating.visibility = View.VISIBLE
                mPortionNum++
                mIsErrorOnGetPosts = false
                lifecycleScope.launch {
                    try {
                        loadLastPosts()
                    } catch (e: Exception) {
                        Timber.e(e)
                        mIsErrorOnGetPosts = true
                    }
                    mBindingFooter.pbUpdating.visibility = View.GONE
                    mIsPortionLoading = false
                    if (mIsErrorOnGetPosts) {
                        // Rolling back the page number means drawing the last row again retries
                        // the same page.
                        mPortionNum--
                        context.toast(R.string.post_refreshListError_error)
                    } else {
                        // An empty page adds nothing, so there is no change to report; the end
                        // flag now blocks further loads.
                        if (!mIsAllDataLoaded) {
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            // Resets the image that a recycled row may have shown; fillView shows it again only
            // when there is an entity image to display.
            holder.ivExerciseImage.visibility = View.GONE

            // Populate the data into the template view using the data object
            val post = getItem(position)
            if (post != null) {
                fillView(retView!!, holder, post)
            }
            return retView!!
        }
    }
}
