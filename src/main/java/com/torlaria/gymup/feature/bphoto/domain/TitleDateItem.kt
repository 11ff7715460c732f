package com.torlaria.gymup.feature.bphoto.domain

/**
 * заголовок, означающий начало группы данных, сгруппированных по дате
 */
data class TitleDateItem(
    val dateTimeMs: Long,
    val title: String,
    val comment: String?
)
