/*
 * Binds one user row from a UserItem: a highlight and name suffix for the current user, the
 * comment, the creation time, the avatar or a fallback icon, and, when a workout is active, a
 * running timer with its landmark. The adapter calls bindView each time a row view is reused, so
 * every view must be set or reset on each call.
 */
package com.torlaria.gymup.user.presentation.users

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.startWithWorkaround
import com.torlaria.app_wear.utils.toHumanDateTime2
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.ItemUserBinding
import com.torlaria.gymup.training.domain.entity.currentDuration

class UserHolder constructor(val binding: ItemUserBinding) : RecyclerView.ViewHolder(binding.root) {
    private val context: Context = binding.root.context

    /**
     * Returns null when there is no active workout, otherwise Unit from the let block.
     */
    fun bindView(userItem: UserItem): Unit? {
        binding.root.setBackgroundColor(
            if (userItem.selectedAsCurrent)
                context.color(R.color.green_pastel)
            else
                Color.TRANSPARENT
        )

        binding.tvName.text = StringBuilder().run {
            append(userItem.user.name)
            if (userItem.selectedAsCurrent) append(" (выбран)")
            toString()
        }
        binding.tvComment.text = userItem.user.comment
        binding.tvCreatedAt.text = userItem.user.createdAt.toHumanDateTime2(context)
        val avatarThumb = userItem.avatarThumb
        if (avatarThumb == null)
            binding.ivImage.setImageResource(R.drawable.ic_accessibility_contrast_48dp)
        else
            binding.ivImage.setImageBitmap(avatarThumb)

        // Row views are reused for other users, so the workout views are hidden first; otherwise a
        // row could keep a previous user's timer or landmark.
        binding.chFromStartWorkout.visibility = View.GONE
        binding.tvWorkoutLandmark.visibility = View.GONE
        return userItem.activeWorkout?.let { activeW ->
            binding.chFromStartWorkout.visibility = View.VISIBLE
            // Base is moved back by the workout's current duration, so a timer measuring from base
            // shows 1:30 at once when currentDuration() is 90000 ms.
            binding.chFromStartWorkout.base = SystemClock.elapsedRealtime() - activeW.currentDuration()
            binding.chFromStartWorkout.startWithWorkaround()
            if (activeW.landmark != null) {
                binding.tvWorkoutLandmark.visibility = View.VISIBLE
                binding.tvWorkoutLandmark.text = activeW.landmark
            }
        }
    }
}
