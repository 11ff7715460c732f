/*
 * Displays a mixed list of workouts, program items, body params, body photos and notes in one
 * ArrayAdapter by wrapping each entry's own row layout inside a shared container row. getView
 * reuses or inflates the container, clears it, then picks a binding and holder by the entry's
 * runtime type, binds the entry and adds the inner view to the container. The theme manager and
 * the two repositories are only passed on to the holders that need them.
 */
package com.torlaria.gymup.main.presentation.home.date_events

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.presentation.bparams.BParamHolder
import com.torlaria.gymup.bphoto.domain.BPhoto
import com.torlaria.gymup.bphoto.presentation.bphotos.BPhotoHolder
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.databinding.ItemBparamBinding
import com.torlaria.gymup.databinding.ItemBphotoBinding
import com.torlaria.gymup.databinding.ItemMyentityBinding
import com.torlaria.gymup.databinding.ItemNoteBinding
import com.torlaria.gymup.databinding.ItemProgramBinding
import com.torlaria.gymup.databinding.ItemWorkoutBinding
import com.torlaria.gymup.note.domain.model.Note
import com.torlaria.gymup.note.presentation.notes.NoteHolder
import com.torlaria.gymup.note.presentation.notes.NoteItem
import com.torlaria.gymup.program.presentation.program.ProgramItem
import com.torlaria.gymup.program.presentation.programs.ProgramHolder
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutItem
import com.torlaria.gymup.training.presentation.workouts.view_holder.WorkoutItemViewHolder

class DayEventsAdapter(
    context: Context,
    entities: List<Any>,
    val themeManager: ThemeManager,
    private val workoutRepo: WorkoutRepo,
    private val thBParamRepo: ThBParamRepo
) :
    ArrayAdapter<Any?>(context, 0, entities) {
    /**
     * Used for the inner rows; the outer container row is inflated separately.
     */
    private val layoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding: ItemMyentityBinding
        if (convertView != null) {
            // Binding the recycled view assumes it is a container row this method returned
            // earlier, which holds as long as every call returns binding.root.
            binding = ItemMyentityBinding.bind(convertView)
        } else {
            binding = ItemMyentityBinding.inflate(LayoutInflater.from(context), parent, false)
        }

        binding.flEntityContainer.removeAllViews() // a recycled row still holds the previous item's view

        // The item may be null or of an unlisted type; then no branch matches and the row is shown
        // as an empty container.
        val item = getItem(position)

        if (item is Workout) {
            // Inner views are inflated again on every call and never reused; attachToParent is
            // false because the view is added to the container by hand below.
            val itemBinding = ItemWorkoutBinding.inflate(layoutInflater, parent, false)
            // A Workout is wrapped in a WorkoutItem before binding, and the holder gets the
            // repository it needs for that.
            WorkoutItemViewHolder(itemBinding, workoutRepo)
                .bindView(WorkoutItem(item))
            binding.flEntityContainer.addView(itemBinding.root)
        } else if (item is ProgramItem) {
            val itemBinding = ItemProgramBinding.inflate(layoutInflater, parent, false)
            ProgramHolder(itemBinding).bindView(item, false)
            binding.flEntityContainer.addView(itemBinding.root)
        } else if (item is BParam) {
            val itemBinding = ItemBparamBinding.inflate(layoutInflater, parent, false)
            BParamHolder(itemBinding, themeManager, thBParamRepo).bindView(item)
            binding.flEntityContainer.addView(itemBinding.root)
        } else if (item is BPhoto) {
            val itemBinding = ItemBphotoBinding.inflate(layoutInflater, parent, false)
            BPhotoHolder(itemBinding).bindView(item)
            binding.flEntityContainer.addView(itemBinding.root)
        } else if (item is Note) {
            val itemBinding = ItemNoteBinding.inflate(layoutInflater, parent, false)
            // A Note is wrapped in a NoteItem before binding.
            NoteHolder(itemBinding).bindView(NoteItem(item), true)
            binding.flEntityContainer.addView(itemBinding.root)
        }

        // Returning the outer root means this container is what the list hands back as convertView
        // on a later call.
        return binding.root
    }
}
