/*
 * Clears in-memory state held by repositories and managers after a backup restore. The single
 * method walks the injected program, day, exercise, workout and active-workout repositories and
 * resets their cached entities or strings. It then refreshes reminder, locale and theme state and
 * the calendar adapter's static cache.
 */
package com.torlaria.gymup.feature.backup.cloud.data.repository

import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.feature.backup.cloud.domain.BackupRepo
import com.torlaria.gymup.feature.main.presentation.home.calendar.MyCaldroidGridAdapter
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutReminderRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

class BackupRepoImpl(
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val thProgramRepo: ThProgramRepo,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val activeWorkoutRepo: ActiveWorkoutRepo,
    private val workoutReminderRepo: WorkoutReminderRepo,
    private val themeManager: ThemeManager,
    private val localeManager: LocaleManager
) : BackupRepo {

    /**
     * Calls run in a fixed sequence, caches first, then reminder, locale, theme and calendar
     * state; nothing is returned or checked.
     */
    override fun resetAllCachesAfterRestore() {
        programRepo.resetCachedEntities()
        thProgramRepo.resetCachedStrings()

        dayRepo.resetCachedEntities()

        thExerciseRepo.resetCachedEntities()
        thExerciseRepo.resetCachedStrings()

        workoutRepo.resetCachedEntities()

        wExerciseRepo.resetCachedEntities()

        activeWorkoutRepo.resetEverything()
        workoutReminderRepo.updateWorkoutReminder()

        // Signals that the first-day-of-week and unit-system settings may have changed.
        localeManager.registerFirstDayOfWeekChanged()
        localeManager.registerUnitSystemChanged()
        themeManager.resetAppTheme()
        activeWorkoutRepo.resetEverything()

        // The calendar adapter's cache is reset through the class itself, not through an injected
        // instance.
        MyCaldroidGridAdapter.resetCache()
    }
}
