/*
 * Declares the storage contract for training programs. It exposes a shared stream of `Long` change
 * events and resets for cached programs and strings. It lists lookups by date, period, id or
 * filter, plus the Int-to-title dictionaries that `ThProgramsFilter` uses for its filter options.
 * It also covers comment replacement, JSON import and export, and server transfer, which are
 * `suspend` calls that must run from a coroutine.
 */
package com.torlaria.gymup.program.domain

import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.exercise.domain.Exercise
import com.torlaria.gymup.th_exercise.domain.ThExercise
import java.util.Date
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONException
import org.json.JSONObject

interface ProgramRepo {

    /**
     * A `SharedFlow` delivers each emission to all current collectors, so a subscriber that starts
     * collecting later does not see earlier values beyond whatever replay the implementation sets
     * up.
     */
    fun listenProgramChange(): SharedFlow<Long>

    fun resetCachedPrograms()
    fun resetCachedStrings()

    // specific programs
    fun getLastProgram(): Program?
    fun getLastPrograms(limit: Int): List<Program>
    fun getUserPrograms(): List<Program>
    fun getUserProgramsAsText(): String
    fun getPrograms(date: Date): List<Program>
    fun getProgramsInPeriod(after: Long, before: Long): List<Program>
    fun getProgramByStaticId(staticId: Long): Program?

    fun getProgramById(id: Long): Program?
    fun getThProgramsByFilter(filter: ThProgramsFilter): List<Program>
    fun getThProgramsBySubstring(queryStr: String): List<Program>

    fun registerProgramChanged(programId: Long): Boolean


    // dictionaries (maps)
    fun getLevelMap(): Map<Int, String>
    fun getPurposeMap(): Map<Int, String>
    fun getGenderMap(): Map<Int, String>
    fun getPlaceMap(): Map<Int, String>
    fun getFrequencyMap(): Map<Int, String>


    // comments
    fun getProgramsComments(): List<Comment>
    fun replaceProgramComments(commentFrom: String, commentTo: String): Int
    fun getDaysComments(): List<Comment>
    fun replaceDayComments(commentFrom: String, commentTo: String): Int


    // other
    fun addWelcomeProgramIfFirstLaunch()
    fun addProgram(program: Program)
    @Throws(JSONException::class, ProgramImportPaidException::class)
    fun addProgramCompat(joProgram: JSONObject, addingTime: Long): Program
    @Throws(JSONException::class, ProgramImportPaidException::class)
    fun addProgram(joProgram: JSONObject, addingTime: Long): Program
    suspend fun exportToServer(program: Program): ExportProgramResult
    suspend fun importFromServer(code: String, addingTime: Long): ImportProgramResult
    fun combineToSuperset(selectedExercises: List<Exercise>)
    fun addWithContentFromDB(program: Program, addingTime: Long): Program
    fun delete(programId: Long)
    @Throws(JSONException::class)
    fun getUserProgramsForIos(): JSONObject
    fun getExerciseWithThExercise(thExercise: ThExercise): Exercise?
    fun getRelationRules(thExercise: ThExercise): Array<CharSequence>
}
const val PROGRAM_ID_IRONZEN_FULLBODY = 53L
