/*
 * Header data with a title, an optional comment and a dateTimeMs value.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.main

data class TitleDateItem(
    val dateTimeMs: Long,
    val title: String,
    val comment: String?,
)
