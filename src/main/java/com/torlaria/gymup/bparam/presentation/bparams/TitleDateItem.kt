/*
 * Data for a date heading, with a nullable comment that the holder hides.
 */
package com.torlaria.gymup.bparam.presentation.bparams

data class TitleDateItem(
    val dateTimeMs: Long,
    val title: String,
    val comment: String?
)
