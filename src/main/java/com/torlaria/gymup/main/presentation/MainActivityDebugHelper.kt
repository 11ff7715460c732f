/*
 * Handles debug options-menu items for MainActivity. It can log config or tracker data and open
 * the log screen, force a purchase flow or app status, refill reference tables, clear preferences
 * and cooldowns, and stage every suggestion dialog at once. It can also clone the programs and
 * workouts read with no current user set into new numbered users. The activity passes each click
 * to handleOptionsMenuItemClick, and a null result tells it the item was not one of these. Work
 * that suspends runs in the activity's lifecycleScope, and cloning moves to Dispatchers.IO.
 */
package com.torlaria.gymup.main.presentation

import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.database.data.refillFactTable
import com.torlaria.gymup.database.data.refillThBParamTable
import com.torlaria.gymup.database.data.refillThBPoseTable
import com.torlaria.gymup.database.data.refillThExerciseTable
import com.torlaria.gymup.database.data.refillThProgramTable
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.notification_permission.domain.NotificationPermissionRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.data.entity.ImmediateMsg
import com.torlaria.gymup.profile.data.entity.LatestVersion
import com.torlaria.gymup.profile.data.entity.Suggestion
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.program.domain.entity.Day
import com.torlaria.gymup.program.domain.entity.Exercise
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.purchase.domain.AppStatus
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.purchase.domain.GetPurchaseFlowUseCase
import com.torlaria.gymup.purchase.domain.GooglePlayBillingRepo
import com.torlaria.gymup.purchase.domain.PurchaseFlow
import com.torlaria.gymup.purchase.presentation.PurchaseActivity
import com.torlaria.gymup.tracking.domain.SimpleTracker
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.PushRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.user.domain.CurrentUser
import com.torlaria.gymup.user.domain.UserRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Keeps only the injected repositories as state, so one instance can serve every click; the
 * repositories needed for cloning are fetched from Koin at call time instead.
 */
