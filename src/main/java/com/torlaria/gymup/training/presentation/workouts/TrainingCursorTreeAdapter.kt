/*
 * Feeds an expandable list in which each group row is a month, built from the group cursor's
 * yearmonth column, and each child row is a workout. For each group, SimpleCursorTreeAdapter calls
 * getChildrenCursor, which asks WorkoutRepo for that month's trainings. Row views are recycled,
 * with a holder kept in each view's tag. The options button on a month row opens a popup menu, and
 * its choices go to the ActionListener given to setActionListener.
 */
package com.torlaria.gymup.training.presentation.workouts

import android.content.Context
import android.database.Cursor
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SimpleCursorTreeAdapter
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu

import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.getStringByName
import com.torlaria.gymup.training.domain.entity.Month
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class TrainingCursorTreeAdapter(
    private val context: Context,
    cursor: Cursor,
    groupFrom: Array<String>,
    groupTo: IntArray,
    childFrom: Array<String>,
    childTo: IntArray,
    private val workoutRepo: WorkoutRepo,
) : SimpleCursorTreeAdapter(
    context,
    cursor,
    R.layout.item_training_yearmonth,
    groupFrom,
    groupTo,
    R.layout.item_workout,
    childFrom,
    childTo
) {
    /**
     * Nullable; while it is unset, menu choices are still consumed but nothing happens.
     */
    private var actionListener: ActionListener? = null

    /**
     * Cached views of a month row, kept in the row's tag so that a recycled view skips
     * findViewById.
     */
    private class ViewHolder {
        lateinit var tvYearMonth: TextView
        lateinit var tvComment: TextView
        lateinit var ibMoreOptions: ImageButton
    }

    interface ActionListener {
        fun onMonthStatClicked(trainingMonth: Month)
        fun onMonthCommentClicked(trainingMonth: Month)
    }

    fun setActionListener(actionListener: ActionListener?) {
        this.actionListener = actionListener
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val v: View
        val holder: ViewHolder

        if (convertView != null) { // used saved
            v = convertView
            // Holds only while every recycled group view comes from the else branch below; another
            // view's tag would fail this cast.
            holder = v.tag as ViewHolder
        } else {
            // Passing null makes the base adapter inflate item_training_yearmonth and bind
            // groupFrom to groupTo before the views are looked up.
            v = super.getGroupView(groupPosition, isExpanded, null, parent)
            holder = ViewHolder().apply {
                tvYearMonth = v.findViewById(R.id.elvtrym_tv_yearmonth)
                tvComment = v.findViewById(R.id.elvtrym_tv_comment)
                ibMoreOptions = v.findViewById(R.id.elvtrym_iv_moreoptions)
            }
            v.tag = holder
        }

        // The click listener is set again on every bind because recycled views move between
        // groups; the month is rebuilt from groupPosition when the button is clicked.
        holder.ibMoreOptions.setOnClickListener { view ->
            val month = Month(getGroup(groupPosition)!!.getStringByName("yearmonth")!!)
            showPopupMenuForMonth(view, month)
        }

        val month = Month(getGroup(groupPosition)!!.getStringByName("yearmonth")!!)
        holder.tvYearMonth.text = month.getYearMonthForUserReading()
        // With no comment, the comment line is hidden, so the row shows only the year and month.
        if (month.comment == null) holder.tvComment.visibility = View.GONE
        else {
            holder.tvComment.visibility = View.VISIBLE
            holder.tvComment.text = month.comment
        }

        return v
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids are plain positions rather than database row ids, so the first child of every group
        // gets id 0.
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val v: View
        val holder: WorkoutHolder
        if (convertView != null) { // used saved
            v = convertView
            holder = v.tag as WorkoutHolder
        } else {
            v = super.getChildView(groupPosition, childPosition, isLastChild, null, parent)
            holder = WorkoutHolder(v, null)
            v.tag = holder
        }
        // getChild positions the child cursor on this row, and each bind wraps it in a new
        // Workout.
        holder.bindView(Workout(getChild(groupPosition, childPosition)))
        return v
    }

    override fun getChildrenCursor(groupCursor: Cursor): Cursor {
        // A null yearmonth value throws here because of the !!.
        return workoutRepo.getTrainingsForMonth(groupCursor.getStringByName("yearmonth")!!)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    private fun showPopupMenuForMonth(v: View, month: Month) {
        val pm = PopupMenu(context, v, Gravity.RIGHT)
        pm.inflate(R.menu.pm_month)
        // Each of the two known items returns true even when no listener is set; any other id
        // returns false and is left unhandled.
        pm.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_monthComment -> {
                    actionListener?.onMonthCommentClicked(month)
                    true
                }

                R.id.menu_monthStat -> {
                    actionListener?.onMonthStatClicked(month)
                    true
                }

                else -> false
            }
        }
        pm.show()
    }
}
