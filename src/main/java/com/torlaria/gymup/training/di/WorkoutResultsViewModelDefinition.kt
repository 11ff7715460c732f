/*
 * Creates a WorkoutResultsViewModel from two runtime parameters, a Long workoutId and a Boolean
 * isPostFinishShowing, together with fourteen dependencies resolved from the Koin scope. These
 * dependencies span resources, preferences, config, database, Google Fit, profile, theme, facts,
 * body params, local and cloud backup, locale and user code. Every one of them must be bound in
 * the scope before the view model can be built.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.backup.domain.CloudBackupDbRepo
import com.torlaria.gymup.backup_local.domain.repository.LocalBackupRepo
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.fact.domain.FactRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.training.domain.repository.GoogleFitRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.presentation.workout_results.WorkoutResultsViewModel
import com.torlaria.gymup.user.domain.UserRepo
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WorkoutResultsViewModelDefinition :
    Function2<Scope, ParametersHolder, WorkoutResultsViewModel> {
    /**
     * Index 0 must hold the workout id as a Long and index 1 the flag as a Boolean. For example,
     * parametersOf(42L, true) yields workoutId 42 and isPostFinishShowing true, while
     * parametersOf(42L) fails on the second lookup.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder) = WorkoutResultsViewModel(
        workoutId = holder.elementAt(0, Long::class),
        isPostFinishShowing = holder.elementAt(1, Boolean::class),
        resRepo = scope.get(ResRepo::class),
        workoutRepo = scope.get(WorkoutRepo::class),
        prefRepo = scope.get(PrefRepo::class),
        configRepo = scope.get(ConfigRepo::class),
        dbManager = scope.get(DbManager::class),
        gFitRepo = scope.get(GoogleFitRepo::class),
        profileRepo = scope.get(ProfileRepo::class),
        themeManager = scope.get(ThemeManager::class),
        factRepo = scope.get(FactRepo::class),
        bParamRepo = scope.get(BParamRepo::class),
        localBackupRepo = scope.get(LocalBackupRepo::class),
        cloudBackupDbRepo = scope.get(CloudBackupDbRepo::class),
        localeRepo = scope.get(LocaleRepo::class),
        userRepo = scope.get(UserRepo::class)
    )
}
