package com.torlaria.gymup.program.data.storage

import com.torlaria.gymup.common.data.storage.entity.CommentSt
import com.torlaria.gymup.program.data.storage.entity.DaySt

interface DayStorage {
    /** Comments for days. */
    fun getDaysComments(): List<CommentSt>

    /** Replaces comment in days to other. */
    fun replaceDayComments(commentFrom: String, commentTo: String) : Int

    /**
     * Implementations return the new row id; DbDayStorage passes on SQLiteDatabase.insert, which
     * gives -1 on failure.
     */
    fun addDayToProgram(day: DaySt) : Long

    /** Saves existing day (updates days record) **/
    fun saveDay(day: DaySt)

    fun getDays(programId: Long) : List<DaySt>

    fun deleteDay(dayId: Long)

    /**
     * Returns null when no later day exists in the same program.
     */
    fun getNextDay(daySt: DaySt): DaySt?

    fun getDay(dayId: Long) : DaySt?
}
