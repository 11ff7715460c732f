/*
 * Wires the training feature into Koin in layers: storage interfaces are bound to database-backed
 * classes, repositories and managers are built over them as singletons, use cases are built fresh
 * on each request, and view models come last, some with runtime parameters. Data moves upward
 * through these layers, from storage to repositories, from repositories to use cases, and from
 * both into view models. Each link is a get() call that Koin resolves by the declared type of the
 * constructor parameter. Definitions are built lazily, only when something first asks for them, so
 * their order inside the block does not affect resolution. Singletons hold state that every
 * consumer shares, while each factory use case is a separate object for whoever requested it.
 */
package com.torlaria.gymup.feature.training.di

import com.torlaria.gymup.feature.training.data.repository.ActiveWorkoutManagerImpl
import com.torlaria.gymup.feature.training.data.repository.GoogleFitServiceImpl
import com.torlaria.gymup.feature.training.data.repository.MonthRepoImpl
import com.torlaria.gymup.feature.training.data.repository.SetRepoImpl
import com.torlaria.gymup.feature.training.data.repository.TrainingRepoImpl
import com.torlaria.gymup.feature.training.data.repository.WExerciseRepoImpl
import com.torlaria.gymup.feature.training.data.repository.WorkoutReminderManagerImpl
import com.torlaria.gymup.feature.training.data.repository.WorkoutRepoImpl
import com.torlaria.gymup.feature.training.data.storage.MonthStorage
import com.torlaria.gymup.feature.training.data.storage.WExerciseStorage
import com.torlaria.gymup.feature.training.data.storage.WSetStorage
import com.torlaria.gymup.feature.training.data.storage.WorkoutStorage
import com.torlaria.gymup.feature.training.data.storage.db.DbMonthStorage
import com.torlaria.gymup.feature.training.data.storage.db.DbWExerciseStorage
import com.torlaria.gymup.feature.training.data.storage.db.DbWSetStorage
import com.torlaria.gymup.feature.training.data.storage.db.DbWorkoutStorage
import com.torlaria.gymup.feature.training.data.storage.remote.TrainingApi
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.GoogleFitService
import com.torlaria.gymup.feature.training.domain.repository.MonthRepo
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.TrainingRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutReminderManager
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.AddWorkoutUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWorkoutStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CalcAutoParamsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CalcOptimalMeasuresUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CheckAllAlarmsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CombineToSupersetUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CreateWorkoutByPlannedUseCase
import com.torlaria.gymup.feature.training.domain.usecase.DeleteWorkoutUseCase
import com.torlaria.gymup.feature.training.domain.usecase.FindGlobalRecordsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.FindNewRecordsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.FinishWorkoutUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetExercisesStrategiesUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetFinishedThExercisesIdsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetLandmarkWExerciseForWearUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetLastSetUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetMonthsCommentsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetMostRelevantWExerciseInWorkoutUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetPlannedWExerciseUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetPrevOrNextWExerciseUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetPreviousWExerciseUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetRootExercisesSmartUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetSetPlainInfoUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetSetsAmountUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetSetsCommentsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExercisesCommentsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutContentAsTextUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutStatLineUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutsAsTextUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutsCommentsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.ManageAlarmsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.PublishRecordUseCase
import com.torlaria.gymup.feature.training.domain.usecase.PublishResultsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.RecalcParamsIfNecessaryUseCase
import com.torlaria.gymup.feature.training.domain.usecase.RecalculateAllStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.SaveWorkoutUseCase
import com.torlaria.gymup.feature.training.domain.usecase.SetWExerciseFinishedUseCase
import com.torlaria.gymup.feature.training.domain.usecase.StartMainAlarmUseCase
import com.torlaria.gymup.feature.training.domain.usecase.StartPreAlarmUseCase
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import com.torlaria.gymup.feature.training.presentation.stat.TrainingStatViewModel
import com.torlaria.gymup.feature.training.presentation.wexercise.history.WExerciseHistoryViewModel
import com.torlaria.gymup.feature.training.presentation.wexercise.main.WExerciseViewModel
import com.torlaria.gymup.feature.training.presentation.workout.addedit.WorkoutInfoAeViewModel
import com.torlaria.gymup.feature.training.presentation.workout.main.WorkoutViewModel
import com.torlaria.gymup.feature.training.presentation.workout.results.WorkoutResultsViewModel
import com.torlaria.gymup.feature.training.presentation.workouts.WorkoutsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * Every type requested through get() below must have a definition somewhere in the started Koin
 * application. If one is missing, resolution throws when the definition that requests it is first
 * built, not when the module is loaded.
 */
