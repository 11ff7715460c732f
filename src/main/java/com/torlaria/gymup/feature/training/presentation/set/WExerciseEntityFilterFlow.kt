/*
 * Wraps an upstream flow of exercise entity actions so that every collection passes each action
 * through WExerciseEntityFilterCollector, which lets through only actions on the given exercise.
 */
package com.torlaria.gymup.feature.training.presentation.set

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WExerciseEntityFilterFlow(
    private val upstream: Flow<EntityAction<WExercise>>,
    private val wExercise: WExercise?
) : Flow<EntityAction<WExercise>> {
    override suspend fun collect(collector: FlowCollector<EntityAction<WExercise>>) {
        // The upstream is collected again on each collect call, with the caller's collector as the
        // filter's downstream.
        upstream.collect(WExerciseEntityFilterCollector<EntityAction<WExercise>>(collector, wExercise))
    }
}
