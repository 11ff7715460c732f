/*
 * Debug-only actions for the main screen: a single dispatcher maps options-menu item ids to side
 * effects on injected services, preferences, the database and the hosting MainActivity. Most
 * branches flip a flag or clear a stored timestamp synchronously. Branches that call suspend
 * functions launch on the activity's lifecycleScope. The trainer helpers clone the programs, days,
 * exercises, workouts and sets visible under one user selection into a number of newly created
 * users. The only state the helper holds itself is its copy of the config, which the price toggle
 * writes back to the provider.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.config.ConfigParams
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.database.data.refillFactTable
import com.torlaria.gymup.appcore.database.data.refillThBParamTable
import com.torlaria.gymup.appcore.database.data.refillThBPoseTable
import com.torlaria.gymup.appcore.database.data.refillThExerciseTable
import com.torlaria.gymup.appcore.database.data.refillThProgramTable
import com.torlaria.gymup.appcore.notification.fcm.data.storage.TokenStorage
import com.torlaria.gymup.appcore.notification.permission.NotificationPermissionManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.tracker.SimpleTracker
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.profile.data.entity.ImmediateMsg
import com.torlaria.gymup.feature.profile.data.entity.LatestVersion
import com.torlaria.gymup.feature.profile.data.entity.Suggestion
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.purchase.domain.AppStatus
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.purchase.domain.GetPurchaseFlowUseCase
import com.torlaria.gymup.feature.purchase.domain.GooglePlayBillingProvider
import com.torlaria.gymup.feature.purchase.domain.PurchaseFlow
import com.torlaria.gymup.feature.purchase.presentation.PurchaseActivity
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutReminderManager
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.UserRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber

/**
 * Takes every collaborator through the constructor except the repositories used by the trainer
 * copy, which are looked up from Koin only when that copy runs.
 */
