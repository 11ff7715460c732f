/*
 * Builds the Koin module that supplies the main screen's helpers, an all-data transfer use case
 * and the home view model, pulling every constructor argument from bindings made elsewhere in the
 * container. Each get<T>() is resolved when the object is first created, so a type with no binding
 * in any loaded module fails at that moment rather than at startup. Objects declared with single
 * are built lazily once and shared, the factory builds a new instance per request, and the view
 * model follows its owner's lifecycle.
 */
package com.torlaria.gymup.feature.main.di

import androidx.lifecycle.SavedStateHandle
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.notification.fcm.data.storage.TokenStorage
import com.torlaria.gymup.appcore.notification.permission.NotificationPermissionManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.tracker.SimpleTracker
import com.torlaria.gymup.appcore.ui.base.AppRestarter
import com.torlaria.gymup.feature.bfixday.domain.FixDayRepo
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.main.domain.TransferAllDataForIosUseCase
import com.torlaria.gymup.feature.main.presentation.activity.AppRestarterImpl
import com.torlaria.gymup.feature.main.presentation.activity.MainActivityDebugHelper
import com.torlaria.gymup.feature.main.presentation.activity.MainActivityNavigateHelper
import com.torlaria.gymup.feature.main.presentation.activity.MainActivitySuggestHelper
import com.torlaria.gymup.feature.main.presentation.home.home.HomeViewModel
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.purchase.domain.GooglePlayBillingProvider
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.MonthRepo
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutReminderManager
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val homeModule = module {
    // Registered under the AppRestarter interface only, so callers must ask for AppRestarter;
    // asking Koin for AppRestarterImpl directly finds no binding.
    single<AppRestarter> {
        AppRestarterImpl()
    }
    // Being a single, one instance is shared by every caller for the container's lifetime, so any
    // state it holds outlives individual activities.
    single {
        MainActivitySuggestHelper(
            profileManager = get<ProfileManager>(),
            prefProvider = get<PrefProvider>(),
            analyticManager = get<AnalyticManager>(),
            alarmService = get<AlarmService>()
        )
    }
    // A factory, so each injection gets a new use case with its fifteen dependencies resolved
    // again and no state left over from an earlier transfer.
    factory {
        TransferAllDataForIosUseCase(
            prefProvider = get<PrefProvider>(),
            resProvider = get<ResProvider>(),
            thExerciseRepo = get<ThExerciseRepo>(),
            thBParamRepo = get<ThBParamRepo>(),
            thBPoseRepo = get<ThBPoseRepo>(),
            monthRepo = get<MonthRepo>(),
            profileManager = get<ProfileManager>(),
            fixDayRepo = get<FixDayRepo>(),
            bParamRepo = get<BParamRepo>(),
            programRepo = get<ProgramRepo>(),
            dayRepo = get<DayRepo>(),
            dExerciseRepo = get<DExerciseRepo>(),
            workoutRepo = get<WorkoutRepo>(),
            wExerciseRepo = get<WExerciseRepo>(),
            setRepo = get<SetRepo>(),
        )
    }
    // Also a single, so this helper and its twelve dependencies are created on first request and
    // then reused.
    single {
        MainActivityDebugHelper(
            dbManager = get<DbManager>(),
            configProvider = get<ConfigProvider>(),
            prefProvider = get<PrefProvider>(),
            alarmService = get<AlarmService>(),
            notificationPermissionManager = get<NotificationPermissionManager>(),
            tooltipManager = get<TooltipManager>(),
            simpleTracker = get<SimpleTracker>(),
            googlePlayBillingProvider = get<GooglePlayBillingProvider>(),
            appStatusProvider = get<AppStatusProvider>(),
            profileManager = get<ProfileManager>(),
            workoutReminderManager = get<WorkoutReminderManager>(),
            tokenStorage = get<TokenStorage>()
        )
    }
    // Needs only the workout-exercise repository, resolved once when this shared instance is first
    // built.
    single {
        MainActivityNavigateHelper(
            wExerciseRepo = get<WExerciseRepo>()
        )
    }
    // The viewModel DSL keeps one HomeViewModel per owner across configuration changes;
    // SavedStateHandle is supplied by Koin's view model creation for that owner.
    viewModel {
        HomeViewModel(
            savedStateHandle = get<SavedStateHandle>()
        )
    }
}
