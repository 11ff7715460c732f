/*
 * Creates a workout and fills it with exercises copied either from an existing workout or from a
 * program day, and can also record a body weight. execute runs in a fixed order: it checks the
 * planning limit, builds the Workout, sets its landmark and times, and saves it. Only after that
 * save does it read workout.id to attach exercises. It then records the body weight, works out the
 * start action and, in performing mode, starts the update and the sound check. addWExercisesByDay
 * and addExercisesByWorkout both pass each exercise through calcAutoParamsUseCase before adding
 * it.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.usecase.AddBParamUseCase
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId

class AddWorkoutUseCase(
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo,
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    private val dExerciseRepo: DExerciseRepo,
    private val prefProvider: PrefProvider,
    private val configProvider: ConfigProvider,
    private val appStatusProvider: AppStatusProvider,
    private val activeWorkoutManager: ActiveWorkoutManager,
    private val addBParamUseCase: AddBParamUseCase,
    private val resProvider: ResProvider,
    private val calcAutoParamsUseCase: CalcAutoParamsUseCase,
    private val updateAllUseCase: UpdateAllUseCase,
    private val currentUserManager: CurrentUserManager,
) {
    fun execute(
        dataInputType: DataInputType,
        dayId: Long? = null,
        startDateTime: Long? = null,
        name: String? = null,
        landmarkType: LandmarkType,
        landmark: Landmark? = null,
        color: Int? = null,
        duration: Long? = null,
        workoutToClone: Workout? = null, /* переносит упражнения из существующей */
        exercisesSource: ExercisesSource? = null,
        copySets: Boolean? = null,
        bodyWeight: Float? = null,
    ): CreateWorkoutResult {

        // Without full access, planning stops once the unused planned workouts reach the
        // configured maximum. For example, with a maximum of 3 and 3 unused plans, nothing is
        // saved and the caller gets that list back.
        if (
            dataInputType == DataInputType.PLANNING
            && !appStatusProvider.isFullAccess()
        ) {
            val notUsedPlannedWorkouts = workoutRepo.getNotUsedPlannedWorkouts()
            if (notUsedPlannedWorkouts.size >= configProvider.config.maxIdlePlannedWorkouts) {
                return CreateWorkoutResult.NeedProForPlanning(notUsedPlannedWorkouts)
            }
        }

        // The positional arguments fill only the id, the user, dayId and a zero; every other field
        // starts null. startDateTime falls back to the current time, but INPUTTING mode may
        // overwrite it below.
        val workout = Workout(
            Long.MIN_VALUE, currentUserManager.currUserId, dayId, 0L, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null
        ).also {
            it.startDateTime = startDateTime ?: System.currentTimeMillis()
            it.name = name
        }

        // With a day in the landmark, PROGRAM replaces any dayId parameter with that day's id and
        // builds the text as "day name. program name". If the landmark or its day is null, the
        // dayId parameter is kept. NO_LANDMARK clears dayId even when one was passed in.
        when (landmarkType) {
            LandmarkType.PROGRAM -> {
                landmark?.day?.let { day ->
                    workout.dayId = day.id
                    val program = programRepo.getProgram(day.programId)
                    workout.landmark = "${day.name}. ${program?.name}"
                }
            }

            LandmarkType.NO_LANDMARK -> {
                workout.dayId = null
                workout.landmark = null
            }
        }
        workout.color = color

        when (dataInputType) {
            DataInputType.INPUTTING -> {
                // With no start given, the start is moved back by the duration so that the workout
                // finishes now. For example, a duration of 3_600_000 ms gives start = now − 1 h
                // and finish = now. A null duration counts as 0, which makes start equal finish.
                if (startDateTime == null) workout.startDateTime =
                    System.currentTimeMillis() - (duration ?: 0L)
                workout.finishDateTime = workout.startDateTime + (duration ?: 0L)
            }

            DataInputType.PLANNING -> {
                workout.plannedTo = 0L
            }

            DataInputType.PERFORMING -> {
                /* nothing done */
            }
        }

        // The save must come before the exercise copying, because every added exercise is attached
        // to workout.id.
        workoutRepo.addWorkout(workout)

        if (exercisesSource == ExercisesSource.BY_WORKOUT) {
            // In BY_WORKOUT mode, workoutToClone must not be null, otherwise !! throws after the
            // workout has already been saved. A null copySets means sets are not copied.
            addExercisesByWorkout(workout.id, workoutToClone!!, copySets ?: false)
        } else {
            // Every source other than BY_WORKOUT, including null, takes exercises from the day
            // found by workout.dayId. If no day is returned, the workout stays empty.
            dayRepo.getDay(workout.dayId)?.let { day -> addWExercisesByDay(workout.id, day) }
        }

        if (bodyWeight != null) {
            // The weight is stamped with the workout's start time, not the current time, so it
            // lines up with the training.
            val bParam = BParam(
                id = Long.MIN_VALUE,
                userId = currentUserManager.currUserId,
                fixDateTime = workout.startDateTime,
                thBParamId = 1L,
                size = bodyWeight,
                comment = resProvider.getStr(R.string.workout_fixedBeforeTraining_msg)
            )
            addBParamUseCase.invoke(bParam)
        }

        // actionOnStart is set only when the new workout counts as in progress and the
        // "openFirstExercise" preference is on; in every other case it is null.
        val exerciseIndex: Int? = if (
            workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_IN_PROCESS
            && prefProvider.getBoolean("openFirstExercise", false)
        ) 3 else null

        // Only performing mode starts the asynchronous update and checks the volume and ringer
        // mode.
        if (dataInputType == DataInputType.PERFORMING) {
            updateAllUseCase.executeAsync("add workout with performing mode")
            activeWorkoutManager.checkVolumeAndRingerModeBeforeWorkout()
        }
        return CreateWorkoutResult.Success(workoutId = workout.id, actionOnStart = exerciseIndex)
    }

    /**
     * Each root day exercise is added right after its auto params are computed. A root with
     * children is added first, then its children, so each parent comes before its own children.
     */
    private fun addWExercisesByDay(workoutId: Long, day: Day) {
        val dExercises: List<Exercise> = dExerciseRepo.getRootExercises(day.id)
        for (dExercise: Exercise in dExercises) {
            calcAutoParamsUseCase.execute(dExercise)

            if (!dExercise.hasChild) {
                wExerciseRepo.addExerciseToWorkout(workoutId, dExercise)
            } else {
                val childDExercises: List<Exercise> =
                    dExerciseRepo.getChildExercises(dExercise.id)
                wExerciseRepo.addExerciseToWorkout(workoutId, dExercise)
                for (childDExercise: Exercise in childDExercises) {
                    // Before the child is added, it is linked to its parent's day-exercise id.
                    childDExercise.parentId = dExercise.id
                    calcAutoParamsUseCase.execute(childDExercise)
                    wExerciseRepo.addExerciseToWorkout(workoutId, childDExercise)
                }
            }
        }
    }

    /**
     * Copies the source workout's tree in sorted order. One counter numbers roots and children
     * together, so root A with children B and C, followed by root D, gets orderNum 1, 2, 3, 4.
     */
    private fun addExercisesByWorkout(
        destWorkoutId: Long,
        srcWorkout: Workout,
        copySets: Boolean
    ) {
        var order: Long = 1
        val rootWExercises: List<WExercise> =
            wExerciseRepo.getWorkoutRootExercisesWithSort(srcWorkout)

        for (wExercise: WExercise in rootWExercises) {
            // copy keeps every other field of the source exercise, and only orderNum changes here.
            val newWExercise = wExercise.copy(orderNum = order++)
            calcAutoParamsUseCase.execute(newWExercise)
            wExerciseRepo.addExerciseToWorkout(destWorkoutId, newWExercise)

            if (!wExercise.hasChild) {
                // Sets are copied only for exercises without children, or for the children of a
                // parent. A parent that has children never gets its own sets copied.
                if (copySets) setRepo.addSetsFromWExercise(newWExercise, wExercise)
            } else {
                val childExercises: List<WExercise> = wExerciseRepo.getChildWExercises(wExercise)
                for (childWExercise: WExercise in childExercises) {
                    val newChildWExercise = childWExercise.copy(
                        orderNum = order++,
                        parentId = newWExercise.id
                    )
                    calcAutoParamsUseCase.execute(newChildWExercise)
                    wExerciseRepo.addExerciseToWorkout(destWorkoutId, newChildWExercise)
                    if (copySets) setRepo.addSetsFromWExercise(newChildWExercise, childWExercise)
                }
            }
        }
    }
}
