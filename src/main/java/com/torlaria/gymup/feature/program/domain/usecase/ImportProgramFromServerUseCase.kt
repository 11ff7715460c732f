/*
 * Imports a workout program from the server by its code and stores it locally as a program with
 * its days and exercises. invoke downloads the JSON on the IO dispatcher and reads its "version"
 * field. It then hands the "program" object to one of two parsers. Each parser inserts the program
 * first, then each day, then that day's exercises, because each later row takes its id from the
 * row stored before it. The paid-source check runs before any write and signals refusal with
 * ProgramImportPaidException; invoke turns that and every other exception into an error result.
 */
package com.torlaria.gymup.feature.program.domain.usecase

import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.utils.optIntOrNull
import com.torlaria.gymup.appcore.utils.optLongOrNull
import com.torlaria.gymup.feature.program.data.storage.remote.ProgramApi
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ImportProgramResult
import com.torlaria.gymup.feature.program.domain.repository.ProgramError
import com.torlaria.gymup.feature.program.domain.repository.ProgramImportPaidException
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * Downloads a program by [code], parses v1 (compat) or v2 JSON,
 * persists entities and returns the import result.
 * Returns an error result if the download fails, the format is unknown or parsing fails.
 */
class ImportProgramFromServerUseCase(
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    private val dExerciseRepo: DExerciseRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val thProgramRepo: ThProgramRepo,
    private val currentUserManager: CurrentUserManager,
    private val appStatusProvider: AppStatusProvider,
    private val configProvider: ConfigProvider,
    private val programApi: ProgramApi,
) {
    /**
     * Gives Success with the stored program only when parsing reaches the end. Otherwise it gives
     * an Error whose kind depends on where the failure happened.
     */
    suspend operator fun invoke(
        code: String,
        addingTime: Long,
    ): ImportProgramResult = withContext(Dispatchers.IO) {
        try {
            // Wraps the download so a failed request becomes a null string below rather than an
            // exception.
            val result = runCatching {
                programApi.getProgram(code)
            }
            // A failed download ends the import with OTHER before any JSON is parsed.
            val jsonStr = result.getOrNull() ?: return@withContext ImportProgramResult.Error(ProgramError.OTHER)
            // Malformed text makes JSONObject throw JSONException, which the generic handler below
            // maps to OTHER.
            val jRoot = JSONObject(jsonStr)

            // A missing or non-integer "version" throws and ends as OTHER. A readable but unknown
            // number, for example 3, gives FORMAT instead.
            when (jRoot.getInt("version")) {
                1 -> {  // old format
                    val joProgram = jRoot.getJSONObject("program")
                    ImportProgramResult.Success(addProgramFromJsonCompat(joProgram, addingTime))
                }

                2 -> {  // current format
                    val joProgram = jRoot.getJSONObject("program")
                    ImportProgramResult.Success(addProgramFromJson(joProgram, addingTime))
                }

                else -> {
                    ImportProgramResult.Error(ProgramError.FORMAT)
                }
            }
        } catch (e: ProgramImportPaidException) {
            ImportProgramResult.Error(ProgramError.BASED_ON_PAID)
        } catch (e: Exception) {
            ImportProgramResult.Error(ProgramError.OTHER)
        }
    }

    /** Add program from JSON of the current format */
    @Throws(ProgramImportPaidException::class, JSONException::class)
    private fun addProgramFromJson(joProgram: JSONObject, addingTime: Long): Program {
        // The id starts as Long.MIN_VALUE and is read only after programRepo.addProgram. The days
        // below depend on that insert for their programId.
        val program = Program(
            id = Long.MIN_VALUE,
            userId = currentUserManager.currUserId,
            srcProgramManualId = joProgram.optLongOrNull("src_id"),
            name = joProgram.getString("name"),
            description = joProgram.optString("description"),
            comment = joProgram.optString("comment"),
            color = null,
            addingTime = addingTime
        )

        // The check runs before programRepo.addProgram, so a refused program leaves nothing
        // stored.
        if (isNeedToCheckImportedProgram(program)) {
            // if program is based on paid th program => not add it
            val thProgramId = program.srcProgramManualId?.let { thProgramRepo.getIdByManualId(it) }
            val thProgram = thProgramId?.let { thProgramRepo.getThProgramById(it) }
            // An unknown source id gives a null thProgram, which passes the check, so the import
            // continues.
            if (thProgram?.isPaid == true) {
                throw ProgramImportPaidException()
            }
        }

        programRepo.addProgram(program)

        // A missing "days" array throws and the import ends as OTHER. Day order is 1-based by
        // array position: the third entry, j = 2, gets orderNum 3.
        val jaDays = joProgram.getJSONArray("days")
        for (j in 0 until jaDays.length()) {
            val joDay = jaDays.getJSONObject(j)
            val day = Day(
                programId = program.id,
                name = joDay.getString("name"),
                description = joDay.optString("description"),
                comment = joDay.optString("comment"),
                orderNum = j + 1L
            )
            // Stored before its exercises, because each addExerciseToDay call below receives this
            // day.
            dayRepo.addDayToProgram(program.id, day)

            val jaExercises = joDay.getJSONArray("exercises")
            for (k in 0 until jaExercises.length()) {
                val joExercise = jaExercises.getJSONObject(k)

                // The key's presence alone marks the entry as complex. An empty "childExercises"
                // array stores a parent with no children.
                if (joExercise.has("childExercises")) {  // complex exercise
                    val exercise = dExerciseRepo.createEmptyExercise()
                    exercise.hasChild = true
                    // In the complex case the rest times and rule are read only for the parent
                    // row. The children get a rule but no rest times.
                    exercise.restAfterWorking = joExercise.optIntOrNull("restTime")
                    exercise.restAfterWarming = joExercise.optIntOrNull("restTimeAfterWarming")
                    exercise.restAfterExercise = joExercise.optIntOrNull("restTimeAfterExercise")
                    exercise.rule = joExercise.optString("rule", "")
                    exercise.orderNum = k + 1L
                    // The parent must be stored before its children, since each child reads
                    // exercise.id as its parentId.
                    dExerciseRepo.addExerciseToDay(day, exercise)

                    val jaChildExercises = joExercise.getJSONArray("childExercises")
                    for (l in 0 until jaChildExercises.length()) {
                        val childExercise = jaChildExercises.getJSONObject(l)
                        val dExerciseChild = dExerciseRepo.createEmptyExercise()
                        dExerciseChild.parentId = exercise.id

                        val joThExercise = childExercise.getJSONObject("thExercise")
                        // An "id" is used directly and takes precedence over "name". A name is
                        // resolved through findOrAdd, and a null result leaves the reference null.
                        // If neither key exists, thExerciseId keeps whatever createEmptyExercise
                        // set.
                        when {
                            joThExercise.has("id") ->
                                dExerciseChild.thExerciseId = joThExercise.getLong("id")

                            joThExercise.has("name") -> {
                                val name = joThExercise.getString("name")
                                dExerciseChild.thExerciseId = thExerciseRepo.findOrAdd(name)?.id
                            }
                        }
                        // Each measure flag is false when absent from the child object.
                        dExerciseChild.isMeasureWeight = childExercise.optBoolean("isMeasureWeight", false)
                        dExerciseChild.isMeasureDistance = childExercise.optBoolean("isMeasureDistance", false)
                        dExerciseChild.isMeasureTime = childExercise.optBoolean("isMeasureTime", false)
                        dExerciseChild.isMeasureReps = childExercise.optBoolean("isMeasureReps", false)
                        dExerciseChild.rule = childExercise.optString("rule", "")
                        // Child order restarts at 1 inside each parent, independent of the
                        // parent's own position: the second child, l = 1, gets orderNum 2.
                        dExerciseChild.orderNum = l + 1L
                        dExerciseRepo.addExerciseToDay(day, dExerciseChild)
                    }

                } else {  // simple exercise
                    // A simple exercise must carry a "thExercise" object; without one
                    // getJSONObject throws and the import ends as OTHER.
                    val joThExercise = joExercise.getJSONObject("thExercise")
                    val exercise = dExerciseRepo.createEmptyExercise()
                    when {
                        joThExercise.has("id") ->
                            exercise.thExerciseId = joThExercise.getLong("id")

                        joThExercise.has("name") -> {
                            val name = joThExercise.getString("name")
                            exercise.thExerciseId = thExerciseRepo.findOrAdd(name)?.id
                        }
                    }
                    exercise.isMeasureWeight = joExercise.optBoolean("isMeasureWeight", false)
                    exercise.isMeasureDistance = joExercise.optBoolean("isMeasureDistance", false)
                    exercise.isMeasureTime = joExercise.optBoolean("isMeasureTime", false)
                    exercise.isMeasureReps = joExercise.optBoolean("isMeasureReps", false)
                    exercise.restAfterWorking = joExercise.optIntOrNull("restTime")
                    exercise.restAfterWarming = joExercise.optIntOrNull("restTimeAfterWarming")
                    exercise.restAfterExercise = joExercise.optIntOrNull("restTimeAfterExercise")
                    exercise.rule = joExercise.optString("rule", "")
                    exercise.orderNum = k + 1L
                    dExerciseRepo.addExerciseToDay(day, exercise)
                }
            }
        }
        return program
    }

    /** Add program from JSON of old backward compatible format */
    @Throws(ProgramImportPaidException::class, JSONException::class)
    private fun addProgramFromJsonCompat(joProgram: JSONObject, addingTime: Long): Program {
        // Same insert sequence as the current format, but one "thExercises" array per entry
        // decides whether the exercise is simple or complex.
        val program = Program(
            id = Long.MIN_VALUE,
            userId = currentUserManager.currUserId,
            name = joProgram.getString("name"),
            srcProgramManualId = joProgram.optLongOrNull("src_id"),
            description = joProgram.optString("description"),
            comment = joProgram.optString("comment"),
            color = null,
            addingTime = addingTime,
        )

        // Unlike the current format, the src_id value is passed straight to getThProgramById
        // without a manual-id lookup.
        if (isNeedToCheckImportedProgram(program)) {
            // if program is based on paid th program => not add it
            val thProgram = program.srcProgramManualId?.let { thProgramRepo.getThProgramById(it) }
            if (thProgram?.isPaid == true) {
                throw ProgramImportPaidException()
            }
        }

        programRepo.addProgram(program)

        val jaDays = joProgram.getJSONArray("days")
        for (j in 0 until jaDays.length()) {
            val joDay = jaDays.getJSONObject(j)
            val day = Day(
                programId = program.id,
                name = joDay.getString("name"),
                description = joDay.optString("description"),
                comment = joDay.optString("comment"),
                orderNum = j + 1L,
            )
            dayRepo.addDayToProgram(program.id, day)

            val jaExercises = joDay.getJSONArray("exercises")
            for (k in 0 until jaExercises.length()) {
                val joExercise = jaExercises.getJSONObject(k)
                // Created before the type is known, so rest times, rule and order are filled in
                // once for both branches.
                val exercise = dExerciseRepo.createEmptyExercise()
                exercise.restAfterWorking = joExercise.optIntOrNull("restTime")
                exercise.restAfterWarming = joExercise.optIntOrNull("restTimeAfterWarming")
                exercise.restAfterExercise = joExercise.optIntOrNull("restTimeAfterExercise")
                exercise.rule = joExercise.optString("rule", "")
                exercise.orderNum = k + 1L

                val jaThExercises = joExercise.getJSONArray("thExercises")
                // More than one entry makes a complex exercise. For example, two entries store one
                // parent plus two children ordered 1 and 2, while exactly one entry stores a
                // single simple exercise.
                if (jaThExercises.length() > 1) {  // complex
                    exercise.hasChild = true
                    dExerciseRepo.addExerciseToDay(day, exercise)

                    for (index in 0 until jaThExercises.length()) {
                        val joThExercise = jaThExercises.getJSONObject(index)
                        val dExerciseChild = dExerciseRepo.createEmptyExercise()
                        dExerciseChild.parentId = exercise.id

                        when {
                            joThExercise.has("id") -> dExerciseChild.thExerciseId = joThExercise.getLong("id")
                            joThExercise.has("name") -> {
                                val name = joThExercise.getString("name")
                                dExerciseChild.thExerciseId = thExerciseRepo.findOrAdd(name)?.id
                            }
                        }
                        // Children take their measure flags from the parent's JSON object, so
                        // every child of one entry shares the same flags. Children get no rule in
                        // this format.
                        dExerciseChild.isMeasureWeight = joExercise.optBoolean("isMeasureWeight", false)
                        dExerciseChild.isMeasureDistance = joExercise.optBoolean("isMeasureDistance", false)
                        dExerciseChild.isMeasureTime = joExercise.optBoolean("isMeasureTime", false)
                        dExerciseChild.isMeasureReps = joExercise.optBoolean("isMeasureReps", false)
                        dExerciseChild.orderNum = index + 1L
                        dExerciseRepo.addExerciseToDay(day, dExerciseChild)
                    }
                } else {  // simple
                    // Set explicitly here, whereas the current-format parser leaves hasChild as
                    // createEmptyExercise set it for simple exercises.
                    exercise.hasChild = false
                    // An empty "thExercises" array reaches this branch, and getJSONObject(0)
                    // throws, so the import ends as OTHER.
                    jaThExercises.getJSONObject(0).let {
                        when {
                            it.has("id") -> exercise.thExerciseId = it.getLong("id")
                            it.has("name") -> {
                                val name = it.getString("name")
                                exercise.thExerciseId = thExerciseRepo.findOrAdd(name)?.id
                            }
                        }
                    }
                    exercise.isMeasureWeight = joExercise.optBoolean("isMeasureWeight", false)
                    exercise.isMeasureDistance = joExercise.optBoolean("isMeasureDistance", false)
                    exercise.isMeasureTime = joExercise.optBoolean("isMeasureTime", false)
                    exercise.isMeasureReps = joExercise.optBoolean("isMeasureReps", false)
                    dExerciseRepo.addExerciseToDay(day, exercise)
                }
            }
        }
        return program
    }

    /**
     * The check applies only when all three conditions hold. A user with full access, a config
     * allowing locked programs, or a program without src_id skips it.
     */
    private fun isNeedToCheckImportedProgram(programImported: Program): Boolean {
        return !appStatusProvider.isFullAccess()
                && !configProvider.config.allowLockedPrograms
                && programImported.srcProgramManualId != null
    }
}
