/*
 * This interface is the data-access contract for user programs, their days and their exercises,
 * and for the Th-prefixed programs and days that programs can be added from. Exercises form a
 * tree: root exercises belong to a day, child exercises sit under a parent, and combineToSuperset
 * groups selected exercises together. Besides create, read, update and delete, it offers Int-keyed
 * lookup maps, change notifications, bulk comment replacement, and suspend server import and
 * export that report their outcomes through sealed result types. Two reset methods let callers
 * drop cached strings or cached entities.
 */
package com.torlaria.gymup.program.domain.repository

import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.ExportProgramResult
import com.torlaria.gymup.feature.program.domain.repository.ImportProgramResult
import com.torlaria.gymup.feature.shared.domain.BaseExercise
import com.torlaria.gymup.feature.thprogram.domain.entity.ThDay
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgram
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgramsFilter
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONException
import org.json.JSONObject

interface ProgramRepo {
    // program
    fun getProgram(programId: Long?): Program
    fun getUserPrograms(): List<Program>
    @Throws(JSONException::class)
    fun getUserProgramsForIos(): JSONObject?
    fun getUserProgramsAsText(): String
    fun getLastPrograms(limit: Int): List<Program>
    fun getProgramsInPeriod(after: Long, before: Long): List<Program>
    fun getLastAddedProgram(): Program
    fun addProgram(program: Program)
    fun addProgramWithContent(program: Program): Program
    fun saveProgram(program: Program)
    fun deleteProgram(programId: Long)

    /**
     * Each map pairs an Int code with a display string.
     */
    fun getPlaceMap(): Map<Int, String>
    fun getFrequencyMap(): Map<Int, String>
    fun getGenderMap(): Map<Int, String>
    fun getLevelMap(): Map<Int, String>
    fun getPurposeMap(): Map<Int, String>

    /**
     * As a SharedFlow, this hot stream only delivers values emitted after a collector subscribes,
     * unless the flow replays them.
     */
    fun listenProgramChange(): SharedFlow<Long>
    fun isLockedThProgram(thProgram: ThProgram): Boolean

    fun addWelcomeProgram()

    // thProgram
    fun addThProgramToPrograms(thProgram: ThProgram, addingTime: Long): Program
    fun getThProgramById(id: Long): ThProgram
    fun getThProgramByStaticId(staticId: Long): ThProgram
    fun getThProgramsByFilter(filter: ThProgramsFilter): List<ThProgram>
    fun getThProgramsBySubstring(queryStr: String): List<ThProgram>

    // day
    fun getDay(dayId: Long?): Day
    fun getFirstDay(programId: Long): Day?
    fun getDays(programId: Long): List<Day>
    fun getNextDay(day: Day): Day?
    fun saveDay(day: Day)
    fun addDayToProgram(programId: Long, day: Day)
    fun addDayWithContentToProgram(programId: Long, day: Day)
    fun deleteDay(dayId: Long)

    // thDay
    fun getThDay(thDayId: Long): ThDay
    fun getThDays(thProgramId: Long): List<ThDay>

    // exercise
    fun getExercise(exerciseId: Long?): Exercise?
    fun createEmptyExercise(): Exercise
    fun saveExercise(exercise: Exercise)
    fun getRootExercises(dayId: Long): List<Exercise>
    fun getChildExercises(exerciseId: Long): List<Exercise>
    fun addExerciseToDay(day: Day, baseExercise: BaseExercise)

    fun deleteExercise(day: Day, exercise: Exercise)

    /** Combines the selected exercises into a superset */
    fun combineToSuperset(selectedExercises: List<Exercise>)

    // comments
    fun getProgramsComments(): List<Comment>
    fun replaceProgramComments(commentFrom: String, commentTo: String): Int
    fun getDaysComments(): List<Comment>
    fun replaceDayComments(commentFrom: String, commentTo: String): Int

    // others
    fun getThExIdsForProgram(programId: Long): List<Long>
    fun getThExIdsForDay(dayId: Long): List<Long>

    /**
     * Must be called from a coroutine. The Success result carries the imported Program, and the
     * Error result carries a ProgramError.
     */
    suspend fun importFromServer(code: String, addingTime: Long): ImportProgramResult
    /**
     * Must be called from a coroutine. The Success result carries both the share code and a
     * deeplink.
     */
    suspend fun exportToServer(program: Program): ExportProgramResult
    fun resetCachedStrings()

    fun getFirstExerciseWithThExercise(thExerciseId: Long): Exercise?

    fun resetCachedEntities()
}
