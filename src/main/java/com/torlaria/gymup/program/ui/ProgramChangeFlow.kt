/*
 * Wraps a flow of program ids so that its collectors receive only the ids equal to the fragment's
 * current program id. The filtering itself is done by ProgramChangeFlowCollector.
 */
package com.torlaria.gymup.program.ui

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Позволяет получить обновление только по событиям, относящимся к [ProgramQuickViewFragment.program]
 */
class ProgramChangeFlow(
  private val source: Flow<Long>,
  private val fragment: ProgramQuickViewFragment,
) : Flow<Long> {
  @InternalCoroutinesApi
  override suspend fun collect(collector: FlowCollector<Long>) {
    // Each collection subscribes to source again and passes the downstream collector through the
    // filter.
    source.collect(ProgramChangeFlowCollector(collector, fragment))
  }
}
