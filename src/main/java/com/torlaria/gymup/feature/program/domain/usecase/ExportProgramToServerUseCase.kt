/*
 * Serializes a program, with its days and exercises, into a JSON tree, posts it to the server and
 * turns the reply into a share code and a deep link. invoke drives the flow. getProgramJson walks
 * the days from DayRepo, getDayJson the root exercises of each day, and getExerciseJson recurses
 * through superset children. shareProgramSync then wraps the tree in a versioned envelope and
 * sends it. A failed request, or a reply that is not all digits, ends as
 * ExportProgramResult.Error.
 */
package com.torlaria.gymup.feature.program.domain.usecase

import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.tracker.SimpleTracker
import com.torlaria.gymup.feature.program.data.storage.remote.ProgramApi
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ExportProgramResult
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo

import org.json.JSONArray
import org.json.JSONObject

internal class ExportProgramToServerUseCase(
    private val dayRepo: DayRepo,
    private val dExerciseRepo: DExerciseRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val configProvider: ConfigProvider,
    private val programApi: ProgramApi,
    private val tracker: SimpleTracker,
) {

    suspend operator fun invoke(program: Program): ExportProgramResult {
        val instId = tracker.instId
        val programJson = getProgramJson(program)
        val shareCode = shareProgramSync(instId, programJson)
        // A reply counts as a code only when, after trimming, it is non-empty and every character
        // is a digit: " 4821\n" gives Success with code "4821", while null from a failed request,
        // "" or "err" give Error.
        return if (shareCode.isNullOrEmpty() || !shareCode.all { it.isDigit() }) {
            ExportProgramResult.Error
        } else {
            ExportProgramResult.Success(
                code = shareCode,
                deeplink = "https://${configProvider.config.host}/app/get_program.php?code=$shareCode"
            )
        }
    }

    private fun getProgramJson(program: Program): JSONObject {
        val jsonObjectProgram = JSONObject()
        jsonObjectProgram.put("name", program.name)
        // Optional fields are written only when non-null, so absent keys stand for nulls; days go
        // into "days" in the order DayRepo returns them.
        program.description?.let { jsonObjectProgram.put("description", program.description) }
        program.comment?.let { jsonObjectProgram.put("comment", it) }
        program.srcProgramManualId?.let { jsonObjectProgram.put("src_id", it) }
        // process days
        val jsonArrayDays = JSONArray()
        val days = dayRepo.getDays(program.id)
        days.forEach { day ->
            jsonArrayDays.put(getDayJson(day))
        }
        jsonObjectProgram.put("days", jsonArrayDays)
        return jsonObjectProgram
    }

    private fun getDayJson(day: Day): JSONObject {
        val jsonObjectDay = JSONObject()
        jsonObjectDay.put("name", day.name)
        day.description?.let { jsonObjectDay.put("description", day.description) }
        day.comment?.let { jsonObjectDay.put("comment", day.comment) }
        // process exercises
        val jsonArrayExercises = JSONArray()
        val rootExercises = dExerciseRepo.getRootExercises(day.id)
        rootExercises.forEach { rootExercise ->
            jsonArrayExercises.put(getExerciseJson(rootExercise))
        }
        jsonObjectDay.put("exercises", jsonArrayExercises)
        return jsonObjectDay
    }

    private fun getExerciseJson(exercise: Exercise): JSONObject {
        val jsonObjectExercise = JSONObject()
        // A leaf references its catalog exercise: user-added ones are sent by customName under
        // "name", all others by thExerciseId under "id", so exactly one of the two keys is
        // present.
        if (!exercise.hasChild) {
            // exercise without child
            val jsonObjectThExercise = JSONObject()
            val thExercise = thExerciseRepo.getThExercise(exercise.thExerciseId)
            if (thExercise!!.isAddedByUser) jsonObjectThExercise.put("name", thExercise.customName)
            else jsonObjectThExercise.put("id", exercise.thExerciseId)
            jsonObjectExercise.put("thExercise", jsonObjectThExercise)

            // Measure flags are written only when true; a false flag shows as a missing key.
            if (exercise.isMeasureWeight) jsonObjectExercise.put("isMeasureWeight", true)
            if (exercise.isMeasureDistance) jsonObjectExercise.put("isMeasureDistance", true)
            if (exercise.isMeasureTime) jsonObjectExercise.put("isMeasureTime", true)
            if (exercise.isMeasureReps) jsonObjectExercise.put("isMeasureReps", true)
            exercise.rule?.let { jsonObjectExercise.put("rule", exercise.rule) }
        } else {
            // exercise with child
            val childExercises = dExerciseRepo.getChildExercises(exercise.id)
            val jsonArrayChildExercises = JSONArray()
            childExercises.forEach { childExercise ->
                jsonArrayChildExercises.put(getExerciseJson(childExercise))
            }
            jsonObjectExercise.put("childExercises", jsonArrayChildExercises)
        }

        // Rest times and color are added for leaves and supersets alike, each omitted when null.
        exercise.restAfterWorking?.let { jsonObjectExercise.put("restTime", it) }
        exercise.restAfterWarming?.let { jsonObjectExercise.put("restTimeAfterWarming", it) }
        exercise.restAfterExercise?.let { jsonObjectExercise.put("restTimeAfterExercise", it) }
        exercise.color?.let { jsonObjectExercise.put("color", it) }

        return jsonObjectExercise
    }

    // returns key for importing shared program
    private suspend fun shareProgramSync(instId: String?, jsonObjectProgram: JSONObject): String? {
        // The tree is wrapped with format version 2 and the send time in milliseconds; with
        // org.json, putting a null instId removes the key, so an unknown install id leaves
        // "inst_id" out.
        val jString = JSONObject().apply {
            put("version", 2)
            put("time", System.currentTimeMillis())
            put("inst_id", instId)
            put("program", jsonObjectProgram)
        }.toString()
        // runCatching turns any exception from the API call into null, which invoke reports as
        // Error; trimming keeps surrounding whitespace from failing the digit check.
        val response = runCatching { programApi.exportProgram(jString) }.getOrNull()
        return response?.trim()
    }
}
