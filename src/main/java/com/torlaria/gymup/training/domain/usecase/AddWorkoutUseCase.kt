/*
 * Creates a workout, fills it with exercises copied from an earlier workout or taken from a
 * program day, and can also record a body-weight entry. execute first refuses planning for users
 * without full access once too many planned workouts sit unused. It then builds and saves the
 * Workout, and only after that attaches exercises, because they are added under workout.id. Every
 * exercise passes through CalcAutoParamsUseCase just before it is saved. The result is either
 * Success with the new id and an optional action code, or NeedProForPlanning carrying the unused
 * planned workouts.
 */
package com.torlaria.gymup.training.domain.usecase

import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.exercise.domain.BaseExercise
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.program.domain.entity.Day
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.domain.getCurrUserId

class AddWorkoutUseCase(
    private val workoutRepo: WorkoutRepo,
    private val programRepo: ProgramRepo,
    private val prefRepo: PrefRepo,
    private val configRepo: ConfigRepo,
    private val billingAggregatorRepo: BillingAggregatorRepo,
    private val activeWorkoutRepo: ActiveWorkoutRepo,
    private val bParamRepo: BParamRepo,
    private val resRepo: ResRepo,
    private val calcAutoParamsUseCase: CalcAutoParamsUseCase,
    private val updateAllUseCase: UpdateAllUseCase,
    private val userRepo: UserRepo,
) {
    fun execute(
        dataInputType: DataInputType,
        dayId: Long?,
        startDateTime: Long?,
        name: String?,
        landmarkType: LandmarkType,
        landmark: Landmark?,
        color: Int?,
        duration: Long?,
        workoutToClone: Workout?,
        exercisesSource: ExercisesSource?,
        copySets: Boolean?,
        bodyWeight: Float?,
    ): CreateWorkoutResult {
        // проверка доступности функционала пользователю
        if (dataInputType == DataInputType.PLANNING && !billingAggregatorRepo.isFullAccess) {
            val notUsedPlannedWorkouts = workoutRepo.getNotUsedPlannedWorkouts()
            // With a limit of 3 and three unused planned workouts, 3 >= 3 holds and the method
            // returns before anything is created.
            if (notUsedPlannedWorkouts.size >= configRepo.getMaxIdlePlannedWorkouts()) {
                return CreateWorkoutResult.NeedProForPlanning(notUsedPlannedWorkouts)
            }
        }

        // 1. Создать тренировку
        val workout = Workout(userId = getCurrUserId(userRepo), dayId = dayId)
        // Defaults to the current time; for INPUTTING with no start given it is recomputed below
        // from the duration.
        workout.startDateTime = startDateTime ?: (System.currentTimeMillis())
        workout.name = name

        when (landmarkType) {
            LandmarkType.PROGRAM -> {
                // A null landmark or a landmark without a day leaves dayId as it was passed in;
                // the landmark text joins the day name and the program name.
                landmark?.day?.let {
                    workout.dayId = it.id
                    workout.landmark =
                        "${it.name}. ${programRepo.getProgram(it.programId)?.name}"
                }
            }
            LandmarkType.NO_LANDMARK -> {
                // Clearing dayId here also means step 2 finds no day and adds no exercises unless
                // cloning a workout.
                workout.dayId = null
                workout.landmark = null
            }
            else -> {}
        }

        workout.color = color

        if (dataInputType == DataInputType.INPUTTING) {
            // если ввод пост фактум, но не задана дата начала, зададим её приблизительно
            if (startDateTime == null) {
                // Example: a duration of 3,600,000 ms with no start gives a start one hour ago and
                // a finish of now; a null duration makes start and finish both now.
                workout.startDateTime = System.currentTimeMillis() - (duration ?: 0L)
            }
            workout.finishDateTime = workout.startDateTime + (duration ?: 0L)
        } else if (dataInputType == DataInputType.PLANNING) {
            workout.plannedTo = 0L
        }

        // Saved before any exercises are added, because every later step passes workout.id as the
        // owner.
        workoutRepo.addWorkout(workout)

        // 2. Добавить упражнения
        if (exercisesSource == ExercisesSource.BY_WORKOUT) {
            // BY_WORKOUT requires workoutToClone to be non-null or the !! throws; a null copySets
            // counts as false.
            addExercisesByWorkout(workout.id, workoutToClone!!, copySets == true)
        } else {    // если из дня
            // Any other source, null included, uses the workout's dayId; when no day is found, the
            // workout stays empty.
            programRepo.getDay(workout.dayId)?.let {
                addWExercisesByDay(workout.id, it)
            }
        }

        // 3. Сохранить параметр тела, если есть
        bodyWeight?.let {
            // The entry is stamped with the workout's start time, so a backdated workout also
            // backdates this weight.
            val bParam = BParam(
                Long.MIN_VALUE,
                getCurrUserId(userRepo),
                workout.startDateTime,
                1L,
                it,
                resRepo.res.getString(R.string.workout_fixedBeforeTraining_msg)
            )
            bParamRepo.addBParam(bParam)
        }

        // Action 3 is returned only when the workout is already in progress and the
        // openFirstExercise preference is on; otherwise it is null.
        val action = if (workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_IN_PROCESS
            && prefRepo.getBoolean("openFirstExercise", false)
        ) {
            3
        } else null

        // экспорт
        if (dataInputType == DataInputType.PERFORMING) {
            // Only PERFORMING triggers the export and the volume and ringer check; planning and
            // inputting skip both.
            updateAllUseCase.executeAsync("add workout with performing mode")
            // проверка громкости
            activeWorkoutRepo.checkVolumeAndRingerModeBeforeWorkout()
        }

        return CreateWorkoutResult.Success(workout.id, action)
    }

    private fun addWExercisesByDay(
        workoutId: Long,
        day: Day,
    ) {
        // Each root item of the day is cast to BaseExercise and gets auto parameters; an item with
        // children is added before them.
        programRepo.getRootExercises(day.id)
            .forEach { sourceExerciseItem ->
                val wExercise = sourceExerciseItem as BaseExercise
                calcAutoParamsUseCase.execute(wExercise)
                if (sourceExerciseItem.hasChild) {
                    val sourceChilds = programRepo.getChildExercises(sourceExerciseItem.id)
                    workoutRepo.addExerciseToWorkout(workoutId, wExercise)
                    sourceChilds.forEach {
                        // Each child's parentId is set to the id of the day's root item it was
                        // fetched under.
                        it.parentId = sourceExerciseItem.id
                        val wChild = it as BaseExercise
                        calcAutoParamsUseCase.execute(wChild)
                        workoutRepo.addExerciseToWorkout(workoutId, wChild)
                    }
                } else {
                    workoutRepo.addExerciseToWorkout(workoutId, wExercise)
                }
            }
    }

    private fun addExercisesByWorkout(
        destWorkoutId: Long,
        srcWorkout: Workout,
        copySets: Boolean,
    ) {
        // Order indexes run continuously across roots and children: root A gets 1, its two
        // children get 2 and 3, and the next root gets 4.
        var destOrderIndex: Long = 1
        val srcExercises = workoutRepo.getWorkoutRootExercisesWithSort(srcWorkout)
        srcExercises.forEach { srcExItem ->
            // 1. add root exercise
            val destExercise = srcExItem.copy(orderIndex = destOrderIndex++)
            (destExercise as BaseExercise).let {
                calcAutoParamsUseCase.execute(it)
                workoutRepo.addExerciseToWorkout(destWorkoutId, it)
            }
            // A root that has children gets sets copied only for its children, each child pointing
            // to the new root through parentId; a root without children gets its own sets copied.
            if (srcExItem.hasChild) {
                // 2. add child exercises
                workoutRepo.getChildWExercises(srcExItem).forEach { srcChildExItem ->
                    val destChildExercise = srcChildExItem
                        .copy(orderIndex = destOrderIndex++, parentId = destExercise.id)
                    (destChildExercise as BaseExercise).let {
                        calcAutoParamsUseCase.execute(it)
                        workoutRepo.addExerciseToWorkout(destWorkoutId, it)
                        if (copySets) {
                            workoutRepo.addSetsFromWExercise(destChildExercise, srcChildExItem)
                        }
                    }
                }
            } else if (copySets) {
                // copy sets
                workoutRepo.addSetsFromWExercise(destExercise, srcExItem)
            }
        }
    }

}
