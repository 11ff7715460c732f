/*
 * Binds one UserItem to a list row: name, comment, creation time and avatar, a highlight for the
 * current user and, for an active workout, a running chronometer and its landmark. Every view is
 * set on each call because rows are reused across items.
 */
package com.torlaria.gymup.feature.user.presentation.users

import android.content.Context
import android.os.SystemClock
import android.view.View
import com.torlaria.gymup.R
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.startWithWorkaround
import com.torlaria.gymup.core.toHumanDateTime2
import com.torlaria.gymup.databinding.ItemUserBinding
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.currentDuration
import androidx.recyclerview.widget.RecyclerView

class UserHolder(val binding: ItemUserBinding) : RecyclerView.ViewHolder(binding.root) {

    private val context: Context = binding.root.context

    fun bindView(userItem: UserItem) = with(binding) {
        root.setBackgroundColor(
            if (userItem.selectedAsCurrent) context.color(R.color.green_pastel) else 0
        )

        tvName.text = buildString {
            append(userItem.user.name)
            if (userItem.selectedAsCurrent) append(" (выбран)")
        }
        tvComment.text = userItem.user.comment
        tvCreatedAt.text = userItem.user.createdAt.toHumanDateTime2(context)

        if (userItem.avatarThumb == null) {
            ivImage.setImageResource(R.drawable.ic_accessibility_contrast_48dp)
        } else {
            ivImage.setImageBitmap(userItem.avatarThumb)
        }

        // Hidden first so a reused row does not keep showing a previous item's workout.
        chFromStartWorkout.visibility = View.GONE
        tvWorkoutLandmark.visibility = View.GONE
        userItem.activeWorkout?.let { workout: Workout ->
            chFromStartWorkout.visibility = View.VISIBLE
            // Chronometer shows elapsedRealtime minus base, so it starts at the workout's current
            // duration and counts on.
            chFromStartWorkout.base = SystemClock.elapsedRealtime() - workout.currentDuration()
            chFromStartWorkout.startWithWorkaround()

            if (workout.landmark != null) {
                tvWorkoutLandmark.visibility = View.VISIBLE
                tvWorkoutLandmark.text = workout.landmark
            }
        }
    }
}
