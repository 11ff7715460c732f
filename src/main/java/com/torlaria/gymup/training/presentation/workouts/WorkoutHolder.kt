/*
 * Binds one workout to a RecyclerView row and forwards row clicks to an optional listener by
 * adapter position. bindView first hides every optional view, then shows the date and time, any
 * non-empty name, landmark or comment, and a state-specific icon. Finished, planned and in-process
 * states also show a status line, and only an in-process workout shows a running chronometer.
 */
package com.torlaria.gymup.training.presentation.workouts

import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torlaria.app_wear.utils.DateUtils
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.main.presentation.MainActivity
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.entity.Workout.WorkoutState.*

class WorkoutHolder(view: View, private val actionListener: ActionListener?) :
    RecyclerView.ViewHolder(view) {

    // The cast throws ClassCastException when the row is inflated with any other context; the
    // activity supplies the theme for icon lookups and the context for date formatting.
    private val act: MainActivity = view.context as MainActivity
    private val tvDate: TextView = view.findViewById(R.id.tv_date)
    private val tvTime: TextView = view.findViewById(R.id.tvTime)
    private val tvName: TextView = view.findViewById(R.id.tv_name)
    private val tvLandmark: TextView = view.findViewById(R.id.tv_landmark)
    private val tvComment: TextView = view.findViewById(R.id.tv_comment)
    private val tvStat: TextView = view.findViewById(R.id.tv_stat)
    private val chFromStartTraining: Chronometer = view.findViewById(R.id.ch_fromLastRep)
    private val ivIndicator: ImageView = view.findViewById(R.id.iv_indicator)

    init {
        if (actionListener != null) {
            // The click handler is attached only when a listener exists. The position is read when
            // the click happens, so it reflects moves made after binding.
            view.setOnClickListener {
                actionListener.onItemClick(absoluteAdapterPosition)
            }
        }
    }

    fun bindView(workout: Workout) {
        // Rows are recycled, so every optional view is hidden before binding; otherwise a previous
        // workout's name, stat line or chronometer could remain visible.
        tvName.visibility = View.GONE
        tvLandmark.visibility = View.GONE
        tvComment.visibility = View.GONE
        ivIndicator.visibility = View.GONE
        tvStat.visibility = View.GONE
        chFromStartTraining.visibility = View.GONE

        tvDate.text = MyLib.getDotVal(workout.color, DateUtils.getMyDate2(act, workout.startDateTime))
        tvTime.text = DateUtils.getMyTime(act, workout.startDateTime)
        if (!TextUtils.isEmpty(workout.name)) {
            tvName.visibility = View.VISIBLE
            tvName.text = workout.name
        }

        // The landmark is shown only when isLandmarkExists is true, not when the text is
        // non-empty.
        if (workout.isLandmarkExists) {
            tvLandmark.visibility = View.VISIBLE
            tvLandmark.text = workout.landmark
        }

        if (!TextUtils.isEmpty(workout.comment)) {
            tvComment.visibility = View.VISIBLE
            tvComment.text = workout.comment
        }

        // A view that a branch does not make visible stays hidden from the reset above. For
        // example, WORKOUT_OTHER shows only its icon.
        when (workout.state) {
            WORKOUT_FINISHED_IN_PAST -> {
                ivIndicator.visibility = View.VISIBLE
                ivIndicator.setImageResource(
                    MyLib.getResIdFromAttr(act.theme, R.attr.ic_done)
                )

                tvStat.visibility = View.VISIBLE
                tvStat.text = workout.getStatLine(act)
            }
            WORKOUT_IN_PROCESS -> {
                ivIndicator.visibility = View.VISIBLE
                ivIndicator.setImageResource(
                    MyLib.getResIdFromAttr(act.theme, R.attr.ic_hourglass_empty)
                )

                chFromStartTraining.visibility = View.VISIBLE
                // Setting the base in the past makes the timer start at the elapsed duration. With
                // elapsedRealtime 1,000,000 and currentDuration 300,000, the base is 700,000 and
                // the display starts at 05:00.
                chFromStartTraining.base = SystemClock.elapsedRealtime() -
                        workout.currentDuration
                // Below API 26 the chronometer is started directly during binding.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    chFromStartTraining.start()
                } else {
                    // On API 26+ the chronometer is started from the view's message queue
                    chFromStartTraining.post { chFromStartTraining.start() }
                }

                tvStat.visibility = View.VISIBLE
                tvStat.setText(R.string.workout_inProcess_msg)
            }
            WORKOUT_OTHER -> {
                ivIndicator.visibility = View.VISIBLE
                ivIndicator.setImageResource(
                    MyLib.getResIdFromAttr(act.theme, R.attr.ic_help_outline)
                )
            }
            // Both planned states share one icon and one message.
            WORKOUT_PLANNED_NOT_USED,
            WORKOUT_PLANNED_AND_USED -> {
                ivIndicator.visibility = View.VISIBLE
                ivIndicator.setImageResource(
                    MyLib.getResIdFromAttr(act.theme, R.attr.ic_schedule)
                )

                tvStat.visibility = View.VISIBLE
                tvStat.setText(R.string.workout_planned_msg)
            }
            // An overdue in-process workout reuses the hourglass icon but gets a different message
            // and no running chronometer.
            WORKOUT_IN_PROCESS_OVERDUE -> {
                ivIndicator.visibility = View.VISIBLE
                ivIndicator.setImageResource(
                    MyLib.getResIdFromAttr(act.theme, R.attr.ic_hourglass_empty)
                )

                tvStat.visibility = View.VISIBLE
                tvStat.setText(R.string.workout_inProcessOverdue_msg)
            }
        }
    }

    // Implemented by the list's owner and receives the clicked row's adapter position.
    interface ActionListener {
        fun onItemClick(pos: Int)
    }

}
