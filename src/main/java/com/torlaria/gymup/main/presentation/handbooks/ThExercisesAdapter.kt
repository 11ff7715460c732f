/*
 * Lists handbook exercises: each row is inflated here, and binding goes to ThExerciseHolder along
 * with the context and ThExerciseRepo given to the adapter.
 */
package com.torlaria.gymup.main.presentation.handbooks

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.adapter.MyRecyclerBindableAdapter
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.presentation.thexercises.legacy.ThExerciseHolder

class ThExercisesAdapter(
    private val context: Context,
    private val thExerciseRepo: ThExerciseRepo,
) : MyRecyclerBindableAdapter<ThExercise, ThExerciseHolder>() {

    var actionListener: ThExerciseHolder.ActionListener? = null

    override fun onBindViewHolder(holder: ThExerciseHolder, position: Int) {
        holder.bindView(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThExerciseHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_th_exercise, parent, false)
        // actionListener is read only at creation, so it must be set before the list builds its
        // rows for them to receive it.
        return ThExerciseHolder(context, view, thExerciseRepo, actionListener)
    }
}