class MainActivityDebugHelper(
    private val dbManager: DbManager,
    private val configRepo: ConfigRepo,
    private val pushRepo: PushRepo,
    private val prefRepo: PrefRepo,
    private val alarmRepo: AlarmRepo,
    private val notificationPermissionRepo: NotificationPermissionRepo,
    private val tooltipRepo: TooltipRepo,
    private val simpleTracker: SimpleTracker,
    private val googlePlayBillingRepo: GooglePlayBillingRepo,
    private val billingAggregatorRepo: BillingAggregatorRepo,
    private val profileRepo: ProfileRepo
) {

    /**
     * Returns true as soon as an id matches, even when the branch has only launched a coroutine
     * that has not finished yet. Returns null for any id not listed, and never returns false.
     */
    fun handleOptionsMenuItemClick(act: MainActivity, menuItem: MenuItem): Boolean? {
        when (menuItem.itemId) {
            R.id.menu_showConfig -> {
                // The config dump is written to Timber first, then the app navigates to the
                // logFragment destination.
                Timber.i(
                    """       
                    ################
                    ${configRepo.getPrimitiveInfo()}
                    ################
                    """.trimIndent()
                )
                act.navController.navigate(R.id.logFragment)
                return true
            }
            R.id.menu_testIt -> {
                testSomething(act)
                return true
            }
            R.id.menu_consumeAll -> {
                // The toast is shown only after consumeAllForDebug returns, so it reports the
                // amount that call produced; leaving the activity cancels the coroutine along with
                // its toast.
                act.lifecycleScope.launch {
                    val amount = googlePlayBillingRepo.consumeAllForDebug()
                    act.toastLong("Consumed amount: $amount")
                }
                return true
            }
            R.id.menu_pushWorkoutNotification -> {
                // Long.MIN_VALUE fills the first two positions, the fourth gets the current time,
                // and two name strings are fixed. The object goes straight to the push repository;
                // this method does not add it through WorkoutRepo.
                val w = Workout(
                    Long.MIN_VALUE, Long.MIN_VALUE, null, System.currentTimeMillis(), null, "Name", "Program Test",
                    null, null, null, null, null, null, null, null, null, null, null, null, null
                )
                pushRepo.pushWorkoutReminderNotification(w)
                return true
            }
            R.id.menu_showCurrentTrackerData -> {
                // launch does not wait, so navigation to logFragment on the next line happens
                // before the tracker data is fetched and logged.
                act.lifecycleScope.launch {
                    val data = simpleTracker.getCurrentTrackerData()
                    Timber.i(
                        """
                        ################
                        $data                  
                        ################
                        """.trimIndent()
                    )
                }
                act.navController.navigate(R.id.logFragment)
                return true
            }
            R.id.menu_startRatingFlow -> {
                act.tryToShowInAppReviewDialog("test")
                return true
            }

            // These five items set the flow through a static setter on GetPurchaseFlowUseCase, not
            // through an injected instance, so the choice is not held by this helper.
            R.id.menu_purchaseFlow_googlePlay -> {
                GetPurchaseFlowUseCase.setPurchaseFlowForDebug(PurchaseFlow.GOOGLE_PLAY_BILLING)
                return true
            }
            R.id.menu_purchaseFlow_webBilling -> {
                GetPurchaseFlowUseCase.setPurchaseFlowForDebug(PurchaseFlow.WEB_BILLING)
                return true
            }
            R.id.menu_purchaseFlow_noPaymentWithDetails -> {
                GetPurchaseFlowUseCase.setPurchaseFlowForDebug(PurchaseFlow.NO_PAYMENT_WITH_DETAILS)
                return true
            }
            R.id.menu_purchaseFlow_googlePlayWithWebBillingSuggestion -> {
                GetPurchaseFlowUseCase.setPurchaseFlowForDebug(PurchaseFlow.GOOGLE_PLAY_BILLING_WITH_WEB_BILLING_SUGGESTION)
                return true
            }
            R.id.menu_purchaseFlow_installCompanionApp -> {
                GetPurchaseFlowUseCase.setPurchaseFlowForDebug(PurchaseFlow.INSTALL_COMPANION_APP)
                return true
            }
            // Each of these five items forwards one AppStatus value to the billing aggregator's
            // debug setter.
            R.id.menu_paidType_free -> {
                billingAggregatorRepo.setAppStatusForDebug(AppStatus.Free)
                return true
            }
            R.id.menu_paidType_proByGooglePlay -> {
                billingAggregatorRepo.setAppStatusForDebug(AppStatus.ProByGooglePlay)
                return true
            }
            R.id.menu_paidType_proByBackend -> {
                billingAggregatorRepo.setAppStatusForDebug(AppStatus.ProByBackend)
                return true
            }
            R.id.menu_paidType_proByAltApp -> {
                billingAggregatorRepo.setAppStatusForDebug(AppStatus.ProByAltApp)
                return true
            }
            R.id.menu_paidType_proByPackage -> {
                billingAggregatorRepo.setAppStatusForDebug(AppStatus.ProByPackage)
                return true
            }

            R.id.menu_refillThExercise -> {
                // Table refills run synchronously on the thread handling the menu click, against
                // dbManager.db. Only the exercise refill receives the extra true argument.
                refillThExerciseTable(act.resources, dbManager.db, true)
                return true
            }
            R.id.menu_refillThBParam -> {
                refillThBParamTable(dbManager.db)
                return true
            }
            R.id.menu_refillThBPose -> {
                refillThBPoseTable(dbManager.db)
                return true
            }
            R.id.menu_refillFact -> {
                refillFactTable(dbManager.db)
                return true
            }
            R.id.menu_refillThProgram -> {
                refillThProgramTable(act.resources, dbManager.db)
                return true
            }
            R.id.menu_clearAppData -> {
                // runCatching swallows any exception exec throws; the returned Process is neither
                // kept nor waited on, so the method returns true whether or not the command ran.
                runCatching {
                    Runtime.getRuntime().exec("pm clear com.torlaria.gymup")
                }
                return true
            }
            R.id.menu_resetAllPermissionsCooldown -> {
                // Passing null clears a stored suggestion time; this item clears both the alarm
                // and the notification permission timers.
                alarmRepo.setAlarmPermissionSuggestionTime(null)
                notificationPermissionRepo.setPostNotificationPermissionSuggestionTime(null)
                return true
            }
            R.id.menu_resetAppIntro -> {
                // The key is a raw string, so it must match the one used wherever the intro flag
                // is read. The toast asks for a restart before the change is seen.
                prefRepo.remove("isIntroShown")
                act.toast("Done! Restart the app")
                return true
            }
            R.id.menu_openPurchaseActivity -> {
                val intent = PurchaseActivity.getStartIntent(act)
                act.startActivity(intent)
                return true
            }
            R.id.menu_resetLateAlarm -> {
                alarmRepo.setLastAlarmOverdueNotificationTime(null)
                return true
            }
            R.id.menu_resetTooltips -> {
                tooltipRepo.resetAllTooltips()
                return true
            }
            // Runs the same calls as the intro, tooltip, late-alarm and permission-cooldown items
            // together, in one click.
            R.id.menu_resetAll -> {
                prefRepo.remove("isIntroShown")
                tooltipRepo.resetAllTooltips()
                alarmRepo.setLastAlarmOverdueNotificationTime(null)
                alarmRepo.setAlarmPermissionSuggestionTime(null)
                notificationPermissionRepo.setPostNotificationPermissionSuggestionTime(null)
                return true
            }
            R.id.menu_showLog -> {
                act.navController.navigate(R.id.logFragment)
                return true
            }
            R.id.menu_toggleUpperPrice -> {
                // Flips the flag and then reads it back for the toast, so the toast shows the
                // value configRepo holds after the write.
                configRepo.upperPrice = !configRepo.upperPrice
                act.toast("upperPrice=${configRepo.upperPrice}")
                return true
            }
            R.id.menu_emulateAllSuggestions -> {
                emulateAllSuggestions(act)
                return true
            }
            R.id.menu_trainer_copyDefaultUserOnce -> {
                // The three trainer items differ only in how many users are created: 1, 5 or 10.
                copyUserAndNotify(act, 1)
                return true
            }
            R.id.menu_trainer_copyDefaultUser5Times -> {
                copyUserAndNotify(act, 5)
                return true
            }
            R.id.menu_trainer_copyDefaultUser10Times -> {
                copyUserAndNotify(act, 10)
                return true
            }
        }
        // null lets the caller fall back to its own handling of the item.
        return null
    }

    /**
     * Sets preferences, profile data and activity flags that several prompts depend on, so they
     * can appear together. Nothing is shown here; the toast asks the user to return to the
     * activity.
     */
    private fun emulateAllSuggestions(act: MainActivity) {
        prefRepo.remove("isIntroShown")
        // The id is drawn at random from 100..1000 and the type from 1..3, so repeated runs
        // usually store different values.
        profileRepo.setImmediateMsg(
            ImmediateMsg(
                id = (100..1000).random(),
                type = (1..3).random(),
                title = "Suggestion title",
                message = "Suggestion msg",
                btnText = "Button 1",
                link = "https://ya.ru",
                btn2Text = "Button 2",
                link2 = "https://google.com"
            )
        )
        // Zeroes the saved version code and, on the next line, turns on the activity's
        // new-features emulation flag.
        prefRepo.saveInt("currVersionCode", 0)
        act.setEmulateNewFeaturesDialogShowing(true)
        // Unmutes the skipped-backups message and sets the count to 100 in the preferences.
        act.setShutUpAboutSkippedBackups(false)
        prefRepo.saveInt("skippedBackupsAmount", 100)
        act.setEmulateAlarmProblemForTest(true)
        profileRepo.setLatestVersion(
            LatestVersion(
                1042,
                "11.000042",
                "New features: feature 1, feature 2, ... featureN",
                "https://play.google.com/store/apps/details?id=com.torlaria.gymup"
            )
        )
        // The suggestion id is drawn at random from 1..1000, and the second button and params are
        // left null.
        profileRepo.setSuggestion(
            Suggestion(
                id = (1..1000).random(),
                title = "Join the VK group",
                msg = "Support, giveaways, motivation, user programs and much more",
                btnText = "Join the group",
                link = "https://community.example/group",
                btn2Text = null,
                link2 = null,
                params = null
            )
        )
        act.toast("Done! Resume to this activity")
    }

    private fun testSomething(act: MainActivity) {
        // recreate() is called before the toast, which is still posted through the same activity
        // reference.
        act.recreate()
        act.toast("Test!")
    }

    private fun copyUserAndNotify(act: MainActivity, repeat: Int) {
        // The coroutine starts on the activity's scope; the copy switches to IO itself, so the
        // "Done" toast appears only after every user has been cloned.
        act.lifecycleScope.launch {
            copyDefaultUserWorkoutsForTest(repeat)
            act.toast("Done")
        }
    }

    private suspend fun copyDefaultUserWorkoutsForTest(newUsersAmount: Int) {
        // Repositories are resolved from Koin here rather than injected, so they are only looked
        // up when cloning is actually requested.
        val userRepo: UserRepo = KoinJavaComponent.get(UserRepo::class.java)
        val programRepo: ProgramRepo = KoinJavaComponent.get(ProgramRepo::class.java)
        val workoutRepo: WorkoutRepo = KoinJavaComponent.get(WorkoutRepo::class.java)
        withContext(Dispatchers.IO) {
            // Clears the current user before any source data is read, so every program and workout
            // read below is read with no current user set.
            userRepo.setCurrentUser(CurrentUser(null)) // remove current user
            // New names continue from the user count. With 3 users and newUsersAmount 5, the range
            // is 4 until 9, giving User4 to User8 with comments Comment4 to Comment8. The returned
            // user's id is what links the copied data, not this counter.
            val newUsersStartIndex = userRepo.getUsers().size + 1
            (newUsersStartIndex until newUsersStartIndex + newUsersAmount).forEach { userId ->
                // copy user programs and its days and exercises
                val newUser = userRepo.addUser("User" + userId, "Comment" + userId)
                // Programs are re-read for each new user, inside the loop.
                val srcProgs = programRepo.getUserPrograms()
                srcProgs.forEach { srcProg ->
                    val newProg = srcProg.copy(userId = newUser.id, name = "Program of ${newUser.name}")
                    programRepo.addProgram(newProg)

                    // copy days
                    val srcDays: List<Day> = programRepo.getDays(srcProg.id)
                    srcDays.forEach { srcDay ->
                        val newDay = srcDay.copy(name = "Day of ${newUser.name}")
                        programRepo.addDayToProgram(newProg.id, newDay)

                        // copy exercises
                        val srcExercises: List<Exercise> = programRepo.getRootExercises(srcDay.id)
                        srcExercises.forEach { srcExercise ->
                            programRepo.addExerciseToDay(newDay, srcExercise)
                        }
                    }
                }

                // copy user workouts and its wExercise and sets
                workoutRepo.getWorkouts().forEach { srcWorkout ->
                    val newWorkout = srcWorkout.copy(userId = newUser.id, name = "Workout of ${newUser.name}")
                    workoutRepo.addWorkout(newWorkout)
                    workoutRepo.getWorkoutRootExercises(srcWorkout.id).forEach { srcWe ->
                        val newWe = srcWe.copy(name = "Exercise of ${newUser.name}")
                        workoutRepo.addWExerciseToWorkout(newWorkout.id, newWe)

                        // Sets are read by the source exercise's id, but added under the renamed
                        // copy newWe.
                        workoutRepo.getSets(srcWe.id).forEach { srcSet ->
                            val newSet = srcSet.copy(name = "Set of ${newUser.name}")
                            workoutRepo.addSet(newWe, newSet)
                        }
                    }
                }
            }
            // Logged once, after every requested user has been cloned.
            Timber.i("finished default user data cloning")
        }
    }
}
