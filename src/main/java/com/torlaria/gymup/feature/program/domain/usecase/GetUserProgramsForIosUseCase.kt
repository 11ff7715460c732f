/*
 * Builds a JSON snapshot of the user's programs for an iOS client by walking each user program,
 * then its days, then each day's root exercises, and nesting them under "programs", "days" and
 * "dayExercises" arrays. Keys are short codes, and optional values such as descriptions, source
 * manual id, rest times and rule are written only when non-null, so a reader must treat a missing
 * key as no value. A single exercise carries its exercise id and a measure. A superset instead
 * lists its children's exercise ids under numbered keys and uses measure 1.
 */
package com.torlaria.gymup.feature.program.domain.usecase

import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.shared.domain.getMeasureForIos
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state of its own, so each call rebuilds the whole snapshot from the current repository
 * data.
 */
class GetUserProgramsForIosUseCase(
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    private val dExerciseRepo: DExerciseRepo
) {

    /**
     * Reads the repositories synchronously: one getDays call per program, one getRootExercises
     * call per day, and one getChildExercises call per superset root, so the cost grows with the
     * size of the program tree.
     */
    operator fun invoke(): JSONObject {
        val jsonAnswer = JSONObject()
        val jsonPrograms = JSONArray()
        for (program in programRepo.getUserPrograms()) {
            val jsonProgram = JSONObject().apply {
                put("i", program.id)
                put("n", program.name)
                // Null values are skipped here rather than put, so the key is absent instead of
                // holding a null.
                if (program.description != null)
                    put("c", program.description)
                if (program.srcProgramManualId != null)
                    put("spmi", program.srcProgramManualId)

                val jsonDays = JSONArray()
                for (day in dayRepo.getDays(program.id)) {
                    val jsonDay = JSONObject().apply {
                        put("i", day.id)
                        put("pi", day.programId)
                        put("n", day.name)
                        if (day.description != null)
                            put("c", day.description)
                        put("on", day.orderNum)

                        val jsonDayExercises = JSONArray()
                        for (rootDayExercise in dExerciseRepo.getRootExercises(day.id)) {
                            val jsonDayExercise = JSONObject().apply {
                                put("i", rootDayExercise.id)
                                put("di", rootDayExercise.dayId)
                                if (rootDayExercise.restAfterWorking != null)
                                    put("rt", rootDayExercise.restAfterWorking)
                                if (rootDayExercise.restAfterWarming != null)
                                    put("rtaw", rootDayExercise.restAfterWarming)
                                if (rootDayExercise.restAfterExercise != null)
                                    put("rtae", rootDayExercise.restAfterExercise)
                                if (rootDayExercise.rule != null)
                                    put("ru", rootDayExercise.rule)
                                // The exercise's own order number, so the order within a day is
                                // kept.
                                put("on", rootDayExercise.orderNum)

                                // Only root exercises are listed, and children reach the output
                                // only through their superset root in this branch.
                                if (!rootDayExercise.hasChild) {
                                    put("ei", rootDayExercise.thExerciseId)
                                    put("m", rootDayExercise.getMeasureForIos())
                                } else {
                                    // superset: children go to "ei", "ei2", "ei3", ...
                                    val children = dExerciseRepo.getChildExercises(rootDayExercise.id)
                                    // Because the counter starts at 1, the first child takes the
                                    // plain "ei" key and numbering begins at 2. For three children
                                    // this gives "ei", "ei2" and "ei3".
                                    var i = 1
                                    for (childDExercise in children) {
                                        if (i == 1)
                                            put("ei", childDExercise.thExerciseId)
                                        else
                                            put("ei${i}", childDExercise.thExerciseId)
                                        i++
                                    }
                                    // A superset gets the fixed measure 1 instead of
                                    // getMeasureForIos. A root with no children writes only "m"
                                    // and no "ei".
                                    put("m", 1)
                                }
                            }
                            jsonDayExercises.put(jsonDayExercise)
                        }
                        put("dayExercises", jsonDayExercises)
                    }
                    jsonDays.put(jsonDay)
                }
                put("days", jsonDays)
            }
            jsonPrograms.put(jsonProgram)
        }
        // The answer has only the "programs" key, so with no user programs it is {"programs":[]}.
        jsonAnswer.put("programs", jsonPrograms)
        return jsonAnswer
    }
}
