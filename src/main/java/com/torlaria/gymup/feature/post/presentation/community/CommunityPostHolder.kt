/*
 * Renders one community post into its row. It tints the background for the user's own posts, shows
 * the name and icon of the program or exercise the post refers to, builds an author line with
 * relative time and a PRO tag, shows the like count, and flattens the text to one line. Entity
 * names are looked up from the two repos during bind, with error strings as fallback when an id is
 * not found. The author name and text switch to English variants when the locale manager says the
 * user does not understand the post's language.
 */
package com.torlaria.gymup.feature.post.presentation.community

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.utils.DateResUtils
import com.torlaria.gymup.core.color
import com.torlaria.gymup.databinding.ItemPostCommunityBinding
import com.torlaria.gymup.feature.post.domain.entity.ENTITY_TYPE_EXERCISE
import com.torlaria.gymup.feature.post.domain.entity.ENTITY_TYPE_PROGRAM
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo

class CommunityPostHolder(
    val binding: ItemPostCommunityBinding,
    private val thProgramRepo: ThProgramRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val localeManager: LocaleManager
) : RecyclerView.ViewHolder(binding.root) {
    private val context: Context = binding.root.context

    /**
     * Holders are recycled, so image visibility and like-count visibility are set on every path.
     * Otherwise a row would keep the previous post's state.
     */
    fun bindView(post: Post) {
        binding.root.setBackgroundColor(context.color(
            if (post.isOwner) R.color.red_op31 else android.R.color.transparent))

        var entityName = ""
        if (post.entityType == ENTITY_TYPE_PROGRAM) {
            val thProgram = thProgramRepo.getThProgramByStaticId(post.entityId)
            entityName = thProgram?.nameStr
                ?: context.getString(R.string.post_noProgramInDictionary_error)
            // The program branch always shows the static program icon, even when the program
            // lookup failed.
            binding.ivExerciseImage.visibility = View.VISIBLE
            binding.ivExerciseImage.setImageResource(R.drawable.ic_program_contrast_48dp)
        } else if (post.entityType == ENTITY_TYPE_EXERCISE) {
            val thExercise = thExerciseRepo.getThExercise(post.entityId)
            entityName = thExercise?.bestName
                ?: context.getString(R.string.post_noThExerciseInDictionary_error)
            // A missing exercise hides the image entirely and only the fallback name is shown.
            if (thExercise != null) {
                binding.ivExerciseImage.visibility = View.VISIBLE
                binding.ivExerciseImage.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
            } else {
                binding.ivExerciseImage.visibility = View.GONE
            }
        } else {
            // Any other entity type leaves entityName empty and hides the image.
            binding.ivExerciseImage.visibility = View.GONE
        }
        binding.tvEntityName.text = entityName

        // A null lang counts as "en". The English pair is used only when the user does not
        // understand that language and usernameEn differs from the empty string.
        val (username: String?, postText: String?) =
            if (!localeManager.isUserUnderstandsLang(post.lang ?: "en") &&
                post.usernameEn != "") {
                post.usernameEn to post.commentEn
            } else {
                post.username to post.comment
            }
        val nameAndOwnerStr = username +
                if (post.isOwner) " " + context.getString(R.string.post_itIsYou_msg) else ""
        // addDateTime is treated as seconds and converted to milliseconds, so 90 becomes 90000.
        val postDiffAsStr = DateResUtils.getTimeDiffAsText(context, post.addDateTime * 1000L)
        val proStr = if (post.isPro) " • PRO" else ""
        // Produces the name, an optional own-post marker, " • ", the relative time, and " • PRO"
        // only when isPro is set.
        binding.tvNameAndDate.text = String.format("%s • %s%s", nameAndOwnerStr, postDiffAsStr, proStr)
        // Hidden first, so a zero or negative count shows nothing; it becomes visible only when
        // upAmount is above zero.
        binding.tvLikeAmount.visibility = View.GONE
        if (post.upAmount > 0) {
            binding.tvLikeAmount.visibility = View.VISIBLE
            binding.tvLikeAmount.text = post.upAmount.toString()
        }
        // Newlines become spaces to keep the text on one line. A null postText leaves the text
        // null.
        binding.tvPost.text = postText?.replace("\n", " ") // on one line
    }
}
