/*
 * Wraps an upstream flow of exercise changes so that collecting it yields only events for the
 * fragment's workout, filtered through ExerciseChangeCollector.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ExerciseChangeFlow(
    private val flow: Flow<EntityAction<WExercise>>,
    private val fragment: WorkoutFragment
): Flow<EntityAction<WExercise>> {
    /**
     * Each call to collect starts its own upstream collection with a fresh filtering collector.
     */
    override suspend fun collect(collector: FlowCollector<EntityAction<WExercise>>) {
        flow.collect(ExerciseChangeCollector(collector, fragment))
    }
}
