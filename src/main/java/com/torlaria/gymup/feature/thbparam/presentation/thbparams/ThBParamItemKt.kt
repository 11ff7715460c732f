/*
 * Maps a ThBParam to a list item, passing lastUsageTime through DateHelper.removeTime and using 0
 * when it is null.
 */
@file:JvmName("ThBParamItemKt")

package com.torlaria.gymup.feature.thbparam.presentation.thbparams

import com.torlaria.gymup.core.DateHelper
import com.torlaria.gymup.feature.thbparam.domain.ThBParam

fun ThBParam.toItem() = ThBParamItem(
    this,
    lastUsageTime?.let { DateHelper.removeTime(it) } ?: 0L
)
