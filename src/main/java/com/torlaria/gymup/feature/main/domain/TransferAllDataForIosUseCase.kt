/*
 * Serializes the user's lifting history, body measurements and preferences into three JSON strings
 * and passes them with an export code to the profile manager, returning its result. The invoke
 * entry point builds a "lifting" array from four single-key section objects (exercises, programs,
 * months, workouts) and a "body" array from three (body params, poses, fix days). It then appends
 * an instance id entry to the settings array. Each private helper reads its own repositories and
 * returns one section object, so the helpers share no state beyond the injected dependencies. The
 * onStep callback receives 1 before any data is read and 2 before the export call.
 */
package com.torlaria.gymup.feature.main.domain

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.feature.bfixday.domain.FixDayRepo
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.shared.domain.BaseExercise
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.Month
import com.torlaria.gymup.feature.training.domain.entity.avgEffortAuto
import com.torlaria.gymup.feature.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.feature.training.domain.entity.getFullWeight
import com.torlaria.gymup.feature.training.domain.entity.getDistance
import com.torlaria.gymup.feature.training.domain.entity.getRepsSmart
import com.torlaria.gymup.feature.training.domain.repository.MonthRepo
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

import java.util.Collections

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each dependency is used by only one or a few of the section builders below; prefProvider and
 * profileManager are used only by invoke.
 */
