/*
 * Forwards an EntityAction downstream only when its entity id matches the id of the fragment's
 * current set; non-matching values are dropped.
 */
package com.torlaria.gymup.feature.training.presentation.set

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WSet

import kotlinx.coroutines.flow.FlowCollector

class WSetEntityFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val fragment: SetFragment
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // fragment.set is read on every emit, so replacing the set changes which later actions
        // pass.
        if ((value as EntityAction<WSet>).entity.id == fragment.set.id)
            downstream.emit(value)
    }
}
