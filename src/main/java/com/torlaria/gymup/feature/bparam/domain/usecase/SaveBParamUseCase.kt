/*
 * Stores a BParam, whether new or edited. It then moves the matching ThBParam's lastUsageTime
 * forward only when this fix time is later.
 */
package com.torlaria.gymup.feature.bparam.domain.usecase

import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo

/**
 * Создает/редактирует [BParam]. Также обновляет время последнего использования
 * для соответствующего [ThBParam].
 */
class SaveBParamUseCase(
    private val bParamRepo: BParamRepo,
    private val thBParamRepo: ThBParamRepo
) {
    operator fun invoke(bParam: BParam) {
        bParamRepo.saveBParam(bParam)

        val thParam = thBParamRepo.getThBParam(bParam.thBParamId)
        // A missing ThBParam is skipped rather than thrown on. Editing a BParam to an earlier time
        // never moves lastUsageTime back. No analytics event is logged here.
        if (thParam != null && (thParam.lastUsageTime ?: 0) < bParam.fixDateTime) {
            thParam.lastUsageTime = bParam.fixDateTime
            thBParamRepo.saveThBParam(thParam)
        }
    }

}
