/*
 * Shows a paged feed of community posts in a ListView and opens the posts screen for a post's
 * program or exercise when a row is tapped. fillList resets the paging state, replaces the shared
 * posts list and loads the first portion. It then shows the error section, the empty hint or a new
 * NewsAdapter built on that list. While rows are drawn, the adapter's getView requests the next
 * portion once the last row appears, and loadLastPosts appends it to the same list. fillView fills
 * each row from the repos and picks original or English text by locale.
 */
package com.torlaria.gymup.post.presentation.community

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.DateResUtils
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommunityBinding
import com.torlaria.gymup.databinding.FtrCommunityBinding
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.usecase.GetLastPostsUseCase
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber

class CommunityFragment : MyFragment() {
    private lateinit var binding: FragmentCommunityBinding
    private val localeRepo: LocaleRepo by inject()
    /**
     * A new list is created on every fillList; the adapter made afterwards wraps this same
     * instance, so rows appended by loadLastPosts appear after notifyDataSetChanged.
     */
    private lateinit var posts: ArrayList<Post>
    private lateinit var bindingFooter: FtrCommunityBinding
    val programRepo: ProgramRepo by inject()
    val thExerciseRepo: ThExerciseRepo by inject()
    private lateinit var adapter: NewsAdapter
    private val getLastPostsUseCase: GetLastPostsUseCase by inject()

    /**
     * 1-based page counter; loadLastPosts turns it into an offset, so it must be set before each
     * load.
     */
    private var portionNum = 0
    /**
     * Becomes true only when a portion comes back empty, which stops further paging until the next
     * fillList.
     */
    private var allDataLoaded = false
    private var errorOnGetPosts = false
    /**
     * getView can be called for the last row many times while a portion is pending; this flag
     * keeps it to one request.
     */
    private var isLoadingPortion = false

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentCommunityBinding.inflate(layoutInflater)
        bindingFooter = FtrCommunityBinding.inflate(layoutInflater)
        bindingFooter.pbUpdating.visibility = View.GONE

        // The footer holds the paging progress bar and is added as not selectable, so taps on it
        // are not treated as posts.
        binding.root.findViewById<ListView>(R.id.lv_items).addFooterView(bindingFooter.root, null, false)
        // Swipe refresh passes true because the swipe layout already shows its spinner; the button
        // passes false so fillList turns the spinner on itself.
        binding.srlRefresher.setOnRefreshListener { fillList(true) }
        binding.btnRefresh.findViewById<View>(R.id.btn_refresh).setOnSafeClickListener { fillList(false) }

        binding.root.findViewById<ListView>(R.id.lv_items).setOnItemClickListener { parent, _, i, _ ->
            val post = parent.getItemAtPosition(i) as? Post ?: return@setOnItemClickListener

            // Type 1 posts are looked up as programs by static id, but navigation passes the
            // program's globalId; nothing happens if the program is not found.
            if (post.entityType == 1) {
                val thProgram = programRepo.getThProgramByStaticId(post.entityId)
                if (thProgram != null) {
                    val directions =
                        CommunityFragmentDirections.actionCommunityFragmentToPostsFragment(
                            entityType = 1,
                            entityId = thProgram.globalId,
                            clickedPostId = post.id,
                            showInfoButton = true,
                            lockedEntity = programRepo.isLockedThProgram(thProgram)
                        )
                    findNavController().navigateSafe(directions)
                }
            } else if (post.entityType == 2) {
                // Type 2 posts go to the exercise screen; a missing exercise ends the click
                // silently.
                val thExercise = thExerciseRepo.getThExercise(post.entityId)
                    ?: return@setOnItemClickListener
                val directions = CommunityFragmentDirections.actionCommunityFragmentToPostsFragment(
                    entityType = 2,
                    entityId = thExercise.id,
                    clickedPostId = post.id,
                    showInfoButton = true,
                    lockedEntity = thExerciseRepo.isLocked(thExercise)
                )
                findNavController().navigateSafe(directions)
            }
        }