class MainActivityDebugHelper(
    private val dbManager: DbManager,
    private val configProvider: ConfigProvider,
    private val prefProvider: PrefProvider,
    private val alarmService: AlarmService,
    private val notificationPermissionManager: NotificationPermissionManager,
    private val tooltipManager: TooltipManager,
    private val simpleTracker: SimpleTracker,
    private val googlePlayBillingProvider: GooglePlayBillingProvider,
    private val appStatusProvider: AppStatusProvider,
    private val profileManager: ProfileManager,
    private val workoutReminderManager: WorkoutReminderManager,
    private val tokenStorage: TokenStorage,
) {

    /**
     * Snapshot of the provider's config taken when the helper is built. The upperPrice toggle
     * replaces both this copy and the provider's value, and menu_showConfig logs this copy rather
     * than re-reading the provider.
     */
    private var config: ConfigParams = configProvider.config

    /**
     * Returns true for every recognised id and null for any other, never false, so the caller can
     * tell handled clicks apart from ones it must pass on.
     */
    fun handleOptionsMenuItemClick(act: MainActivity, menuItem: MenuItem): Boolean? {
        when (menuItem.itemId) {
            R.id.menu_resetAllPermissionsCooldown -> {
                // Clears both stored suggestion times. menu_resetAll clears the same pair together
                // with the late-alarm time.
                alarmService.alarmPermissionSuggestionTime = null
                notificationPermissionManager.postNotificationPermissionSuggestionTime = null
            }

            R.id.menu_resetLateAlarm -> {
                alarmService.lastAlarmOverdueNotificationTime = null
            }

            R.id.menu_resetTooltips -> {
                tooltipManager.resetAllTooltips()
            }

            R.id.menu_pushWorkoutNotification -> {
                // dummy workout used only to trigger the reminder
                workoutReminderManager.remindAboutWorkout(
                    Workout(
                        Long.MIN_VALUE, Long.MIN_VALUE, null,
                        System.currentTimeMillis(), null, "Name", "Program Test", null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null
                    )
                )
            }

            R.id.menu_showFcmToken -> {
                // The token request is a suspend call, so it runs in the activity's
                // lifecycleScope. The log screen opens only after the token has been written to
                // Timber.
                act.lifecycleScope.launch {
                    val fcmRegistrationToken = tokenStorage.requestFcmToken()
                    Timber.i(
                        """       
                    ################
                    fcmToken=${fcmRegistrationToken}
                    ################
                    """.trimIndent()
                    )
                    act.navController.navigate(R.id.logFragment)
                }
            }

            R.id.menu_clearAppData -> {
                // runCatching swallows any failure from starting the shell command, and the
                // returned Process is not used.
                runCatching { Runtime.getRuntime().exec("pm clear com.torlaria.gymup") }
            }

            R.id.menu_resetAppIntro -> {
                // Removes the same preference key that menu_resetAll and emulateAllSuggestions
                // remove.
                prefProvider.remove("isIntroShown")
                act.toast("Done! Restart the app")
            }

            R.id.menu_toggleUpperPrice -> {
                // Flips the flag on a data-class copy; for example, true becomes false. The new
                // config is pushed to the provider so other readers see it, and the toast shows
                // the value now in effect.
                config = config.copy(upperPrice = !config.upperPrice)
                configProvider.config = config
                act.toast("upperPrice=${config.upperPrice}")
            }

            R.id.menu_refillThProgram -> {
                refillThProgramTable(act.resources, dbManager.db)
            }

            R.id.menu_refillThExercise -> {
                // Unlike the other refill calls, this one passes needToSaveUserData = true.
                refillThExerciseTable(act.resources, dbManager.db, needToSaveUserData = true)
            }

            R.id.menu_refillThBParam -> {
                refillThBParamTable(dbManager.db)
            }

            R.id.menu_refillThBPose -> {
                refillThBPoseTable(dbManager.db)
            }

            R.id.menu_refillFact -> {
                refillFactTable(dbManager.db)
            }

            R.id.menu_showConfig -> {
                Timber.i(
                    """       
                    ################
                    ${config}
                    ################
                    """.trimIndent()
                )
                act.navController.navigate(R.id.logFragment)
            }

            R.id.menu_testIt -> {
                testSomething(act)
            }

            R.id.menu_trainer_copyDefaultUserOnce,
            R.id.menu_trainer_copyDefaultUser5Times,
            R.id.menu_trainer_copyDefaultUser10Times -> {
                // Only the three trainer ids reach this when, so the else branch stands for the
                // ten-copies item.
                val times = when (menuItem.itemId) {
                    R.id.menu_trainer_copyDefaultUserOnce -> 1
                    R.id.menu_trainer_copyDefaultUser5Times -> 5
                    else -> 10
                }
                // The count decides how many new users are created, each getting a full copy of
                // the source data.
                copyUserAndNotify(act, times)
            }

            // Combines the intro reset, the tooltip reset and the three timestamp resets from the
            // separate items, but shows no toast.
            R.id.menu_resetAll -> {
                prefProvider.remove("isIntroShown")
                tooltipManager.resetAllTooltips()

                // reset last reminders
                alarmService.lastAlarmOverdueNotificationTime = null
                alarmService.alarmPermissionSuggestionTime = null
                notificationPermissionManager.postNotificationPermissionSuggestionTime = null
            }

            R.id.menu_emulateAllSuggestions -> {
                emulateAllSuggestions(act)
            }

            R.id.menu_startRatingFlow -> {
                act.tryToShowInAppReviewDialog(place = "test")
            }

            R.id.menu_showLog -> {
                act.navController.navigate(R.id.logFragment)
            }

            R.id.menu_showCurrentTrackerData -> {
                act.lifecycleScope.launch {
                    val msg = simpleTracker.getCurrentTrackerData()
                    Timber.i(
                        """
                    ################
                    $msg                  
                    ################
                    """.trimIndent()
                    )
                }
                // This navigate sits outside the launch, so the log screen opens before the
                // tracker data has been fetched and logged.
                act.navController.navigate(R.id.logFragment)
            }

            R.id.menu_consumeAll -> {
                act.lifecycleScope.launch {
                    // consumeAllForDebug suspends; its returned count is shown in a long toast
                    // once it completes.
                    val amount = googlePlayBillingProvider.consumeAllForDebug()
                    act.toastLong("Consumed amount: $amount")
                }
            }

            R.id.menu_openPurchaseActivity -> {
                act.startActivity(PurchaseActivity.getStartIntent(act))
            }

            // Each paidType item forces one AppStatus through the provider's debug setter.
            R.id.menu_paidType_free -> appStatusProvider.setAppStatusForDebug(
                AppStatus.Free
            )

            R.id.menu_paidType_proByPackage -> appStatusProvider.setAppStatusForDebug(
                AppStatus.ProByPackage
            )

            R.id.menu_paidType_proByGooglePlay -> appStatusProvider.setAppStatusForDebug(
                AppStatus.ProByGooglePlay
            )

            R.id.menu_paidType_proByBackend -> appStatusProvider.setAppStatusForDebug(
                AppStatus.ProByBackend
            )

            R.id.menu_paidType_proByAltApp -> appStatusProvider.setAppStatusForDebug(
                AppStatus.ProByAltApp
            )

            // purchaseFlowForDebug is assigned directly on GetPurchaseFlowUseCase rather than
            // through an instance. Each of the following items stores one PurchaseFlow value
            // there.
            R.id.menu_purchaseFlow_googlePlay -> GetPurchaseFlowUseCase.purchaseFlowForDebug =
                PurchaseFlow.GOOGLE_PLAY_BILLING

            R.id.menu_purchaseFlow_googlePlayWithWebBillingSuggestion ->
                GetPurchaseFlowUseCase.purchaseFlowForDebug = PurchaseFlow.GOOGLE_PLAY_BILLING_WITH_WEB_BILLING_SUGGESTION

            R.id.menu_purchaseFlow_webBilling -> GetPurchaseFlowUseCase.purchaseFlowForDebug =
                PurchaseFlow.WEB_BILLING

            R.id.menu_purchaseFlow_installCompanionApp ->
                GetPurchaseFlowUseCase.purchaseFlowForDebug = PurchaseFlow.INSTALL_COMPANION_APP

            R.id.menu_purchaseFlow_noPaymentWithDetails ->
                GetPurchaseFlowUseCase.purchaseFlowForDebug = PurchaseFlow.NO_PAYMENT_WITH_DETAILS

            else -> {
                // Unknown ids exit early with null, skipping the shared return true below.
                return null
            }
        }
        return true
    }

    /**
     * Puts the preferences, the profile manager and flags on the activity into the state that
     * triggers each in-app prompt at once. The toast asks the user to come back to the activity so
     * the prompts get their chance to appear.
     */
    private fun emulateAllSuggestions(act: MainActivity) {
        // reset intro flag
        prefProvider.remove("isIntroShown")

        // emulate immediate msg
        profileManager.immediateMsg = ImmediateMsg(
            id = (100..1000).random(),
            importance = (1..3).random(),
            title = "Suggestion title",
            msg = "Suggestion msg",
            button1Text = "Button 1",
            button1Link = "https://ya.ru",
            button2Text = "Button 2",
            button2Link = "https://google.com",
        )

        // emulate "new features" showing
        prefProvider.saveInt("currVersionCode", 0)
        // Sets the activity's flag together with the stored version code of 0.
        act.emulateNewFeaturesDialogShowing = true

        // emulate missed backups
        act.shutUpAboutSkippedBackups = false
        // Pairs a skipped-backups count of 100 with shutUpAboutSkippedBackups = false, so the
        // skipped-backups reminder is no longer muted.
        prefProvider.saveInt("skippedBackupsAmount", 100)

        // emulate hidden alarm problem
        act.emulateAlarmProblemForTest = true

        // emulate latest version
        profileManager.latestVersion = LatestVersion(
            code = 1042,
            name = "11.000042",
            description = "New features: feature 1, feature 2, ... featureN",
            link = "https://play.google.com/store/apps/details?id=com.torlaria.gymup"
        )

        // emulate suggestion
        profileManager.suggestion = Suggestion(
            id = (1..1000).random(),
            title = "Join the VK group",
            msg = "Support, giveaways, motivation, user programs and much more",
            actionText = "Join the group",
            actionLink = "https://social.example/group",
            actionEmail = null,
            emailSubject = null,
            emailText = null
        )

        act.toast("Done! Resume to this activity")
    }

    /**
     * Recreates the activity and then shows a toast through the same activity reference.
     */
    private fun testSomething(act: MainActivity) {
        act.recreate()

        act.toast("Test!")
    }

    /**
     * Launches on the activity's lifecycleScope. The "Done" toast appears only after the suspend
     * copy returns, because both run in the same coroutine.
     */
    private fun copyUserAndNotify(act: MainActivity, repeat: Int) {
        act.lifecycleScope.launch {
            copyDefaultUserWorkoutsForTest(repeat)
            act.toast("Done")
        }
    }

    //<editor-fold desc="Trainer user creating">
    private suspend fun copyDefaultUserWorkoutsForTest(newUsersAmount: Int) {
        // Repositories are resolved from the global Koin container at call time rather than
        // injected through the constructor.
        val currentUserManager: CurrentUserManager = get(CurrentUserManager::class.java)
        val db: UserRepo = get(UserRepo::class.java)
        val pDb: ProgramRepo = get(ProgramRepo::class.java)
        val dDb: DayRepo = get(DayRepo::class.java)
        val dExerDb: DExerciseRepo = get(DExerciseRepo::class.java)
        val wDb: WorkoutRepo = get(WorkoutRepo::class.java)
        val wExerDb: WExerciseRepo = get(WExerciseRepo::class.java)
        val wSetDb: SetRepo = get(SetRepo::class.java)
        // All repository reads and writes, and the final log line, run on Dispatchers.IO.
        withContext(Dispatchers.IO) {
            // Switches the current user to CurrentUser(null) before any reads, so the
            // getUserPrograms and getWorkouts calls below run under that selection.
            currentUserManager.setCurrentUser(CurrentUser(null))
            // New user numbers continue after the existing count. For example, with 3 users and
            // newUsersAmount 5, startIndex is 4 and the loop creates User4 through User8.
            val startIndex = db.getUsers().size + 1
            for (curr in startIndex until newUsersAmount + startIndex) {
                // add user
                val newUser = db.addUser("User$curr", "Comment$curr")
                // copy default user programs
                for (program in pDb.getUserPrograms()) {
                    // The copy keeps every program field except userId and name.
                    val programToCopy =
                        program.copy(userId = newUser.id, name = "Program of ${newUser.name}")
                    // Days are then attached using programToCopy.id, read after addProgram has
                    // run.
                    pDb.addProgram(programToCopy)
                    // copy program days
                    for (day in dDb.getDays(programId = program.id)) {
                        // Days are read by the source program's id and added under the copy's id,
                        // with only the name changed.
                        val dayToCopy = day.copy(name = "Day of ${newUser.name}")
                        dDb.addDayToProgram(programId = programToCopy.id, dayToCopy)
                        // copy day exercises
                        for (exercise in dExerDb.getRootExercises(dayId = day.id)) {
                            // Only root exercises of the source day are fetched, and each one is
                            // added unchanged to the copied day.
                            dExerDb.addExerciseToDay(dayToCopy, exercise)
                        }
                    }
                }
                // copy default user workouts
                for (workout in wDb.getWorkouts()) {
                    // Workouts are copied the same way: the user id and name are replaced and all
                    // other fields are kept.
                    val workoutToCopy =
                        workout.copy(userId = newUser.id, name = "Workout of ${newUser.name}")
                    wDb.addWorkout(workoutToCopy)
                    // copy workout exercises
                    for (exercise in wExerDb.getWorkoutRootExercises(workoutId = workout.id)) {
                        val exerciseToCopy =
                            exercise.copy(comment = "Exercise of ${newUser.name}")
                        // Exercises are read from the source workout id and attached to
                        // workoutToCopy.id, with only the comment replaced.
                        wExerDb.addWExerciseToWorkout(workoutToCopy.id, exerciseToCopy)
                        // copy exercise sets
                        for (wSet in wSetDb.getSets(exercise.id)) {
                            // Sets are read from the source exercise's id but added to
                            // exerciseToCopy, each with a comment naming the new user.
                            wSetDb.addSet(exerciseToCopy, wSet.copy(comment = "Set of ${newUser.name}"))
                        }
                    }
                }
            }
            // Logged once after all users have been created, still inside the IO context.
            Timber.i("finished default user data cloning")
        }
    }
    //</editor-fold>

}
