package com.torlaria.gymup.feature.shared.presentation.superset

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.Workout
import kotlinx.coroutines.flow.FlowCollector

class SupersetInfoAeFragmentListenEntityChangeFilter3Collector(
    private val collector: FlowCollector<EntityAction<Workout>>,
    private val fragment: SupersetInfoAeFragment
    ) : FlowCollector<EntityAction<Workout>> {

        override suspend fun emit(value: EntityAction<Workout>) {
            // fragment.workout is reread on every emission; while it is null, every action is
            // dropped.
            fragment.workout?.let { workout ->
                // if the change corresponds to the one we are currently in
                // pass it on
                if (value.entity.id == workout.id) {
                    // Matches by workout id only.
                    collector.emit(value)
                }
            }
        }

    }
