/*
 * Backs a list widget with a day's mixed entities, wrapping each one in a shared row layout that
 * holds an indicator icon and a container. getView reuses a recycled row and its ViewHolder,
 * clears the container, then checks the item's concrete type. It inflates that type's own item
 * layout and holder, binds the entity and adds the view into the container. An item of any other
 * type, or a null item, leaves the container empty and keeps whatever indicator icon the recycled
 * row showed before.
 */
package com.torlaria.gymup.common.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.model.BParam
import com.torlaria.gymup.bparam.ui.BParamHolder
import com.torlaria.gymup.bphoto.model.BPhoto
import com.torlaria.gymup.bphoto.ui.BPhotoHolder
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.note.presentation.NoteHolder
import com.torlaria.gymup.program.presentation.program.ProgramUserUi
import com.torlaria.gymup.program.ui.ProgramHolder
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.ui.WorkoutHolder

/**
 * The resource id is 0 because getView inflates every row itself and never uses ArrayAdapter's
 * default view.
 */
class DayEventsAdapter(context: Context, entities: List<Any>) :
    ArrayAdapter<Any>(context, 0, entities) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)


    /**
     * @param position An int specifies index position of an element in this array's list.
     * @param convertView An View on which it will draw.
     * @param parent A ViewGroup level to which convertView will belong.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val rowView: View
        // The holder is stored in the row's tag, so findViewById runs only once per inflated row
        // and is skipped on reuse.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.item_myentity, parent, false)
            holder = ViewHolder()
            holder.ivIndicator = rowView.findViewById(R.id.iv_indicator)
            holder.flEntityContainer = rowView.findViewById(R.id.fl_entityContainer)
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as ViewHolder
        }
        // A recycled row still holds the previous entity's view, and without this step views would
        // pile up in the container.
        holder.flEntityContainer.removeAllViews()
        val entity: Any? = getItem(position)
        if (entity is Workout) {
            // The icon is resolved from a theme attribute, so it follows the current theme.
            holder.ivIndicator.setImageResource(MyLib.getResIdFromAttr(context.theme, R.attr.ic_fitness_center))
            // The inner item view is inflated anew on every call and is not recycled; only the
            // outer row is.
            val view = inflater.inflate(R.layout.item_workout, parent, false)
            val viewHolder = WorkoutHolder(view, null)
            viewHolder.bindView(entity)
            holder.flEntityContainer.addView(view)
        } else if (entity is ProgramUserUi) {
            holder.ivIndicator.setImageResource(MyLib.getResIdFromAttr(context.theme, R.attr.ic_book_open))
            val view = inflater.inflate(R.layout.item_program, parent, false)
            val viewHolder = ProgramHolder(view, null)
            viewHolder.bindView(entity, false, false)
            holder.flEntityContainer.addView(view)
        } else if (entity is BParam) {
            holder.ivIndicator.setImageResource(MyLib.getResIdFromAttr(context.theme, R.attr.ic_ruler))
            val view = inflater.inflate(R.layout.item_bparam, parent, false)
            val viewHolder = BParamHolder(view, null)
            viewHolder.bindView(entity)
            holder.flEntityContainer.addView(view)
        } else if (entity is BPhoto) {
            holder.ivIndicator.setImageResource(MyLib.getResIdFromAttr(context.theme, R.attr.ic_camera))
            val view = inflater.inflate(R.layout.item_bphoto2, parent, false)
            val viewHolder = BPhotoHolder(view, null)
            viewHolder.bindView(entity)
            holder.flEntityContainer.addView(view)
        } else if (entity is Note) {
            holder.ivIndicator.setImageResource(MyLib.getResIdFromAttr(context.theme, R.attr.ic_note))
            val view = inflater.inflate(R.layout.item_note, parent, false)
            val viewHolder = NoteHolder(view, null)
            viewHolder.bindView(entity, false, true)
            holder.flEntityContainer.addView(view)
        }
        return rowView
    }

    /**
     * Both fields are set only when a row is first inflated; a row whose tag holds anything else
     * would fail at the cast above.
     */
    private class ViewHolder {
        lateinit var flEntityContainer: FrameLayout
        lateinit var ivIndicator: ImageView
    }
}