val trainingModule = module {

    // ========== API ==========

    single<TrainingApi> {
        // Retrofit.create returns a generated implementation of the TrainingApi interface. Because
        // it is a single, the same instance serves both PublishResultsUseCase and
        // PublishRecordUseCase.
        get<Retrofit>(Retrofit::class).create(TrainingApi::class.java)
    }

    // ========== Managers ==========

    single<GoogleFitService> {
        // As a single, one GoogleFitService instance lives for the whole container. In this module
        // only WorkoutResultsViewModel requests it, so it is created the first time that screen's
        // view model is resolved.
        GoogleFitServiceImpl(
            context = get(),
            profileManager = get(),
        )
    }

    // ========== Data ==========

    // ---------- Repo

    single<MonthRepo> {
        // Receives the MonthStorage single declared below. WorkoutsViewModel and
        // GetMonthsCommentsUseCase therefore read through one shared repository and one shared
        // storage.
        MonthRepoImpl(
            monthStorage = get(),
            currentUserManager = get(),
        )
    }

    single<TrainingRepo> {
        // Unlike the other repositories, TrainingRepoImpl takes dbManager directly instead of a
        // storage interface, so rebinding the storage definitions below does not change where it
        // reads from. In this module its only consumer is GetExercisesStrategiesUseCase.
        TrainingRepoImpl(
            dbManager = get(),
        )
    }

    single<WorkoutRepo> {
        // WorkoutRepo is the dependency requested most often in this module: by managers, most use
        // cases and every view model. Any state it keeps is therefore seen by all of them.
        WorkoutRepoImpl(
            workoutStorage = get(),
            analyticManager = get(),
            currentUserManager = get(),
        )
    }

    single<WExerciseRepo> {
        // WExerciseRepoImpl gets the WorkoutStorage single as well as its own storage. Because
        // storages are singles, it works on the same WorkoutStorage instance that WorkoutRepoImpl
        // uses.
        WExerciseRepoImpl(
            context = get(),
            workoutStorage = get(),
            wExerciseStorage = get(),
            currentUserManager = get(),
        )
    }

    single<SetRepo> {
        // One SetRepo backs every set-related use case. For example, GetLastSetUseCase and
        // GetSetsCommentsUseCase resolved at different times still receive the same repository.
        SetRepoImpl(
            context = get(),
            wSetStorage = get(),
        )
    }

    // ---------- Storage

    single<MonthStorage> {
        // Each storage interface is bound to a Db class over dbManager. Changing one binding here
        // changes the backing store for every repository that takes that interface, with no edits
        // to the repositories themselves.
        DbMonthStorage(
            dbManager = get(),
        )
    }

    single<WorkoutStorage> {
        DbWorkoutStorage(
            dbManager = get(),
        )
    }

    single<WExerciseStorage> {
        DbWExerciseStorage(
            dbManager = get(),
        )
    }

    single<WSetStorage> {
        DbWSetStorage(
            dbManager = get(),
        )
    }

    // ========== Domain ==========

    // ---------- WorkoutReminderManagerImpl

    single<WorkoutReminderManager> {
        // No definition in this module requests WorkoutReminderManager. It is created only when
        // code elsewhere asks the container for it, and then it reuses the WorkoutRepo single.
        WorkoutReminderManagerImpl(
            context = get(),
            prefProvider = get(),
            notifService = get(),
            workoutRepo = get(),
            analyticManager = get(),
        )
    }

    // ---------- ActiveWorkoutManager

    single<ActiveWorkoutManager> {
        // This single receives two factory use cases, GetWExerciseStateUseCase and
        // GetLastSetUseCase. Koin builds them once, when the manager is created, and the manager
        // keeps those two instances for its whole lifetime. None of the dependencies listed here
        // requests ActiveWorkoutManager. Adding one that does would make creating the manager
        // cyclic.
        ActiveWorkoutManagerImpl(
            context = get(),
            workoutRepo = get(),
            wExerciseRepo = get(),
            setRepo = get(),
            notifService = get(),
            prefProvider = get(),
            alarmService = get(),
            thExerciseRepo = get(),
            notificationPermissionManager = get(),
            getWExerciseStateUseCase = get(),
            getLastSetUseCase = get(),
            entityResHelper = get(),
        )
    }

    // ---------- UseCases

    factory { GetSetsAmountUseCase(setRepo = get()) }

    factory {
        // A new AddWorkoutUseCase is built for each request, together with fresh
        // CalcAutoParamsUseCase and UpdateAllUseCase instances. UpdateAllUseCase also requests
        // ActiveWorkoutManager, so both it and this use case hold the same single manager.
        AddWorkoutUseCase(
            workoutRepo = get(),
            setRepo = get(),
            wExerciseRepo = get(),
            programRepo = get(),
            dayRepo = get(),
            dExerciseRepo = get(),
            prefProvider = get(),
            configProvider = get(),
            appStatusProvider = get(),
            activeWorkoutManager = get(),
            addBParamUseCase = get(),
            resProvider = get(),
            calcAutoParamsUseCase = get(),
            updateAllUseCase = get(),
            currentUserManager = get(),
        )
    }

    factory {
        // Resolving one ManageAlarmsUseCase builds four use-case objects: this one,
        // CheckAllAlarmsUseCase, and the StartMainAlarmUseCase and StartPreAlarmUseCase that the
        // alarm check needs. The AlarmService they request is shared.
        ManageAlarmsUseCase(
            alarmService = get(),
            checkAllAlarmsUseCase = get(),
        )
    }

    factory {
        // WorkoutInfoAeViewModel is the only definition here that requests this use case. Each
        // add/edit view model gets its own instance.
        SaveWorkoutUseCase(
            workoutRepo = get(),
            programRepo = get(),
        )
    }

    factory {
        CalcAutoParamsUseCase(
            wExerciseRepo = get(),
            prefProvider = get(),
        )
    }

    factory {
        // Resolving this use case builds a tree of eight objects: itself, UpdateAllUseCase,
        // GetWExerciseStateUseCase plus the GetLastSetUseCase inside it, both statistic use cases,
        // a second GetLastSetUseCase and SetWExerciseFinishedUseCase. The two GetLastSetUseCase
        // objects are distinct, but both read the same repository singles.
        FinishWorkoutUseCase(
            workoutRepo = get(),
            wExerciseRepo = get(),
            activeWorkoutManager = get(),
            wearService = get(),
            analyticManager = get(),
            updateAllUseCase = get(),
            getWExerciseStateUseCase = get(),
            calcAndSaveWExerciseStatisticUseCase = get(),
            calcAndSaveWorkoutStatisticUseCase = get(),
            getLastSetUseCase = get(),
            setWExerciseFinishedUseCase = get(),
        )
    }

    factory {
        // Combines parameter repositories with CalcAndSaveWorkoutStatisticUseCase, so each
        // resolution creates one fresh statistic calculator bound to the shared WorkoutRepo and
        // WExerciseRepo.
        RecalcParamsIfNecessaryUseCase(
            prefProvider = get(),
            thExerciseRepo = get(),
            workoutRepo = get(),
            thBParamRepo = get(),
            thBPoseRepo = get(),
            calcAndSaveWorkoutStatisticUseCase = get(),
        )
    }

    factory {
        // GetPrevOrNextWExerciseUseCase is the only definition here that requests this use case.
        // Each navigation use case therefore owns a separate instance.
        GetRootExercisesSmartUseCase(
            workoutRepo = get(),
            wExerciseRepo = get(),
            getWExerciseStateUseCase = get(),
            getLastSetUseCase = get(),
        )
    }

    factory {
        GetPrevOrNextWExerciseUseCase(
            workoutRepo = get(),
            getRootExercisesSmartUseCase = get(),
            getWExerciseStateUseCase = get(),
            wExerciseRepo = get(),
        )
    }

    factory {
        // Requests GetSetPlainInfoUseCase and GetWorkoutStatLineUseCase as fresh factories.
        // WorkoutsViewModel and GetWorkoutsAsTextUseCase each build their own copy of this whole
        // subtree.
        GetWorkoutContentAsTextUseCase(
            resProvider = get(),
            workoutRepo = get(),
            setRepo = get(),
            getSetPlainInfoUseCase = get(),
            getWorkoutStatLineUseCase = get(),
            thExerciseRepo = get(),
            localeManager = get(),
            entityResHelper = get(),
            wExerciseRepo = get(),
        )
    }

    factory {
        GetWorkoutsAsTextUseCase(
            workoutRepo = get(),
            getWorkoutContentAsTextUseCase = get(),
            configProvider = get(),
            resProvider = get(),
        )
    }

    factory {
        // Depends only on two repository singles, so an instance holds no state of its own beyond
        // those references. That is why it can be handed out as a separate object to
        // ActiveWorkoutManager, FinishWorkoutUseCase, GetRootExercisesSmartUseCase,
        // GetWExerciseStateUseCase and WExerciseViewModel.
        GetLastSetUseCase(
            wExerciseRepo = get(),
            setRepo = get(),
        )
    }

    factory {
        CalcAndSaveWExerciseStatisticUseCase(
            wExerciseRepo = get(),
            setRepo = get(),
        )
    }

    factory {
        CalcAndSaveWorkoutStatisticUseCase(
            workoutRepo = get(),
            wExerciseRepo = get(),
        )
    }

    factory {
        // Requests both statistic use cases plus GetWExerciseStateUseCase. A single resolution
        // therefore yields one workout calculator and one exercise calculator, and both write
        // through the shared repositories.
        RecalculateAllStatisticUseCase(
            workoutRepo = get(),
            wExerciseRepo = get(),
            calcAndSaveWExerciseStatisticUseCase = get(),
            calcAndSaveWorkoutStatisticUseCase = get(),
            getWExerciseStateUseCase = get(),
        )
    }

    factory {
        // GetWExerciseStateUseCase is itself a dependency of many definitions here. Each time it
        // is resolved, it drags in its own GetLastSetUseCase.
        GetWExerciseStateUseCase(
            workoutRepo = get(),
            getLastSetUseCase = get(),
        )
    }

    factory {
        GetFinishedThExercisesIdsUseCase(
            wExerciseRepo = get(),
            getWExerciseStateUseCase = get(),
        )
    }

    factory {
        // CheckAllAlarmsUseCase is requested by ManageAlarmsUseCase in this module. Both alarm
        // starters it receives get the same ActiveWorkoutManager, AlarmService and notification
        // service singles.
        CheckAllAlarmsUseCase(
            activeWorkoutManager = get(),
            alarmService = get(),
            wearService = get(),
            prefProvider = get(),
            analyticManager = get(),
            startMainAlarmUseCase = get(),
            startPreAlarmUseCase = get(),
        )
    }

    factory {
        StartMainAlarmUseCase(
            activeWorkoutManager = get(),
            alarmService = get(),
            notifService = get(),
            prefProvider = get(),
            resProvider = get(),
        )
    }

    factory {
        StartPreAlarmUseCase(
            activeWorkoutManager = get(),
            alarmService = get(),
            notifService = get(),
            prefProvider = get(),
            resProvider = get(),
        )
    }

    factory {
        // Both publishing use cases, this one and PublishRecordUseCase, call the network through
        // the single TrainingApi proxy built at the top of the module.
        PublishResultsUseCase(
            wExerciseRepo = get(),
            analyticManager = get(),
            localeManager = get(),
            trainingApi = get(),
        )
    }

    factory {
        // UpdateAllUseCase is requested by AddWorkoutUseCase, FinishWorkoutUseCase,
        // WorkoutsViewModel and WExerciseViewModel. Each of them gets a separate instance that
        // wraps the same ActiveWorkoutManager.
        UpdateAllUseCase(
            activeWorkoutManager = get(),
            wearService = get(),
            appStatusProvider = get(),
            prefProvider = get(),
        )
    }

    factory {
        // Shares its selection logic with GetPreviousWExerciseUseCase, because both request
        // GetMostRelevantWExerciseInWorkoutUseCase. Each receives its own instance of that use
        // case.
        GetPlannedWExerciseUseCase(
            workoutRepo = get(),
            getMostRelevantWExerciseInWorkoutUseCase = get(),
        )
    }

    factory {
        GetPreviousWExerciseUseCase(
            workoutRepo = get(),
            wExerciseRepo = get(),
            getMostRelevantWExerciseInWorkoutUseCase = get(),
        )
    }

    factory {
        CreateWorkoutByPlannedUseCase(
            workoutRepo = get(),
            wExerciseRepo = get(),
        )
    }

    factory {
        // Resolving this use case builds GetPlannedWExerciseUseCase and
        // GetPreviousWExerciseUseCase. Each of those brings its own
        // GetMostRelevantWExerciseInWorkoutUseCase, which in turn brings its own
        // GetWExerciseStateUseCase.
        GetLandmarkWExerciseForWearUseCase(
            setRepo = get(),
            prefProvider = get(),
            getPlannedWExerciseUseCase = get(),
            getPreviousWExerciseUseCase = get(),
        )
    }

    factory {
        // Uses GetWExerciseStateUseCase together with both workout and exercise repositories. The
        // planned and previous lookups above depend on it.
        GetMostRelevantWExerciseInWorkoutUseCase(
            workoutRepo = get(),
            wExerciseRepo = get(),
            getWExerciseStateUseCase = get(),
        )
    }

    factory {
        // Requested by no definition in this module. It shares the TrainingApi single with
        // PublishResultsUseCase.
        PublishRecordUseCase(
            thExerciseRepo = get(),
            analyticManager = get(),
            localeManager = get(),
            workoutRepo = get(),
            trainingApi = get(),
        )
    }

    factory {
        GetSetsAmountUseCase(
            setRepo = get(),
        )
    }

    factory {
        GetSetPlainInfoUseCase(
            wExerciseRepo = get(),
            localeManager = get(),
            resProvider = get(),
            entityResHelper = get(),
        )
    }

    factory {
        GetWorkoutStatLineUseCase(
            workoutRepo = get(),
            localeManager = get(),
            resProvider = get(),
        )
    }

    factory {
        CombineToSupersetUseCase(
            workoutRepo = get(),
            wExerciseRepo = get(),
            prefProvider = get(),
        )
    }

    factory {
        SetWExerciseFinishedUseCase(
            wExerciseRepo = get(),
            thExerciseRepo = get(),
        )
    }

    factory {
        CalcOptimalMeasuresUseCase(
            wExerciseRepo = get(),
            thExerciseRepo = get(),
        )
    }

    factory {
        // Each of the comment use cases pairs one feature repository with commentRepo. The
        // instances differ only in which repository they read entries from.
        GetSetsCommentsUseCase(
            setRepo = get(),
            commentRepo = get(),
        )
    }

    factory {
        DeleteWorkoutUseCase(
            workoutRepo = get(),
            wExerciseRepo = get(),
        )
    }

    factory {
        GetWExercisesCommentsUseCase(
            wExerciseRepo = get(),
            commentRepo = get(),
        )
    }

    factory {
        GetWorkoutsCommentsUseCase(
            workoutRepo = get(),
            commentRepo = get(),
        )
    }

    factory {
        FindNewRecordsUseCase(
            thExerciseRepo = get(),
        )
    }

    factory {
        // FindGlobalRecordsUseCase has no constructor arguments, so each request simply calls its
        // constructor. Only WExerciseViewModel requests it here.
        FindGlobalRecordsUseCase()
    }

    factory {
        // GetExercisesStrategiesUseCase is the one consumer of TrainingRepo. It is also the only
        // use case here that reaches dbManager without going through a storage interface.
        GetExercisesStrategiesUseCase(
            trainingRepo = get(),
            commentRepo = get(),
        )
    }

    factory {
        GetMonthsCommentsUseCase(
            monthRepo = get(),
            commentRepo = get(),
        )
    }

    // ========== Presentation ==========

    viewModel { (workoutId: Long, justFinished: Boolean) ->
        WorkoutResultsViewModel(
            workoutId = workoutId,
            justFinished = justFinished,
            resProvider = get(),
            workoutRepo = get(),
            setRepo = get(),
            prefProvider = get(),
            configProvider = get(),
            dbManager = get(),
            googleFitService = get(),
            profileManager = get(),
            themeManager = get(),
            factRepo = get(),
            bParamRepo = get(),
            localBackupRepo = get(),
            cloudBackupDbRepo = get(),
            localeManager = get(),
            currentUserManager = get(),
            appStatusProvider = get(),
            publishResultsUseCase = get(),
            analyzeWorkoutAiUseCase = get(),
        )
    }

    // Parameters are taken by position, so callers must pass parametersOf(programId, dayId,
    // startTime, endTime, datesType) in this order, which differs from the constructor's
    // argument order. Any of them may be null; the two Long ids next to each other are not checked
    // by type if they are swapped.
    viewModel { (programId: Long?, dayId: Long?, startTime: Long?, endTime: Long?, datesType: String?) ->
        TrainingStatViewModel(
            datesType = datesType,
            startDateTimeMs = startTime,
            endDateTimeMs = endTime,
            programId = programId,
            dayId = dayId,
            workoutRepo = get(),
            programRepo = get(),
            dayRepo = get(),
            configProvider = get(),
            localeManager = get(),
            resProvider = get(),
        )
    }

    // Callers pass parametersOf(workoutId, workoutIdCloned, dayId, startDate) in this order. All
    // four are nullable.
    viewModel { (workoutId: Long?, workoutIdCloned: Long?, dayId: Long?, startDate: Long?) ->
        WorkoutInfoAeViewModel(
            workoutId = workoutId,
            workoutIdCloned = workoutIdCloned,
            dayId = dayId,
            startDate = startDate,
            prefProvider = get(),
            resProvider = get(),
            localeManager = get(),
            programRepo = get(),
            dayRepo = get(),
            workoutRepo = get(),
            saveWorkoutUseCase = get(),
            addWorkoutUseCase = get(),
        )
    }

    viewModel {
        // Takes no runtime parameters, so callers resolve it without parametersOf, and every
        // argument comes from the container. Koin's viewModel definition keeps the instance in the
        // owner's ViewModelStore, so the same object survives configuration changes for that
        // owner.
        WorkoutsViewModel(
            resProvider = get(),
            workoutRepo = get(),
            monthRepo = get(),
            appStatusProvider = get(),
            configProvider = get(),
            activeWorkoutManager = get(),
            currentUserManager = get(),
            updateAllUseCase = get(),
            getTrainerModeUseCase = get(),
            getWorkoutContentAsTextUseCase = get(),
            deleteWorkoutUseCase = get(),
        )
    }

    // Callers pass parametersOf(workoutId, actionOnStart) in this order. Both are non-null
    // primitives, so a null or a missing parameter fails when the view model is resolved.
    viewModel { (workoutId: Long, actionOnStart: Int) ->
        WorkoutViewModel(
            workoutId = workoutId,
            actionOnStart = actionOnStart,
            workoutRepo = get(),
            wExerciseRepo = get(),
            getWExerciseStateUseCase = get(),
            prefProvider = get(),
            notificationPermissionManager = get(),
        )
    }

    // Callers pass parametersOf(wExerciseId, fromWorkoutScreen) in this order, and both must be
    // non-null.
    viewModel { (wExerciseId: Long, fromWorkoutScreen: Boolean) ->
        WExerciseViewModel(
            wExerciseId = wExerciseId,
            fromWorkoutScreen = fromWorkoutScreen,
            workoutRepo = get(),
            wExerciseRepo = get(),
            setRepo = get(),
            thExerciseRepo = get(),
            prefProvider = get(),
            resProvider = get(),
            localeManager = get(),
            tooltipManager = get(),
            analyticManager = get(),
            wearService = get(),
            activeWorkoutManager = get(),
            alarmService = get(),
            themeManager = get(),
            updateAllUseCase = get(),
            getWExerciseStateUseCase = get(),
            calcAndSaveWExerciseStatisticUseCase = get(),
            getPreviousWExerciseUseCase = get(),
            getPlannedWExerciseUseCase = get(),
            calcAndSaveWorkoutStatisticUseCase = get(),
            getLastSetUseCase = get(),
            setWExerciseFinishedUseCase = get(),
            findNewRecordsUseCase = get(),
            findGlobalRecordsUseCase = get(),
            entityResHelper = get(),
        )
    }

    // Callers pass parametersOf(thExerciseId, landmark, selectionMode) in this order. Only the
    // middle value may be null.
    viewModel { (thExerciseId: Long, landmark: String?, selectionMode: Boolean) ->
        WExerciseHistoryViewModel(
            thExerciseId = thExerciseId,
            landmark = landmark,
            selectionMode = selectionMode,
            resProvider = get(),
            localeManager = get(),
            configProvider = get(),
            workoutRepo = get(),
            wExerciseRepo = get(),
            thExerciseRepo = get(),
            appStatusProvider = get(),
        )
    }
}
