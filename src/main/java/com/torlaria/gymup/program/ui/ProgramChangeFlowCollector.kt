/*
 * Forwards an emitted id downstream only when it matches the fragment's program id, and drops
 * every other id.
 */
package com.torlaria.gymup.program.ui

import kotlinx.coroutines.flow.FlowCollector

class ProgramChangeFlowCollector(
  private val collector: FlowCollector<Long>,
  private val fragment: ProgramQuickViewFragment,
) : FlowCollector<Long> {

  override suspend fun emit(value: Long) {
    // The fragment's program must already be set when a value arrives, or the !! throws.
    if (value == fragment.program!!._id) {
      collector.emit(value)
    }
  }
}
