/*
 * Displays the details of one exercise: a muscle scheme image, a short feedback section of posts,
 * rows for analog exercises and a hint dialog. The binding and thExercise must both be assigned
 * before any fill method runs, because every method reads them. Slow work (the scheme bitmap and
 * the posts) runs in coroutines on lifecycleScope and writes into the binding when it finishes.
 * Taps lead to the posts screen, to another instance of this fragment for an analog, or back to
 * the previous screen with a fragment result carrying the chosen exercise id.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import a.fu445
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.ThemeManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.databinding.FragmentThexInfoBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.post.presentation.PostItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import timber.log.Timber

class ThExerciseFragment : MyFragment() {

    /**
     * Assigned outside these methods; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentThexInfoBinding

    private val args: ThExerciseFragmentArgs by navArgs()
    /**
     * Public lateinit, so it must be set before the fill methods run or the first access throws.
     */
    lateinit var thExercise: ThExercise

    private fun fillMusclesSchemeAsync() {
        // The coroutine belongs to the fragment's lifecycle, so the image is never set after that
        // lifecycle is destroyed.
        lifecycleScope.launch {
            // The theme flag picks the scheme variant that matches the current light or dark
            // theme.
            val bitmap = thExercise.getMuscleSchemeSync(ThemeManager.isLightTheme())
            binding.ivMusclesScheme.setImageBitmap(bitmap)
        }
    }

    /**
     * Shows up to three feedback posts for exercises not added by the user
     */
    private fun fillFeedbackSection() {
        // Hidden first, so an exercise added by the user returns with the section still invisible.
        binding.postsSection.llFeedbackSection.visibility = View.GONE
        if (thExercise.isAddedByUser) {
            return
        }
        binding.postsSection.llFeedbackSection.visibility = View.VISIBLE
        binding.postsSection.btnDetails.setOnClickListener {
            navigateToPostsFragment(thExercise, null)
        }

        // The list and the reason text stay hidden until the load decides which of them applies.
        binding.postsSection.llFeedbackContainer.visibility = View.GONE
        binding.postsSection.tvNoPostsReason.visibility = View.GONE
        lifecycleScope.launch {
            // Any failure while loading is logged and turned into null, which shows the
            // loading-error message instead of crashing.
            val posts = try {
                thExercise.getPosts().map { PostItem(it) }
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
            // The spinner is hidden whatever the outcome: error, empty or filled.
            binding.postsSection.pbLoading.visibility = View.GONE

            if (posts == null) {
                binding.postsSection.tvNoPostsReason.setText(R.string.post_loadingDataError_error)
                binding.postsSection.tvNoPostsReason.visibility = View.VISIBLE
                return@launch
            }
            if (posts.isEmpty()) {
                binding.postsSection.tvNoPostsReason.setText(R.string.post_noPostsYet_msg)
                binding.postsSection.tvNoPostsReason.visibility = View.VISIBLE
                return@launch
            }

            binding.postsSection.llFeedbackContainer.visibility = View.VISIBLE
            var rootPostsAmount = 0
            var allPostsAmount = 0

            // Root posts are counted first, because that total decides whether non-root posts may
            // appear at all.
            posts.forEach { postItem ->
                if (postItem.post.isRoot) {
                    rootPostsAmount++
                }
            }
            // At most three views are added. Non-root posts are used only when there are fewer
            // than three roots in total. For [root, reply, root, root], rootPostsAmount is 3, so
            // the reply is skipped and the three roots appear. For [reply, root], the count is 1,
            // so both appear. return@forEach skips only the current item, so the loop runs on but
            // adds nothing more.
            posts.forEach { postItem ->
                if (allPostsAmount >= 3) {
                    return@forEach
                }
                if (postItem.post.isRoot || rootPostsAmount < 3) {
                    val view = getPostView(postItem)
                    view.setOnClickListener {
                        navigateToPostsFragment(thExercise, postItem.post.id)
                    }
                    binding.postsSection.llFeedbackContainer.addView(view)
                    allPostsAmount++
                }
            }
        }
    }

    private fun navigateToPostsFragment(thExercise: ThExercise, clickedPostId: Long?) {
        val direction =
            ThExerciseFragmentDirections.actionThExerciseFragmentToPostsFragment(
                2,
                thExercise.id,
                clickedPostId ?: -1,
                false
            )
        findNavController().navigateSafe(direction)
    }

    private fun getPostView(postItem: PostItem): View {
        val username: String?
        val comment: String?
        val postCurrentLangType = postItem.currentLangType

        // When currentLangType is 3, the En username and comment fields are shown; any other value
        // uses the plain fields.
        if (postCurrentLangType == 3) {
            username = postItem.post.usernameEn
            comment = postItem.post.commentEn
        } else {
            username = postItem.post.username
            comment = postItem.post.comment
        }

        val rootView = layoutInflater.inflate(R.layout.item_post_short, null, false)
        val tvNameAbbr = rootView.findViewById<TextView>(R.id.tv_nameAbbr)
        val tvUsername = rootView.findViewById<TextView>(R.id.tv_username)
        val tvComment = rootView.findViewById<TextView>(R.id.tv_comment)
        val tvLikeAmount = rootView.findViewById<TextView>(R.id.tv_likeAmount)

        tvNameAbbr.text = MyLib.getNameAbbr(username)
        tvUsername.text = username
        tvComment.text = comment
        tvLikeAmount.visibility = View.GONE
        // The like count appears only when upAmount is positive; for zero the view stays hidden.
        if (postItem.post.upAmount > 0) {
            tvLikeAmount.visibility = View.VISIBLE
            tvLikeAmount.text = postItem.post.upAmount.toString()
        }
        return rootView
    }

    /**
     * Returns null when no exercise exists for the id, so callers must skip the row rather than
     * add it.
     */
    private fun getThExView(id: Long): View? {
        val rootView = layoutInflater.inflate(R.layout.item_th_exercise4, null, false)
        val tvName = rootView.findViewById<TextView>(R.id.tv_name)
        val tvInfo = rootView.findViewById<TextView>(R.id.tv_info)
        val ivImage = rootView.findViewById<ImageView>(R.id.iv_image)
        val ivFavorite = rootView.findViewById<ImageView>(R.id.iv_isFavorite)
        val ibMore = rootView.findViewById<ImageButton>(R.id.ib_more)

        val thEx = try {
            ThExercise(id)
        } catch (e: NoEntityException) {
            Timber.e(e)
            return null
        }

        ibMore.visibility = View.GONE // will show if selectionMode is true and thExercise is available

        // Without fu445.isPro() or the config flag, the row hides the name and a tap opens the
        // limitation details instead of the analog.
        if (fu445.isPro() || ConfigManager.allowThExerciseAnalogs) {
            // is available
            tvName.text = thEx.bestName
            if (args.selectionMode) {
                ibMore.visibility = View.VISIBLE
                ibMore.setOnClickListener { view -> showPopupMenu(view, thEx.id) }
            }
            rootView.setOnClickListener {
                // open analog exercise
                val direction =
                    ThExerciseFragmentDirections.actionThExerciseFragmentToThExerciseFragment(
                        thEx.id,
                        args.selectionMode
                    )
                findNavController().navigateSafe(direction)
            }
        } else {
            tvName.setText(R.string.msg_availableInPRO)
            rootView.setOnClickListener { act.onLimitationDetails("chooseThExAnalog") }
        }
        // Info, thumbnail and favorite mark are filled in both branches, so a locked row still
        // shows them.
        tvInfo.text = thEx.getMainInfo(true)
        ivImage.setImageDrawable(thEx.bestThumb)
        ivFavorite.visibility = if (thEx.isFavorite) View.VISIBLE else View.GONE
        return rootView
    }

    private fun showPopupMenu(view: View, thExerciseId: Long) {
        PopupMenu(act, view, Gravity.RIGHT).apply {
            inflate(R.menu.pm_thexercise_analog)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_replaceWithIt -> {
                        // The key and bundle name must match whatever listener reads this result;
                        // popping back then hands the chosen id to that screen.
                        setFragmentResult(
                            "requestKeyThExerciseChange",
                            bundleOf("resultThExerciseId" to thExerciseId)
                        )
                        findNavController().popBackStack()
                        // Returning true marks the item as handled. Unknown items return false and
                        // are left to default handling.
                        true
                    }
                    else -> false
                }
            }
            show()
        }
    }

    private fun showQuickViewHintDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.thExercise_quickViewHint_title)
            .setMessage(R.string.thExercise_quickViewHint_msg)
            .setNegativeButton(R.string.action_gotItDontRemind) { _, _ ->
                PrefManager.get().save(IS_QUICKVIEW_HINT_UNDERSTOOD, true)
            }
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    companion object {
        private const val IS_QUICKVIEW_HINT_UNDERSTOOD = "isQuickViewHintUnderstood"
    }
}
