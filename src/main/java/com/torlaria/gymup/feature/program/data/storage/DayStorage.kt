/*
 * Declares day persistence: counting and bulk renaming of day comments, adding a day under a
 * program, saving, fetching and listing days, deletion, and finding the day that follows another.
 */
package com.torlaria.gymup.feature.program.data.storage

import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.program.data.storage.entity.DaySt

interface DayStorage {

    fun getDaysComments(): List<CommentSt>

    fun replaceDayComments(commentFrom: String, commentTo: String): Int

    fun addDayToProgram(day: DaySt, programId: Long): Long

    fun saveDay(day: DaySt)

    fun getDays(programId: Long): List<DaySt>

    fun getDay(dayId: Long): DaySt?

    fun deleteDay(dayId: Long)

    fun getNextDay(daySt: DaySt): DaySt?
}