        fillList(false)
        setHasOptionsMenu(true)
        return binding.root
    }

    private fun fillList(isRefreshing: Boolean) {
        portionNum = 1
        allDataLoaded = false

        binding.root.findViewById<TextView>(R.id.tv_addPostHint).visibility = View.GONE
        binding.llErrorSection.visibility = View.GONE

        // On swipe refresh the spinner is already running, so it is only turned on here for the
        // other callers.
        if (!isRefreshing) {
            binding.srlRefresher.isRefreshing = true
        }

        posts = ArrayList()

        errorOnGetPosts = false
        // Errors from the first portion are caught here and only switch the UI to the error
        // section.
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
            // The list stays hidden unless posts were loaded, so an error or an empty result
            // replaces the whole list.
            binding.srlRefresher.visibility = View.GONE

            if (errorOnGetPosts) {
                binding.llErrorSection.visibility = View.VISIBLE
            } else if (posts.size == 0) {
                binding.root.findViewById<TextView>(R.id.tv_addPostHint).visibility = View.VISIBLE
            } else {
                binding.srlRefresher.visibility = View.VISIBLE

                // A fresh adapter is made each time because posts now refers to a new list.
                adapter = NewsAdapter(requireContext(), posts)
                binding.root.findViewById<ListView>(R.id.lv_items).adapter = adapter
            }
        }
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        lateinit var tvEntityName: TextView
        lateinit var tvNameAndDate: TextView
        lateinit var tvUpAmount: TextView
        lateinit var tvPost: TextView
        lateinit var ivExerciseImage: ImageView
    }

    private inner class NewsAdapter(context: Context, users: ArrayList<Post>) :
        ArrayAdapter<Post>(context, 0, users) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val retView: View
            val holder: ViewHolder
            if (convertView != null) {
                retView = convertView
                holder = retView.tag as ViewHolder
            } else {
                retView = View.inflate(context, R.layout.item_post_community, null)
                holder = ViewHolder().apply {
                    tvEntityName = retView.findViewById(R.id.tv_entityName)
                    tvNameAndDate = retView.findViewById(R.id.tv_nameAndDate)
                    tvUpAmount = retView.findViewById(R.id.tv_likeAmount)
                    tvPost = retView.findViewById(R.id.tv_post)
                    ivExerciseImage = retView.findViewById(R.id.iv_exerciseImage)
                }
                retView.tag = holder
            }

            // Example: after a first portion of 50, drawing position 49 raises portionNum to 2 and
            // loads posts 50 to 99.
            if (position == posts.size - 1 && !allDataLoaded && !isLoadingPortion) {
                isLoadingPortion = true
                bindingFooter.pbUpdating.visibility = View.VISIBLE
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
                    isLoadingPortion = false

                    if (errorOnGetPosts) {
                        // Rolling the counter back makes the next scroll to the end retry the same
                        // portion.
                        portionNum--
                        context.toast(R.string.post_refreshListError_error)
                    } else {
                        // An empty portion adds nothing to the list, so no refresh is needed.
                        if (!allDataLoaded) {
                            adapter.notifyDataSetChanged()
                        }
                    }

                }
            }

            // Recycled rows may still show an earlier image; fillView shows it again only when it
            // has one.
            holder.ivExerciseImage.visibility = View.GONE

            val post = getItem(position)
            post?.let {
                fillView(retView, holder, post)
            }
            return retView
        }
    }

    /**
     * Marks the user's own posts with a tinted background and fills name, date, likes and text.
     */
    private fun fillView(retView: View, holder: ViewHolder, post: Post) {
        retView.setBackgroundColor(
            if (post.isOwner) {
                color(R.color.red_op31)
            } else {
                color(android.R.color.transparent)
            }
        )

        var entityName = ""
        if (post.entityType == 1) {
            val thProgram = programRepo.getThProgramByStaticId(post.entityId)
            // A program not found locally shows an error string as its name but still gets the
            // program icon.
            entityName = thProgram?.nameStr ?: getString(R.string.post_noProgramInDictionary_error)

            holder.ivExerciseImage.visibility = View.VISIBLE
            holder.ivExerciseImage.setImageResource(R.drawable.ic_program)
        } else if (post.entityType == 2) {
            val thExercise = thExerciseRepo.getThExercise(post.entityId)
            entityName = thExercise?.bestName ?: getString(R.string.post_noThExerciseInDictionary_error)

            // An exercise row gets an image only when the exercise exists locally.
            thExercise?.let {
                holder.ivExerciseImage.visibility = View.VISIBLE
                val bestThumb = thExerciseRepo.getBestThumb(thExercise)
                holder.ivExerciseImage.setImageDrawable(bestThumb)
            }
        }
        holder.tvEntityName.text = entityName

        // если создан на устройстве с неизвестным языком или на понятном для пользователя, то
        // показываем на понятном языке, иначе на для пользователя содержимое с другого языка
        val username =
            if (localeRepo.isUserUnderstandsLang(post.lang ?: "en") || post.usernameEn == "") {
                post.username
            } else {
                post.usernameEn
            }
        // Uses the same test as the username, including the check on usernameEn, so name and text
        // always come from the same language.
        val comment =
            if (localeRepo.isUserUnderstandsLang(post.lang ?: "en") || post.usernameEn == "") {
                post.comment
            } else {
                post.commentEn
            }

        val itIsYou = if (post.isOwner) " ${getString(R.string.post_itIsYou_msg)}" else ""
        // addDateTime is in seconds and is multiplied by 1000 for the millisecond-based formatter.
        val timeDiff = DateResUtils.getTimeDiffAsText(requireContext(), post.addDateTime * 1000)
        val proPart = if (post.isPro) " • PRO" else ""
        // Builds the username with the optional owner mark, then the time difference, then the
        // optional PRO suffix, separated by bullets.
        holder.tvNameAndDate.text = String.format(
            "%s • %s%s",
            "$username$itIsYou", // ник с меткой "это вы"
            timeDiff, // время написания
            proPart
        )

        // если ли лайки
        holder.tvUpAmount.visibility = View.GONE
        // The like count is shown only when positive; zero leaves it hidden.
        if (post.upAmount > 0) {
            holder.tvUpAmount.visibility = View.VISIBLE
            holder.tvUpAmount.text = post.upAmount.toString()
        }

        // убираем переносы строк
        holder.tvPost.text = comment?.replace("\n", " ")
    }

    /**
     * Example: portionNum 3 gives startNum 100, requesting posts 100 to 149. Because only an empty
     * result ends paging, a last portion shorter than 50 still leads to one more request.
     */
    suspend fun loadLastPosts() {
        // посты загружаются порциями по 50
        val startNum = (portionNum - 1) * 50

        // The local posts shadows the field; only the field is appended to below.
        val posts = getLastPostsUseCase.execute(startNum, 50)
        allDataLoaded = posts.isEmpty()
        this.posts.addAll(posts)
    }
}
