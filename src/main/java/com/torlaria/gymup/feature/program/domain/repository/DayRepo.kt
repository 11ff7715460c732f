/*
 * Contract for program days: lookups, moving from the first day to the next, saving, adding,
 * deleting, comment queries, a change-event flow, and access to template days.
 */
package com.torlaria.gymup.feature.program.domain.repository

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.thprogram.domain.entity.ThDay
import kotlinx.coroutines.flow.Flow

interface DayRepo {
    fun getDay(dayId: Long?): Day?

    fun getFirstDay(programId: Long): Day?

    fun getNextDay(day: Day): Day?

    /**
     * Возвращает все тренировки программы
     */
    fun getDays(programId: Long): List<Day>

    fun saveDay(day: Day)

    /**
     * Добавляет тренировку в программу.
     */
    fun addDayToProgram(programId: Long, day: Day)

    fun deleteDay(day: Day)

    val entityActionFlow: Flow<EntityAction<Day>>

    fun getDaysComments(): List<Comment>
    fun replaceDayComments(commentFrom: String, commentTo: String): Int
    /**
     * Mutable and keyed by day id; DeleteProgramUseCase removes entries from it directly.
     */
    val cachedDays: MutableMap<Long, Day>
    fun resetCachedEntities()
    /**
     * Template days of the template program with this id.
     */
    fun getThDays(thProgramId: Long): List<ThDay>
    fun getThDay(thDayId: Long): ThDay?
}
