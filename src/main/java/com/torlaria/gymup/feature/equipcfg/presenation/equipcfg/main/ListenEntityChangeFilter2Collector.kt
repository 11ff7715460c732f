/*
 * Downstream half of ListenEntityChangeFilter2: it tests each workout action against the fragment,
 * one emission at a time.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.Workout

import kotlinx.coroutines.flow.FlowCollector

// Passes on only actions on the workout that owns the fragment's exercise.
class ListenEntityChangeFilter2Collector<T>(
    private val collector: FlowCollector<T>,
    private val fragment: EquipCfgInfoAeFragment
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val entity = (value as EntityAction<Workout>).entity
        // fragment.wExercise is read on every emission, not captured once, so if the fragment's
        // exercise changes, later actions are matched against the new workout; actions that don't
        // match are dropped and nothing is emitted.
        if (entity.id == fragment.wExercise.workoutId) {
            collector.emit(value)
        }
    }
}
