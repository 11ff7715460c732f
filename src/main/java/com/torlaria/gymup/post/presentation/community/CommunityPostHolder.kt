/*
 * Fills one community post row from a Post. It resolves the post's program or exercise through the
 * repositories to get a name and image. It picks the original or English username and comment
 * depending on the user's languages, then builds the author, time and PRO line and the like count.
 * Recycled holders keep earlier state, so the background, image visibility and like visibility are
 * set on every bind.
 */
package com.torlaria.gymup.post.presentation.community

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.color
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.utils.DateResUtils
import com.torlaria.gymup.databinding.ItemPostCommunityBinding
import com.torlaria.gymup.post.domain.entity.Post
import com.torlaria.gymup.program.domain.entity.ThProgram
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName

class CommunityPostHolder(
    val binding: ItemPostCommunityBinding,
    private val programRepo: ProgramRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val localeRepo: LocaleRepo
) : RecyclerView.ViewHolder(binding.root) {
    private val context = binding.root.context

    fun bindView(post: Post) {
        // The background is set in both cases so a reused row never keeps the owner highlight from
        // an earlier post.
        binding.root.setBackgroundColor(color(context, if (post.isOwner) R.color.red_op31 else android.R.color.transparent))
        var entityName = ""
        // Type 1 is a program and type 2 is an exercise. Any other value hides the image and
        // leaves the name empty.
        when (post.entityType) {
            // program
            1 -> {
                val thProgram: ThProgram? = programRepo.getThProgramByStaticId(post.entityId)
                // A program missing from the dictionary still gets the fixed program icon below,
                // with an error text as its name.
                entityName = thProgram?.nameStr ?: context.getString(R.string.post_noProgramInDictionary_error)
                binding.ivExerciseImage.visibility = View.VISIBLE
                binding.ivExerciseImage.setImageResource(R.drawable.ic_program_contrast_48dp)
            }

            // exercise
            2 -> {
                val thExercise: ThExercise? = thExerciseRepo.getThExercise(post.entityId)
                entityName = thExercise?.getBestName() ?: context.getString(R.string.post_noThExerciseInDictionary_error)
                // The image is hidden when the exercise is not found, so a recycled row does not
                // show an old thumbnail.
                if (thExercise != null) {
                    binding.ivExerciseImage.visibility = View.VISIBLE
                    binding.ivExerciseImage.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
                } else {
                    binding.ivExerciseImage.visibility = View.GONE
                }
            }

            else -> {
                binding.ivExerciseImage.visibility = View.GONE
            }
        }
        binding.tvEntityName.text = entityName

        var username = post.username
        var comment = post.comment
        // A null lang counts as "en". The English username and comment are used only when the user
        // doesn't understand the post's language and an English username is present.
        if (!localeRepo.isUserUnderstandsLang(post.lang ?: "en") && post.usernameEn != "") {
            username = post.usernameEn
            comment = post.commentEn
        }
        val isItYouStr = if (post.isOwner) {
            " " + context.getString(R.string.post_itIsYou_msg)
        } else ""

        // addDateTime is multiplied by 1000, so 60 becomes 60000 before it is turned into relative
        // text.
        val timeDiffStr = DateResUtils.getTimeDiffAsText(context, (post.addDateTime * 1000))

        val postAuthorProStr = if (post.isPro) " \u2022 PRO" else ""

        // Gives "username[ you-text] • time[ • PRO]", where the bracketed parts appear only for
        // owner or PRO posts.
        binding.tvNameAndDate.text =
            String.format("%s \u2022 %s%s", username + isItYouStr, timeDiffStr, postAuthorProStr)

        // The count is hidden by default and shown only for positive values, so zero never
        // appears.
        binding.tvLikeAmount.visibility = View.GONE
        if (post.upAmount > 0) {
            binding.tvLikeAmount.visibility = View.VISIBLE
            binding.tvLikeAmount.text = post.upAmount.toString()
        }

        // Newlines become spaces so the comment reads as one run of text. A null comment sets null
        // text.
        binding.tvPost.text = comment?.replace("\n", " ")
    }
}
