/*
 * Shows a mutable list of ThExercise objects as rows of R.layout.item_th_exercise, reusing row
 * views through the ThExerciseExpandableListAdapter.ViewHolder kept in each view's tag. On every
 * bind, getView fills the name, main info, comment, thumbnail and favorite icon. A locked exercise
 * shows the lock icon and never the info button. An unlocked exercise shows the info button only
 * in selection mode, and the button passes the exercise id to the ActionListener given to
 * setActionListener. The listener is read at click time, so it can be set or replaced after rows
 * are bound.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercises

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.gymup.R
import com.torlaria.gymup.exercise.model.ThExercise

class ThExerciseArrayAdapter(
    private val context: Context,
    thExercises: MutableList<ThExercise>,
    private val selectionMode: Boolean
) : ArrayAdapter<ThExercise>(context, R.layout.item_th_exercise, thExercises) {

    /**
     * Stays null until setActionListener is called; info clicks do nothing while it is null.
     */
    private var actionListener: ActionListener? = null


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ThExerciseExpandableListAdapter.ViewHolder

        // A recycled view already carries the holder set in the else branch, so a view whose tag
        // is not a ViewHolder would fail the cast here.
        if (convertView != null) {
            holder = convertView.tag as ThExerciseExpandableListAdapter.ViewHolder
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_th_exercise, parent, false)

            holder = ThExerciseExpandableListAdapter.ViewHolder()
            holder.tvName = convertView!!.findViewById(R.id.tv_name)
            holder.tvInfo = convertView.findViewById(R.id.tv_info)
            holder.tvComment = convertView.findViewById(R.id.tv_comment)
            holder.ivExerciseImage = convertView.findViewById(R.id.iv_image)
            holder.ivLock = convertView.findViewById(R.id.iv_lock)
            holder.ivIsFavorite = convertView.findViewById(R.id.iv_isFavorite)
            holder.ibInfo = convertView.findViewById(R.id.ib_info)
            convertView.tag = holder
        }

        // get the ThExercise for the current row
        val thExercise = getItem(position)
                ?: return convertView!!

        // The lock check comes before selectionMode, so locked rows hide the info button even in
        // selection mode.
        if (thExercise.isLocked()) {
            holder.ivLock.visibility = View.VISIBLE
            holder.ibInfo.visibility = View.GONE
        } else {
            holder.ivLock.visibility = View.GONE
            if (selectionMode) {
                holder.ibInfo.visibility = View.VISIBLE
                // The click listener is set again on each bind, so a recycled row reports the id
                // of the exercise it now shows rather than an earlier one.
                holder.ibInfo.setOnClickListener {
                    actionListener?.onItemInfoClick(thExercise.getId())
                }
            } else {
                holder.ibInfo.visibility = View.GONE
            }
        }

        holder.tvName.text = thExercise.bestName
        holder.tvInfo.text = thExercise.getMainInfo(true)

        // The comment view is hidden first because a recycled row may still show a previous row's
        // comment; it becomes visible only when comment is non-null.
        holder.tvComment.visibility = View.GONE
        thExercise.comment?.let {
            holder.tvComment.visibility = View.VISIBLE
            holder.tvComment.text = it
        }

        val bestThumb = thExercise.bestThumb
        holder.ivExerciseImage.setImageDrawable(bestThumb)
        // Set on every bind, so a recycled row never keeps the icon from an exercise it no longer
        // shows.
        holder.ivIsFavorite.visibility = if (!thExercise.isFavorite) View.GONE else View.VISIBLE

        return convertView!!
    }

    fun setActionListener(actionListener: ActionListener?) {
        this.actionListener = actionListener
    }


    /**
     * Interface definition for callbacks to be invoked from adapter.
     */
    interface ActionListener {
        fun onItemInfoClick(thExerciseId:Long)
    }

}
