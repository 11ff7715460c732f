/*
 * Sets up the whole app, but only in the main process: it installs logging, starts the Koin graph
 * and then uses the injected services to start analytics, the database, the remote config,
 * billing, backend sync, alarms and push handling. All fields are Koin `inject()` delegates, which
 * resolve on first read, so `initKoin` must run before any of them is touched. Background work
 * runs on new `CoroutineScope(Dispatchers.IO)` instances that nothing cancels. When the
 * configuration changes, the default locale and the theme are refreshed.
 */
package com.torlaria.gymup

import android.content.res.Configuration
import android.text.format.DateUtils
import android.util.Log
import androidx.core.os.ConfigurationCompat
import androidx.multidex.MultiDexApplication
import com.torlaria.gymup.appcore.Environment
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.alarm.di.alarmModule
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.analytic.di.analyticModule
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.config.di.configModule
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.database.di.databaseModule
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.locale.di.localeModule
import com.torlaria.gymup.appcore.network.di.networkModule
import com.torlaria.gymup.appcore.notification.fcm.FcmHandler
import com.torlaria.gymup.appcore.notification.fcm.di.fcmModule
import com.torlaria.gymup.appcore.notification.permission.di.notificationPermissionModule
import com.torlaria.gymup.appcore.notification.showing.di.pushModule
import com.torlaria.gymup.appcore.pref.di.prefModule
import com.torlaria.gymup.appcore.resource.di.resourceModule
import com.torlaria.gymup.appcore.storage.di.storageModule
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.theme.di.themeModule
import com.torlaria.gymup.appcore.tracker.SimpleTracker
import com.torlaria.gymup.appcore.tracker.di.trackingModule
import com.torlaria.gymup.appcore.utils.isMainProcess
import com.torlaria.gymup.feature.ai.di.aiModule
import com.torlaria.gymup.feature.backup.cloud.di.backupModule
import com.torlaria.gymup.feature.backup.local.di.localBackupModule
import com.torlaria.gymup.feature.bfixday.di.fixDayModule
import com.torlaria.gymup.feature.bparam.di.bParamModule
import com.torlaria.gymup.feature.bphoto.di.bPhotoModule
import com.torlaria.gymup.feature.clipboard.di.clipboardModule
import com.torlaria.gymup.feature.comment.di.commentModule
import com.torlaria.gymup.feature.debug.data.LogTree
import com.torlaria.gymup.feature.education.di.educationModule
import com.torlaria.gymup.feature.equipcfg.di.equipCfgModule
import com.torlaria.gymup.feature.fact.di.factModule
import com.torlaria.gymup.feature.main.di.homeModule
import com.torlaria.gymup.feature.motivation.di.motivationModule
import com.torlaria.gymup.feature.note.di.noteModule
import com.torlaria.gymup.feature.post.di.postModule
import com.torlaria.gymup.feature.profile.di.profileModule
import com.torlaria.gymup.feature.profile.domain.usecase.RequestBackendInfoUseCase
import com.torlaria.gymup.feature.program.di.programModule
import com.torlaria.gymup.feature.program.domain.usecase.AddWelcomeProgramUseCase
import com.torlaria.gymup.feature.purchase.di.purchaseModule
import com.torlaria.gymup.feature.purchase.domain.GooglePlayBillingProvider
import com.torlaria.gymup.feature.rate.di.rateModule
import com.torlaria.gymup.feature.shared.di.sharedModule
import com.torlaria.gymup.feature.thbparam.di.thBParamModule
import com.torlaria.gymup.feature.thbpose.di.thBPoseModule
import com.torlaria.gymup.feature.thexercise.di.thExerciseModule
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thprogram.di.thProgramModule
import com.torlaria.gymup.feature.training.di.trainingModule
import com.torlaria.gymup.feature.training.domain.usecase.ManageAlarmsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.RecalcParamsIfNecessaryUseCase
import com.torlaria.gymup.feature.user.di.userModule
import com.torlaria.gymup.feature.wear.di.wearModule
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import timber.log.Timber

/**
 * Базовый класс приложения
 */
class GymupApp : MultiDexApplication() {

    /**
     * Resolved lazily from Koin on first access; Koin is only started in the main process, so
     * these must only be read there and after `initKoin`.
     */
    private val dbManager: DbManager by inject()
    private val configProvider: ConfigProvider by inject()
    private val analyticManager: AnalyticManager by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val alarmService: AlarmService by inject()
    private val fcmHandler: FcmHandler by inject()
    private val localeManager: LocaleManager by inject()
    private val themeManager: ThemeManager by inject()
    private val googlePlayBillingProvider: GooglePlayBillingProvider by inject()
    private val simpleTracker: SimpleTracker by inject()
    private val requestBackendInfoUseCase: RequestBackendInfoUseCase by inject()
    private val manageAlarmsUseCase: ManageAlarmsUseCase by inject()
    private val addWelcomeProgramUseCase: AddWelcomeProgramUseCase by inject()
    private val recalcParamsIfNecessaryUseCase: RecalcParamsIfNecessaryUseCase by inject()
    /**
     * Computed once and shared by `onCreate` and `onConfigurationChanged`, so both always agree on
     * whether initialization ran.
     */
    private val inMainProcess by lazy { isMainProcess() }

