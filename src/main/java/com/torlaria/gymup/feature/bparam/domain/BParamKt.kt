/*
 * Builds a "name: size" line, and the name shows as "null" when the repository finds no parameter
 * for thBParamId.
 */
@file:JvmName("BParamKt")

package com.torlaria.gymup.feature.bparam.domain

import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo

fun BParam.getDescription(thBParamRepo: ThBParamRepo): String {
    val thBParam = thBParamRepo.getThBParam(thBParamId)
    return "${thBParam?.name}: ${size.toWLN()}"
}
