/*
 * Passes the set count from the set repository straight through, unchanged.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.repository.SetRepo

class GetSetsAmountUseCase(
  private val setRepo: SetRepo
) {
  fun execute(): Int {
    return setRepo.getSetsAmount()
  }
}