    override fun onCreate() {
        // Uses `android.util.Log` because the Timber tree is only planted later, in `initAll`.
        Log.i("gymup-log", "App is created, inMainProcess=$inMainProcess")
        // In other processes nothing is initialized, including Koin, so no injected field may be
        // used there.
        if (inMainProcess) {
            initAll()
        }
        super.onCreate()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (inMainProcess) {
            Timber.i("onConfigurationChanged")
            // Takes the first locale of the new configuration; if the list is empty this is null
            // and the default locale stays as it was.
            val locale = ConfigurationCompat.getLocales(newConfig).get(0)
            if (locale != null) {
                Locale.setDefault(locale)
            }
            localeManager.registerConfigurationChanged(newConfig)
            themeManager.resetAppTheme()
        }
    }

    private fun initAll() {
        // Forced to false, so the analytics branch below always runs and the Koin logger gets
        // `Level.NONE`.
        Environment.debugMode = false
        Timber.plant(LogTree)
        initKoin()

        if (!Environment.debugMode) {
            analyticManager.initFirebase()
            simpleTracker.init("YOUR_SIMPLE_TRACKER_APP_ID")
        }

        // Runs synchronously, so the database is initialized before the coroutines launched below
        // start.
        dbManager.initDb()

        CoroutineScope(Dispatchers.IO).launch {
            recalcParamsIfNecessaryUseCase.execute()
        }

        // подгружаются с сервера
        configProvider.fetch {
            // Runs as the fetch callback, so the config value is read only after the fetch has
            // finished.
            analyticManager.logSharedPreferencesValue(configProvider.config.prefNameForAnalytic)
        }

        CoroutineScope(Dispatchers.IO).launch {
            googlePlayBillingProvider.checkIfProByActivePurchases()
        }

        cacheAssetsAsync() // подготавливаем асинхронно все каталоги с анимациями

        // Runs in its own coroutine because the retry path suspends for a minute and must not
        // block startup.
        CoroutineScope(Dispatchers.IO).launch {
            getInfoFromBackendWithRetry()
        }
        // These calls run synchronously on the main thread during `onCreate`.
        alarmService.loadSounds()
        fcmHandler.start()
        manageAlarmsUseCase.execute() // запуск будильников, напоминаний по базе данных

        // A null first launch time is treated as a fresh install; the check comes before
        // `registerLaunch` is called below.
        if (analyticManager.firstLaunchTime == null) {
            // добавляем приветственную программу
            addWelcomeProgramUseCase.invoke()
        }
        analyticManager.registerLaunch(localeManager, false)
    }

    // обёртка,она нужна для того, чтобы завершилась в любом случае (а не упала, завершившись
    // эксепшеном и игнорируя код ниже)
    private suspend fun getInfoFromBackendWithRetry() {
        // Example: if the first call returns true, the function ends. If it returns false or
        // throws, it waits 60,000 ms and calls once more. The result and any exception of that
        // second call are ignored, so there are at most two calls.
        try {
            val hasBackendData = requestBackendInfoUseCase.execute()
            if (hasBackendData) return
        } catch (t: Throwable) {
        }

        // `DateUtils.MINUTE_IN_MILLIS` is 60,000 ms. As a suspend delay it frees the IO thread
        // while waiting.
        delay(DateUtils.MINUTE_IN_MILLIS)

        try {
            requestBackendInfoUseCase.execute()
        } catch (t: Throwable) {
        }
    }

    /**
     * `startKoin` starts a global Koin context. Koin throws if it is started again, which is why
     * this is only reached from `onCreate` through `initAll`.
     */
    private fun initKoin() {
        startKoin {
            androidContext(this@GymupApp)
            // Koin's internal logging is switched off unless debug mode is on.
            printLogger(if (Environment.debugMode) Level.DEBUG else Level.NONE)
            // Registers every module in one list, so definitions may depend on one another
            // regardless of where they appear in the list.
            modules(
                listOf(
                    prefModule,
                    databaseModule,
                    networkModule,
                    trackingModule,
                    themeModule,
                    localeModule,
                    resourceModule,
                    storageModule,
                    analyticModule,
                    configModule,
                    alarmModule,
                    clipboardModule,
                    pushModule,
                    fcmModule,
                    localBackupModule,
                    backupModule,
                    profileModule,
                    noteModule,
                    postModule,
                    fixDayModule,
                    bParamModule,
                    thBParamModule,
                    thBPoseModule,
                    bPhotoModule,
                    commentModule,
                    thExerciseModule,
                    factModule,
                    homeModule,
                    programModule,
                    thProgramModule,
                    purchaseModule,
                    wearModule,
                    equipCfgModule,
                    trainingModule,
                    educationModule,
                    notificationPermissionModule,
                    motivationModule,
                    userModule,
                    rateModule,
                    sharedModule,
                    aiModule
                )
            )
        }
    }

    /**
     * Подготавливаем асинхронно все каталоги с анимациями
     */
    private fun cacheAssetsAsync() {
        // The three properties are read only for the side effects of their getters, and the values
        // are discarded. Running this on IO keeps that work off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            thExerciseRepo.assetsListMan2
            thExerciseRepo.assetsListMan3
            thExerciseRepo.assetsListMan4
        }
    }

}
