/*
 * Adds a new BParam. It then moves its ThBParam's lastUsageTime forward when the new fix time is
 * later, and logs the "bParam_added" analytics event.
 */
package com.torlaria.gymup.feature.bparam.domain.usecase

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo

class AddBParamUseCase(
    private val bParamRepo: BParamRepo,
    private val thBParamRepo: ThBParamRepo,
    private val analyticManager: AnalyticManager
) {
    operator fun invoke(bParam: BParam) {
        bParamRepo.addBParam(bParam)

        // The BParam is already written at this point. A missing ThBParam throws here, and no
        // event is logged.
        val thParam = thBParamRepo.getThBParam(bParam.thBParamId)!!
        // A null lastUsageTime counts as 0, so any positive fix time sets it. An older measurement
        // leaves it unchanged.
        if ((thParam.lastUsageTime ?: 0) < bParam.fixDateTime) {
            thParam.lastUsageTime = bParam.fixDateTime
            thBParamRepo.saveThBParam(thParam)
        }

        analyticManager.logEvent("bParam_added")
    }
}
