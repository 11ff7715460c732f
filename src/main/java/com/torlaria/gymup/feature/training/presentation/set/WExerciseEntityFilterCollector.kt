/*
 * Forwards a flow value downstream only when it is an EntityAction whose entity id equals the held
 * exercise's id; all other values are dropped.
 */
package com.torlaria.gymup.feature.training.presentation.set

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise

import kotlinx.coroutines.flow.FlowCollector

class WExerciseEntityFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val wExercise: WExercise?
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // With a null wExercise, the right side is null, so only entities whose id is null pass.
        if ((value as EntityAction<WExercise>).entity.id == wExercise?.id)
            downstream.emit(value)
    }
}
