/*
 * Shows a mixed list of one day's entries, where every row is a shared frame holding an indicator
 * icon and a container into which a layout for the item's type is inflated and bound by that
 * type's holder. getView reuses the outer row through a ViewHolder kept in the view's tag, but it
 * clears the container and inflates and binds a fresh inner view on every call, so inner views are
 * never recycled. The indicator icon is looked up from a theme attribute for each of the five
 * handled types. Items of any other type, including null, leave the container empty.
 */
package com.torlaria.gymup.presentation.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhoto
import com.torlaria.gymup.data.legacy.notebooks.program.Program
import com.torlaria.gymup.data.legacy.notebooks.training.Workout
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.presentation.notebooks.body.bparam.BParamHolder
import com.torlaria.gymup.presentation.notebooks.body.bphoto.BPhotoHolder
import com.torlaria.gymup.presentation.notebooks.note.NoteHolder
import com.torlaria.gymup.presentation.notebooks.program.ProgramHolder
import com.torlaria.gymup.presentation.notebooks.training.WorkoutHolder

/**
 * Passes 0 as the layout resource because getView builds every row itself and never uses
 * ArrayAdapter's own view creation.
 */
class DayEntitiesAdapter(context: Context, entities: List<Any?>) : ArrayAdapter<Any?>(context, 0, entities) {
    private val mInflater: LayoutInflater

    init {
        mInflater = LayoutInflater.from(context)
    }

    /**
     * The outer row is inflated once and reused, while the inner entity view is rebuilt on each
     * call to match the type of the item at this position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView != null) {
            // A non-null convertView was created by the branch below, so its tag is always a
            // ViewHolder.
            holder = convertView.tag as ViewHolder
        } else {
            convertView = mInflater.inflate(R.layout.item_myentity, parent, false)
            holder = ViewHolder()
            holder.ivIndicator = convertView.findViewById(R.id.iv_indicator)
            holder.flEntityContainer = convertView.findViewById(R.id.fl_entityContainer)
            convertView.tag = holder
        }
        // Removes the entity view left from the row's earlier use; without this, a reused row
        // would gather one more inner view every time it is bound.
        holder.flEntityContainer.removeAllViews()
        val item = getItem(position)
        if (item is Workout) {
            // The icon is resolved through the current theme, so it follows the theme instead of a
            // fixed drawable.
            holder.ivIndicator.setImageResource(MyLib.getResIdFromAttr(context.theme, R.attr.ic_fitness_center))
            val view: View = mInflater.inflate(R.layout.item_workout, parent, false)
            val workoutHolder = WorkoutHolder(view, null)
            workoutHolder.bindView(item)
            holder.flEntityContainer.addView(view)
        } else if (item is Program) {
            holder.ivIndicator.setImageResource(MyLib.getResIdFromAttr(context.theme, R.attr.ic_book_open))
            val view: View = mInflater.inflate(R.layout.item_program, parent, false)
            val programHolder = ProgramHolder(view, null)
            programHolder.bindView(item, withPin = false, toSort = false)
            holder.flEntityContainer.addView(view)
        } else if (item is BParam) {
            holder.ivIndicator.setImageResource(MyLib.getResIdFromAttr(context.theme, R.attr.ic_ruler))
            val view = mInflater.inflate(R.layout.item_bparam, parent, false)
            val bParamHolder = BParamHolder(view, null)
            bParamHolder.bindView(item)
            holder.flEntityContainer.addView(view)
        } else if (item is BPhoto) {
            holder.ivIndicator.setImageResource(MyLib.getResIdFromAttr(context.theme, R.attr.ic_camera))
            val view = mInflater.inflate(R.layout.item_bphoto2, parent, false)
            val bPhotoHolder = BPhotoHolder(view, null)
            bPhotoHolder.bindView(item)
            holder.flEntityContainer.addView(view)
        } else if (item is Note) {
            holder.ivIndicator.setImageResource(MyLib.getResIdFromAttr(context.theme, R.attr.ic_note))
            val view = mInflater.inflate(R.layout.item_note, parent, false)
            val noteHolder = NoteHolder(view, null)
            noteHolder.bindView(item, markAsDone = false, toSetupRv = true)
            holder.flEntityContainer.addView(view)
        }
        // Never null here: it was either passed in or inflated in the else branch above.
        return convertView!!
    }

    /**
     * Caches the two row views in the row's tag so that reused rows skip findViewById.
     */
    private class ViewHolder {
        lateinit var ivIndicator: ImageView
        lateinit var flEntityContainer: FrameLayout
    }
}
