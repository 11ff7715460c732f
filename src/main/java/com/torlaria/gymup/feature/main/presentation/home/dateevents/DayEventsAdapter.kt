/*
 * Builds one list row per date event by inflating or reusing an outer item layout and placing
 * inside it a child view chosen by the runtime type of the entity. Each supported type (Workout,
 * ProgramItem, BParam, BPhoto or Note) gets its own binding and holder, which fill that child
 * view. The workout repository and stat-line use case go only to the workout holder, and the theme
 * manager and body-parameter repository go only to the body-parameter holder. Recycled rows keep
 * their outer binding, but their child is inflated and bound again on every call.
 */
package com.torlaria.gymup.feature.main.presentation.home.dateevents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.databinding.ItemBparamBinding
import com.torlaria.gymup.databinding.ItemBphotoBinding
import com.torlaria.gymup.databinding.ItemMyentityBinding
import com.torlaria.gymup.databinding.ItemNoteBinding
import com.torlaria.gymup.databinding.ItemProgramBinding
import com.torlaria.gymup.databinding.ItemWorkoutBinding
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.presentation.bparams.main.BParamHolder
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.presentation.bphotos.BPhotoHolder
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.presentation.notes.NoteHolder
import com.torlaria.gymup.feature.note.presentation.notes.NoteItem
import com.torlaria.gymup.feature.program.presentation.program.main.ProgramItem
import com.torlaria.gymup.feature.program.presentation.programs.ProgramHolder
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutStatLineUseCase
import com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutItem
import com.torlaria.gymup.feature.training.presentation.workouts.viewholder.WorkoutItemViewHolder

/**
 * Adapter that shows the events of one date (workouts, programs, body params, photos and notes).
 */
class DayEventsAdapter(context: Context, entities: List<Any?>,
                       val themeManager: ThemeManager,
                       private val workoutRepo: WorkoutRepo,
                       private val thBParamRepo: ThBParamRepo,
                       private val getWorkoutStatLineUseCase: GetWorkoutStatLineUseCase) :
    ArrayAdapter<Any?>(context, 0, entities) {

    private val layoutInflater: LayoutInflater

    init {
        layoutInflater = LayoutInflater.from(context)
    }

    /**
     * Reuses the outer binding of convertView when the list offers a recycled row; otherwise it
     * inflates a new row. The new row uses parent for layout parameters but is not attached to it,
     * because the list attaches the returned view itself.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemB: ItemMyentityBinding?
        if (convertView == null) {
            itemB = ItemMyentityBinding.inflate(LayoutInflater.from(context), parent, false)
        } else {
            itemB = ItemMyentityBinding.bind(convertView)
        }

        // the container is reused; its content is rebuilt for the item's type
        itemB!!.flEntityContainer.removeAllViews()
        // The backing list is typed Any?, so items are matched with is checks in this order. A
        // null item, or an item of any other type, matches no branch, and the row is returned with
        // an empty container.
        val entity = getItem(position)
        if (entity is Workout) {
            val childItemB = ItemWorkoutBinding.inflate(
                layoutInflater,
                parent,
                false
            )
            // A new holder is created on every call and is not stored on the row. It exists only
            // to fill the child view that was just inflated.
            val viewHolder = WorkoutItemViewHolder(
                childItemB, workoutRepo,
                getWorkoutStatLineUseCase
            )
            // The holder binds a WorkoutItem, so the raw Workout is wrapped before binding.
            viewHolder.bindView(WorkoutItem(entity))
            itemB.flEntityContainer.addView(childItemB.root)
        } else if (entity is ProgramItem) {
            val childItemB = ItemProgramBinding.inflate(
                layoutInflater,
                parent,
                false
            )
            val viewHolder = ProgramHolder(childItemB)
            viewHolder.bindView(entity, false)
            itemB.flEntityContainer.addView(childItemB.root)
        } else if (entity is BParam) {
            val childItemB = ItemBparamBinding.inflate(
                layoutInflater,
                parent,
                false
            )
            val viewHolder =
                BParamHolder(childItemB, themeManager, thBParamRepo)
            viewHolder.bindView(entity)
            itemB.flEntityContainer.addView(childItemB.root)
        } else if (entity is BPhoto) {
            val childItemB = ItemBphotoBinding.inflate(
                layoutInflater, parent, false
            )
            val viewHolder = BPhotoHolder(childItemB)
            viewHolder.bindView(entity)
            itemB.flEntityContainer.addView(childItemB.root)
        } else if (entity is Note) {
            val childItemB = ItemNoteBinding.inflate(
                layoutInflater, parent, false
            )
            val viewHolder = NoteHolder(childItemB)
            // A note is bound through a NoteItem wrapper, with the flag passed as true. The
            // program holder above receives false for its flag instead.
            viewHolder.bindView(NoteItem(entity), true)
            itemB.flEntityContainer.addView(childItemB.root)
        }
        // The outer root is returned whichever branch ran. A row recycled from an item of another
        // type therefore comes back holding only the child built for the current item.
        return itemB.root
    }
}
