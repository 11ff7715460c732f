/*
 * Rebuilds in-memory state after a backup restore by clearing caches in the program, exercise and
 * workout repositories, then re-raising locale, theme and workout change signals. It holds no
 * state of its own and acts only through the injected repositories, in the fixed order set by
 * resetAllCachesAfterRestore.
 */
package com.torlaria.gymup.backup.data

import com.torlaria.gymup.backup.domain.BackupRepo
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutReminderRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class BackupRepoImpl(
    private val programRepo: ProgramRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val workoutRepo: WorkoutRepo,
    private val activeWorkoutRepo: ActiveWorkoutRepo,
    private val workoutReminderRepo: WorkoutReminderRepo,
    private val themeManager: ThemeManager,
    private val localeRepo: LocaleRepo,
) : BackupRepo {
    override fun resetAllCachesAfterRestore() {
        /** Reset cached entities */
        programRepo.resetCachedEntities()
        programRepo.resetCachedStrings()
        thExerciseRepo.resetCachedEntities()
        thExerciseRepo.resetCachedStrings()
        workoutRepo.resetCachedEntities()
        activeWorkoutRepo.resetEverything()
        // Runs after the workout cache is cleared above, so the reminder update follows that
        // reset.
        workoutReminderRepo.updateWorkoutReminder()

        localeRepo.registerFirstDayOfWeekChanged()
        localeRepo.registerUnitSystemChanged()

        themeManager.resetAppTheme()

        activeWorkoutRepo.resetEverything()

        // Final step: signals a workout change, passing Long.MIN_VALUE as the argument, once every
        // reset above has run.
        workoutRepo.registerWorkoutChanged(Long.MIN_VALUE)
    }
}
