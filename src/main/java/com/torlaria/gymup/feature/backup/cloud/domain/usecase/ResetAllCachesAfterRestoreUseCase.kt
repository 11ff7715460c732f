/*
 * Clears cached data in the program, template, day, exercise and workout repositories, then has
 * the workout, reminder, locale, theme and calendar components rebuild their state. Everything
 * happens in one synchronous execute call with no state of its own beyond the injected
 * collaborators.
 */
package com.torlaria.gymup.feature.backup.cloud.domain.usecase

import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.feature.main.presentation.home.calendar.MyCaldroidGridAdapter
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutReminderManager
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

class ResetAllCachesAfterRestoreUseCase(
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val thProgramRepo: ThProgramRepo,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val activeWorkoutManager: ActiveWorkoutManager,
    private val workoutReminderManager: WorkoutReminderManager,
    private val themeManager: ThemeManager,
    private val localeManager: LocaleManager
) {

    fun execute() {
        // Repository caches are cleared first, before the reminder, locale and theme calls that
        // follow.
        programRepo.resetCachedEntities()
        thProgramRepo.resetCachedStrings()
        dayRepo.resetCachedEntities()
        thExerciseRepo.resetCachedEntities()
        thExerciseRepo.resetCachedStrings()
        workoutRepo.resetCachedEntities()
        wExerciseRepo.resetCachedEntities()
        activeWorkoutManager.resetEverything()
        workoutReminderManager.updateWorkoutReminder()
        localeManager.registerFirstDayOfWeekChanged()
        localeManager.registerUnitSystemChanged()
        themeManager.resetAppTheme()
        activeWorkoutManager.resetEverything()
        // The calendar grid cache is reached through a static call on the adapter class instead of
        // an injected dependency.
        MyCaldroidGridAdapter.resetCache()
    }
}
