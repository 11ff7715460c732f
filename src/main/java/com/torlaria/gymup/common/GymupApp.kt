/*
 * Application subclass that sets up logging, analytics, config, locale, the database and
 * dependency injection in onCreate, then starts background work. Other code reaches the single
 * instance through the static get(), which works once init has stored the instance during
 * construction. Activities report themselves through foregroundAct and presentationForegroundAct.
 * A main-thread loop started in onCreate calls onTick on both once a second, and purchase
 * callbacks go to lastForegroundAct, the most recent non-null foreground activity. Full access
 * combines an installed-pro check with a purchase flag from GooglePlayBillingManager, which
 * onCreate asks to check active purchases on a background thread.
 */
package com.torlaria.gymup.common

import a.fu445

import android.content.res.Configuration
import android.os.Handler
import android.os.Looper

import androidx.multidex.MultiDexApplication

import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.app_user.model.BackendInfoManager
import com.torlaria.gymup.common.model.AlarmHelper
import com.torlaria.gymup.common.model.DbManager
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.LogTree
import com.torlaria.gymup.common.model.StorageHelper
import com.torlaria.gymup.common.ui.base.activity.My1Activity
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.di.appModule
import com.torlaria.gymup.di.dataModule
import com.torlaria.gymup.di.domainModule
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.torlaria.gymup.program.model.ProgramRepo
import com.torlaria.gymup.program.model.ProgramRepoImpl
import com.torlaria.gymup.purchase.model.GooglePlayBillingManager
import com.torlaria.gymup.training.ui.ActiveWorkoutManager

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

import timber.log.Timber

/**
 * A class, that executes first on app start and only once
 */
class GymupApp : MultiDexApplication() {
    /**
     * Created on first access and then reused for the lifetime of the process.
     */
    val programRepo : ProgramRepo by lazy { ProgramRepoImpl(resources, DbManager) }

    companion object {
        /**
         * Calling get() before init has assigned this throws UninitializedPropertyAccessException.
         */
        private lateinit var sInstance: GymupApp

        @JvmField
        var sIsDebugMode = false

        @JvmStatic
        fun get(): GymupApp {
            return sInstance
        }
    }

    // global vals
    var isWrongLaunchChecked = false // флаг будет изначально false

    /**
     * Only foregroundAct's setter writes this, so it keeps the last non-null activity even after
     * foregroundAct is set back to null.
     */
    var lastForegroundAct: My1Activity? = null
        private set
    /**
     * Assigning null clears only this field; lastForegroundAct keeps the previous activity.
     */
    var foregroundAct: My1Activity? = null
        set(newValue) {
            field = newValue
            if (newValue != null)
                lastForegroundAct = newValue
        }
    /**
     * The foreground screen of the presentation/data/domain generation (its own My1Activity); the
     * timers ticker ticks it like foregroundAct.
     */
    var presentationForegroundAct: com.torlaria.gymup.presentation.base.activity.My1Activity? = null

    /**
     * When the app was first launched (AnalyticManager stores it on the first launch).
     */
    val firstLaunchTime: Long
        get() = AnalyticManager.firstLaunchTime

    @JvmField
    var lastAlarmOverdueNotificationTime = -1L
    @JvmField
    var activityAttrChangedTime = 0L
    @JvmField
    var diffAlarmTime = 0L // хранилище для разности (в мсек) времени первичного таймера и таймера в активити

    init {
        sInstance = this
    }

    fun isFreeVersionInstalled(): Boolean {
        // True only when the app with this package id can be launched on the device.
        return MyLib.isAppLaunchable(this, "com.torlaria.gymup")
    }

    fun isProVersionInstalled(): Boolean {
        return fu445.а()
    }

    /**
     * Full access: the pro version is installed, or Google Play confirmed a purchase.
     */
    fun isFullAccess(): Boolean {
        // Either source alone is enough to grant full access.
        return isProVersionInstalled() || GooglePlayBillingManager.isProByPurchase
    }

    override fun onCreate() {
        Timber.plant(LogTree)
        Timber.i("App is started")

        // Debug mode is reset to off on every process start.
        sIsDebugMode = false
        AnalyticManager.initFirebase()
        ConfigManager.init()
        LocaleManager.init(this)
        DbManager.initDb()

        // Koin gets this application as its Android context and the three modules in this order.
        startKoin {
            androidContext(this@GymupApp)
            modules(listOf(appModule, domainModule, dataModule))
        }

        // Регистрируем слушатель покупки
        GooglePlayBillingManager.addListener(object : GooglePlayBillingManager.PurchaseListener {
            override fun onPurchaseAcknowledged() {
                // Activities that are already finishing are skipped, so a callback never reaches a
                // closing screen.
                lastForegroundAct?.apply {
                    if (!isFinishing) onPurchaseAcknowledged()
                }
            }
            override fun onPurchasePending() {
                lastForegroundAct?.apply {
                    if (!isFinishing) onPurchasePending()
                }
            }
        })

        // Проверка активных покупок
        CoroutineScope(Dispatchers.IO).launch {
            GooglePlayBillingManager.checkIfProByActivePurchases()
        }

        cacheAssetsAsync()

        CoroutineScope(Dispatchers.IO).launch {
            // runCatching discards any failure of the backend request, so an error there cannot
            // crash startup.
            runCatching { BackendInfoManager.requestBackendInfo() }
        }

        startTimersTicker()
        AlarmHelper.get().loadSounds()
        StorageHelper.init()

        ActiveWorkoutManager.updateAllAsync()

        AnalyticManager.registerLaunch()

        super.onCreate()
    }

    // smth changed
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.getInstance().storeSystemConfig(newConfig)
        LocaleManager.getInstance().checkAll()
    }

    private fun startTimersTicker() {
        // Uses the main looper, so every onTick runs on the UI thread.
        val handler = Handler(Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {
                foregroundAct?.onTick() // Вызываем метод обновления таймера в текущей активности
                presentationForegroundAct?.onTick()
                // Reposting after the work means each interval is 1000 ms plus the tick's own
                // duration, and the loop runs as long as the process does.
                handler.postDelayed(this, 1000) // Повторный вызов через 1 секунду
            }
        })
    }

    private fun cacheAssetsAsync() {
        // The two property reads below matter only for their side effect; their values are
        // discarded and nothing waits for the coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            // Кэшируем assets в фоновом потоке
            ThExerciseManager.assetsListMan2
            ThExerciseManager.assetsListMan3
        }
    }
}