class TransferAllDataForIosUseCase(
    private val prefProvider: PrefProvider,
    private val resProvider: ResProvider,
    private val thExerciseRepo: ThExerciseRepo,
    private val thBParamRepo: ThBParamRepo,
    private val thBPoseRepo: ThBPoseRepo,
    private val monthRepo: MonthRepo,
    private val profileManager: ProfileManager,
    private val fixDayRepo: FixDayRepo,
    private val bParamRepo: BParamRepo,
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    private val dExerciseRepo: DExerciseRepo,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo,
) {

    /**
     * All sections are built synchronously before the suspending export call, so onStep(2) fires
     * once the three strings are complete. The Boolean comes straight from
     * profileManager.exportUserData.
     */
    suspend operator fun invoke(
        exportCode: String,
        onStep: (currentStep: Int) -> Unit
    ): Boolean {
        onStep(1)
        val jLifting = JSONObject()
        val jaLifting = JSONArray()
        // Section order inside each array is fixed by these put calls, and each element is an
        // object keyed by its section name.
        jaLifting.put(getUserThExercisesForIos())
        jaLifting.put(getUserProgramsForIos())
        jaLifting.put(getMonthsForIos())
        jaLifting.put(getWorkoutsInJsonForIos())
        jLifting.put("lifting", jaLifting)
        val jBody = JSONObject()
        val jaBody = JSONArray()
        jaBody.put(getUserBParamsForIos())
        jaBody.put(getUserBPosesForIos())
        jaBody.put(getFixDaysForIos())
        jBody.put("body", jaBody)
        val jPrefs = JSONObject()
        // The instance id is added to the settings array as one more entry, with its name under
        // "n" and its value under "v".
        val jaPrefs = prefProvider.jsonArraySettings
        val jPref = JSONObject()
        jPref.put("n", "uuid")
        jPref.put("v", profileManager.instId)
        jaPrefs.put(jPref)
        jPrefs.put("preferences", jaPrefs)
        val liftingJsonStr = jLifting.toString()
        val bodyJsonStr = jBody.toString()
        val prefsJsonStr = jPrefs.toString()
        onStep(2)
        return profileManager.exportUserData(
            liftingJsonStr,
            bodyJsonStr,
            prefsJsonStr,
            exportCode,
        )
    }

    /**
     * Emits one entry per user exercise with id and custom name.
     */
    private fun getUserThExercisesForIos(): JSONObject {
        val jo = JSONObject()
        val jaUserThExercises = JSONArray()
        val uThExers = thExerciseRepo.getUserThExercises()
        for (uThExer in uThExers) {
            val juThExer = JSONObject()
            juThExer.put("i", uThExer.id)
            juThExer.put("n", uThExer.customName)
            // The "mmw" key is omitted rather than written as null when there is no main muscle.
            uThExer.mainMuscleWorked?.let {
                juThExer.put("mmw", it)
            }
            jaUserThExercises.put(juThExer)
        }
        jo.put("userExercises", jaUserThExercises)
        return jo
    }

    /**
     * Same id/name shape as the pose section below, under the "userBParams" key.
     */
    private fun getUserBParamsForIos(): JSONObject {
        val jaUserBParams = JSONArray()
        val thBParams = thBParamRepo.getUsersThBParams()
        for (bParam in thBParams) {
            val jBParam = JSONObject()
            jBParam.put("i", bParam.id)
            jBParam.put("n", bParam.name)
            jaUserBParams.put(jBParam)
        }
        val jo = JSONObject()
        jo.put("userBParams", jaUserBParams)
        return jo
    }

    private fun getUserBPosesForIos(): JSONObject {
        val jaUserBPoses = JSONArray()
        val thBPoses = thBPoseRepo.getUserThBPoses()
        for (bPose in thBPoses) {
            val jBPose = JSONObject()
            jBPose.put("i", bPose.id)
            jBPose.put("n", bPose.name)
            jaUserBPoses.put(jBPose)
        }
        val jo = JSONObject()
        jo.put("userBPoses", jaUserBPoses)
        return jo
    }

    /**
     * Writes each month's id, year, month and comment with no filtering or ordering beyond what
     * the repository returns.
     */
    private fun getMonthsForIos(): JSONObject {
        val jaMonths = JSONArray()
        val months: List<Month> = monthRepo.getMonths()
        for (month in months) {
            val jMonth = JSONObject()
            jMonth.put("i", month.id)
            jMonth.put("y", month.year)
            jMonth.put("mo", month.month)
            jMonth.put("c", month.comment)
            jaMonths.put(jMonth)
        }
        val jo = JSONObject()
        jo.put("months", jaMonths)
        return jo
    }

    /**
     * Groups body measurements into fix days, one group per distinct human-readable date, and
     * numbers the groups from 1 in date order.
     */
    private fun getFixDaysForIos(): JSONObject {
        val jaFixDays = JSONArray()
        val bParams = bParamRepo.getBParams()
        // sort params by date
        Collections.sort(bParams) { first: BParam, second: BParam ->
            first.fixDateTime.compareTo(second.fixDateTime)
        }
        // jFixDay and jaBParams hold the group being filled and are flushed when the date string
        // changes.
        var jFixDay: JSONObject? = null
        var jaBParams: JSONArray? = null
        var prevDateStr: String? = null
        // Fix day ids are generated here in sequence, independent of any stored ids.
        var id = 1
        for (bParam in bParams) {
            // Grouping compares formatted date strings, not raw timestamps, so params at 09:00 and
            // 18:00 on the same day fall into one fix day.
            val newDateStr = resProvider.toHumanDate(bParam.fixDateTime)
            // separate bParams for one fixDay
            if (prevDateStr != newDateStr) {
                if (jFixDay != null) {
                    jFixDay.put("bparams", jaBParams)
                    jaFixDays.put(jFixDay)
                }
                jFixDay = JSONObject()
                jFixDay.put("i", id++)
                // "fdt" and the comment lookup both use the first and earliest param's timestamp
                // in the group.
                jFixDay.put("fdt", bParam.fixDateTime)
                val comment = fixDayRepo.getCommentByDate(bParam.fixDateTime)
                comment?.let { jFixDay.put("c", it) }
                jaBParams = JSONArray()
            }
            val jBParam = JSONObject()
            jBParam.put("i", bParam.id)
            jBParam.put("tbpi", bParam.thBParamId)
            jBParam.put("s", bParam.size)
            bParam.comment?.let { jBParam.put("c", it) }
            // jaBParams was created when the current group was opened, at the latest on this same
            // iteration.
            jaBParams!!.put(jBParam)
            prevDateStr = newDateStr
        }
        // Flushes the last open group; with no params the result is an empty "fixDays" array.
        if (jFixDay != null) {
            jFixDay.put("bparams", jaBParams)
            jaFixDays.put(jFixDay)
        }
        val jFixDays = JSONObject()
        jFixDays.put("fixDays", jaFixDays)
        return jFixDays
    }

    /**
     * Nests programs, their days and each day's root exercises; optional fields such as
     * description and source id are written only when present.
     */
    private fun getUserProgramsForIos(): JSONObject {
        val jo = JSONObject()
        val jaUserPrograms = JSONArray()
        for (userProgram in programRepo.getUserPrograms()) {
            val jUserProgram = JSONObject()
            jUserProgram.put("i", userProgram.id)
            jUserProgram.put("n", userProgram.name)
            userProgram.description?.let { jUserProgram.put("c", it) }
            userProgram.srcProgramManualId?.let { jUserProgram.put("spmi", it) }
            val jaDays = JSONArray()
            val dayList = dayRepo.getDays(userProgram.id)
            for (day in dayList) {
                val jDay = JSONObject()
                jDay.put("i", day.id)
                jDay.put("pi", day.programId)
                jDay.put("n", day.name)
                day.description?.let { jDay.put("c", it) }
                jDay.put("on", day.orderNum)
                val jaDayExercises = JSONArray()
                // Only root exercises are listed; a bundle's children appear solely as exercise
                // ids on the bundle entry.
                val rootExercises = dExerciseRepo.getRootExercises(day.id)
                for (dExercise in rootExercises) {
                    val jDayExercise = JSONObject()
                    jDayExercise.put("i", dExercise.id)
                    jDayExercise.put("di", dExercise.dayId)
                    dExercise.restAfterWorking?.let { jDayExercise.put("rt", it) }
                    dExercise.restAfterWarming?.let { jDayExercise.put("rtaw", it) }
                    dExercise.restAfterExercise?.let { jDayExercise.put("rtae", it) }
                    dExercise.rule?.let { jDayExercise.put("ru", it) }
                    jDayExercise.put("on", dExercise.orderNum)
                    // A plain exercise carries its own exercise id and a measure code computed
                    // from its flags.
                    if (!dExercise.hasChild) {
                        jDayExercise.put("ei", dExercise.thExerciseId)
                        jDayExercise.put("m", getMeasureForIos(dExercise))
                    } else {
                        // bundle: list the exercise id of every child
                        var i = 1
                        // Child ids go to "ei", "ei2", "ei3", …; for three children that is ei,
                        // ei2 and ei3. The bundle's measure code is always 1.
                        for (childDExercise in dExerciseRepo.getChildExercises(dExercise.id)) {
                            if (i == 1) {
                                jDayExercise.put("ei", childDExercise.thExerciseId)
                            } else {
                                jDayExercise.put("ei" + i, childDExercise.thExerciseId)
                            }
                            i++
                        }
                        jDayExercise.put("m", 1)
                    }
                    jaDayExercises.put(jDayExercise)
                }
                jDay.put("dayExercises", jaDayExercises)
                jaDays.put(jDay)
            }
            jUserProgram.put("days", jaDays)
            jaUserPrograms.put(jUserProgram)
        }
        jo.put("programs", jaUserPrograms)
        return jo
    }

    /**
     * Writes each workout with its optional fields, its root exercises and their sets; bundles
     * merge their children's sets by position.
     */
    private fun getWorkoutsInJsonForIos(): JSONObject {
        val jo = JSONObject()
        val jaTrainings = JSONArray()
        for (workout in workoutRepo.getWorkouts()) {
            val jTraining = JSONObject()
            jTraining.put("i", workout.id)
            jTraining.put("sdt", workout.startDateTime)
            workout.dayId?.let { jTraining.put("di", it) }
            workout.landmark?.let { jTraining.put("l", it) }
            workout.name?.let { jTraining.put("n", it) }
            workout.finishDateTime?.let { jTraining.put("fdt", it) }
            workout.comment?.let { jTraining.put("c", it) }
            // Effort is written only when the computed average is positive, so a zero average
            // leaves "hs" absent.
            if (workout.avgEffortAuto() > 0F) jTraining.put(
                "hs",
                workout.avgEffortAuto()
            )
            // Presence is checked on tonnageKg, but the value written is tonnageInUnit with the
            // kilogram unit.
            if (workout.tonnageKg != null) {
                jTraining.put("to", workout.tonnageInUnit(UnitHelper.UNIT_WEIGHT_KG))
            }

            val jaTrainingExercises = JSONArray()
            for (trainingExercise in wExerciseRepo.getWorkoutRootExercises(workout.id)) {
                val jTrainingExercise = JSONObject()
                jTrainingExercise.put("i", trainingExercise.id)
                trainingExercise.restAfterWorking?.let {
                    jTrainingExercise.put("rt", it)
                }
                trainingExercise.restAfterWarming?.let {
                    jTrainingExercise.put("rtaw", it)
                }
                trainingExercise.restAfterExercise?.let {
                    jTrainingExercise.put("rtae", it)
                }
                trainingExercise.rule?.let {
                    jTrainingExercise.put("ru", it)
                }
                trainingExercise.finishDateTime?.let {
                    jTrainingExercise.put("fdt", it)
                }
                trainingExercise.effortAuto?.let {
                    jTrainingExercise.put("hs", it)
                }
                trainingExercise.comment?.let {
                    jTrainingExercise.put("c", it)
                }

                val jaSets = JSONArray()
                // For a plain exercise each set is written as one object, with measures gated by
                // the exercise's own flags.
                if (!trainingExercise.hasChild) {
                    jTrainingExercise.put("ei", trainingExercise.thExerciseId)
                    jTrainingExercise.put("m", getMeasureForIos(trainingExercise))
                    for (set in setRepo.getSets(trainingExercise.id)) {
                        val jSet = JSONObject()
                        jSet.put("i", set.id)
                        jSet.put("fdt", set.finishDateTime)
                        set.comment?.let {
                            jSet.put("c", it)
                        }
                        // A value is written only when both the exercise measures it and the set
                        // has it; weight and distance go through the conversion helpers in
                        // kilograms and metres.
                        if (trainingExercise.isMeasureWeight) {
                            set.weightKg?.let {
                                jSet.put("w", set.getFullWeight(UnitHelper.UNIT_WEIGHT_KG))
                            }
                        }
                        if (trainingExercise.isMeasureDistance) {
                            set.distanceM?.let {
                                jSet.put("d", set.getDistance(UnitHelper.UNIT_DISTANCE_M))
                            }
                        }
                        if (trainingExercise.isMeasureTime) {
                            set.timeMin?.let {
                                jSet.put("t", it)
                            }
                        }
                        if (trainingExercise.isMeasureReps) {
                            set.reps?.let {
                                // reps only gates the key; the written value comes from
                                // getRepsSmart.
                                jSet.put("r", set.getRepsSmart())
                            }
                        }
                        // A null effort counts as 0, so only efforts of 1 or more are exported.
                        if ((set.effort ?: 0) >= 1) {
                            jSet.put("hs", set.effort)
                        }
                        jaSets.put(jSet)
                    }
                } else { // has child
                    // for bundle first write exercise (set data is in child's sets)
                    jTrainingExercise.put("m", 1)
                    // childId is the zero-based child index; it picks the "ei" key and the suffix
                    // for that child's set values.
                    var childId = 0
                    for (childTExercise in wExerciseRepo.getChildWExercises(trainingExercise)) {
                        if (childId == 0) {
                            jTrainingExercise.put("ei", childTExercise.thExerciseId)
                        } else { // have several child
                            // The numbering matches the programs section: the second child goes to
                            // "ei2", the third to "ei3".
                            jTrainingExercise.put("ei${childId + 1}", childTExercise.thExerciseId)
                        }
                        // setId is the set's position within this child and indexes the shared
                        // jaSets array, so the n-th sets of all children merge into one object.
                        var setId = 0

                        // copy child's sets to bundle
                        for (set in setRepo.getSets(childTExercise.id)) {
                            // A new slot is added only when this child has more sets than the
                            // earlier children. Example: child one has 2 sets and child two has 3,
                            // so the third object holds only suffixed values.
                            if (jaSets.length() <= setId) {
                                jaSets.put(JSONObject()) // add empty set object
                            }
                            val jSet = jaSets.getJSONObject(setId)
                            // "i" and "c" are shared keys, so a later child's values replace an
                            // earlier child's in the same slot.
                            jSet.put("i", set.id)
                            // Merged sets take the bundle exercise's finish time, not the
                            // individual set's.
                            jSet.put("fdt", trainingExercise.finishDateTime)
                            set.comment?.let {
                                jSet.put("c", it)
                            }
                            // add child postfix only if have several child
                            val postfix = if (childId == 0) "" else "${childId + 1}"
                            if (childTExercise.isMeasureWeight) {
                                set.weightKg?.let {
                                    jSet.put("w$postfix", set.getFullWeight(UnitHelper.UNIT_WEIGHT_KG))
                                }
                            }
                            if (childTExercise.isMeasureDistance) {
                                set.distanceM?.let {
                                    jSet.put("d$postfix", set.getDistance(UnitHelper.UNIT_DISTANCE_M))
                                }
                            }
                            if (childTExercise.isMeasureTime) {
                                set.timeMin?.let {
                                    jSet.put("t$postfix", it)
                                }
                            }
                            if (childTExercise.isMeasureReps) {
                                set.reps?.let {
                                    jSet.put("r$postfix", set.getRepsSmart())
                                }
                            }
                            // Unlike plain sets, effort here is written whenever it is non-null,
                            // including zero.
                            set.effort?.let {
                                jSet.put("hs$postfix", it)
                            }
                            setId++
                        }
                        childId++
                    }
                }
                jTrainingExercise.put("sets", jaSets)
                jaTrainingExercises.put(jTrainingExercise)
            }
            jTraining.put("trainingExercises", jaTrainingExercises)
            jaTrainings.put(jTraining)
        }
        jo.put("trainings", jaTrainings)
        return jo
    }

    /**
     * Maps measure flags to an integer code; the order of checks decides combined cases. Weight
     * with reps, or either alone, gives 1; distance with time gives 4; weight with time gives 5;
     * distance alone gives 3; time alone gives 2; none gives 0.
     */
    private fun getMeasureForIos(exercise: BaseExercise): Int {
        if (exercise.isMeasureWeight && exercise.isMeasureReps) return 1
        if (exercise.isMeasureDistance && exercise.isMeasureTime) return 4
        if (exercise.isMeasureWeight && exercise.isMeasureTime) return 5
        // Because this check comes before the weight-only one, weight plus distance returns 3.
        // Weight, reps and time together return 1, since the first check matches.
        if (exercise.isMeasureDistance) return 3
        if (exercise.isMeasureTime) return 2
        if (exercise.isMeasureWeight || exercise.isMeasureReps) return 1
        return 0
    }

}
