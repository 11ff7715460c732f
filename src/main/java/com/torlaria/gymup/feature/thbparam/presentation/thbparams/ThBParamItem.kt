/*
 * Pairs a ThBParam with a lastUsageDate value for one list row.
 */
package com.torlaria.gymup.feature.thbparam.presentation.thbparams

import com.torlaria.gymup.feature.thbparam.domain.ThBParam

data class ThBParamItem(
    val thBParam: ThBParam,
    val lastUsageDate: Long
)
