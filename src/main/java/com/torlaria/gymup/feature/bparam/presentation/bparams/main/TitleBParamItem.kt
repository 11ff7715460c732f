/*
 * List item wrapping one ThBParam so it can appear as a header row.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.main

import com.torlaria.gymup.feature.thbparam.domain.ThBParam

class TitleBParamItem(
    val thBParam: ThBParam,
)
