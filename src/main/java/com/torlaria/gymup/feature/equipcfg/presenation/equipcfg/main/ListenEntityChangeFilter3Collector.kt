/*
 * Downstream half of ListenEntityChangeFilter3, comparing each action's entity id with the
 * fragment's current exercise.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise

import kotlinx.coroutines.flow.FlowCollector

// Passes on only actions on the exercise shown by the fragment.
class ListenEntityChangeFilter3Collector<T>(
    private val collector: FlowCollector<T>,
    private val fragment: EquipCfgInfoAeFragment
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val entity = (value as EntityAction<WExercise>).entity
        // The id is read from the fragment at each emission, so a changed exercise takes effect
        // for the next action; when the ids differ, the action is dropped silently.
        if (entity.id == fragment.wExercise.id) {
            collector.emit(value)
        }
    }
}
