/*
 * Hosts the app's main navigation: it builds the layout, binds a NavController to the bottom
 * navigation bar and the action bar, and serves as the UiHelper through which dialogs, snackbars,
 * action modes and the purchase screen are shown. manageActivityByFragment records the given
 * fragment as currentFragment and reconfigures the FAB, the main action button, bottom bar
 * visibility and the current-user indicator from whichever controller interfaces that fragment
 * implements. Flows collected in lifecycleScope refresh the timers section and check alarms on
 * each active-workout tick, and react to current-user changes. Auto-action snackbars share one
 * main-looper Handler, the snackbar reference and its show time, so cancelAutoForward can stop
 * them. The companion builds launch intents carrying a command and an entity id, which the
 * navigate helper reads on first creation and on every new intent.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.view.ActionMode
import androidx.appcompat.app.AlertDialog
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.Environment
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.ui.base.BaseActivity
import com.torlaria.gymup.appcore.ui.base.CommentListener
import com.torlaria.gymup.appcore.ui.base.UiHelper
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.SectionsChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.dialog.Enter1ValueBottomFragment
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.appcore.utils.handleBackPressedIfNoPredictiveBack
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.appcore.utils.preventInsetsAutoAdding
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.ActivityMainBinding
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.main.presentation.activity.widget.CurrentUserView
import com.torlaria.gymup.feature.main.presentation.activity.widget.TimersView
import com.torlaria.gymup.feature.main.presentation.home.calendar.MyCaldroidGridAdapter
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.purchase.domain.AppStatus
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.purchase.domain.GetPurchaseFlowUseCase
import com.torlaria.gymup.feature.purchase.domain.GooglePlayBillingProvider
import com.torlaria.gymup.feature.purchase.domain.PurchaseFlow
import com.torlaria.gymup.feature.purchase.presentation.PurchaseActivity
import com.torlaria.gymup.feature.timer.rest.TimerActivity
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.WorkoutReminderManager
import com.torlaria.gymup.feature.training.domain.usecase.CheckAllAlarmsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import com.torlaria.gymup.feature.user.domain.GetTrainerModeUseCase
import com.torlaria.gymup.feature.user.domain.isDisabled
import com.torlaria.gymup.feature.user.domain.isPaid
import com.google.android.gms.tasks.Task
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class MainActivity: BaseActivity(), UiHelper {
    /**
     * Every auto-action countdown step is posted here, and cancelAutoForward clears the whole
     * queue with removeCallbacksAndMessages(null), so anything else posted to this handler is
     * dropped at the same time.
     */
    internal val autoForwardHandler = Handler(Looper.getMainLooper())
    /**
     * Snackbar of the running auto-action countdown; cancelAutoForward nulls it only when it
     * dismisses a snackbar that is still shown.
     */
    private var autoForwardSnackbar: Snackbar? = null
    /**
     * Wall-clock millis when the last auto-action snackbar was shown; cancelAutoForward compares
     * it with cancelIfOlderMs and treats null as 0.
     */
    private var autoForwardSnackbarTime: Long? = null
    /**
     * Last fragment passed to manageActivityByFragment; FAB clicks, main action clicks, the user
     * indicator and user-change handling all dispatch through it.
     */
    private var currentFragment: Fragment? = null
    /**
     * Time of the back press that showed the exit hint; a second press within 2000 ms of it is let
     * through to normal back handling.
     */
    private var lastClickedBackTime: Long? = null
    /**
     * Kept so onPause can cancel the exit hint when the activity leaves the foreground.
     */
    private var toastOnQuit: Toast? = null
    lateinit var binding: ActivityMainBinding
    /**
     * Collection of the current fragment's main action button state; cancelled on every fragment
     * change so a previous fragment cannot keep updating the button.
     */
    private var mainActionButtonJob: Job? = null
    /**
     * Assigned in configNavController during onCreate; reading it earlier throws because it is
     * lateinit.
     */
    lateinit var navController: NavController

    /**
     * Dependencies are resolved by Koin lazily, on first access of each property.
     */
    private val googlePlayBillingProvider: GooglePlayBillingProvider by inject()
    private val tooltipManager: TooltipManager by inject()
    private val appStatusProvider: AppStatusProvider by inject()
    private val workoutReminderManager: WorkoutReminderManager by inject()
    internal val activeWorkoutManager: ActiveWorkoutManager by inject()
    private val alarmService: AlarmService by inject()
    private val currentUserManager: CurrentUserManager by inject()
    private val checkAllAlarmsUseCase: CheckAllAlarmsUseCase by inject()
    private val mainActivityDebugHelper: MainActivityDebugHelper by inject()
    private val mainActivitySuggestHelper: MainActivitySuggestHelper by inject()
    private val mainActivityNavigateHelper: MainActivityNavigateHelper by inject()
    private val updateAllUseCase: UpdateAllUseCase by inject()
    private val getPurchaseFlowUseCase: GetPurchaseFlowUseCase by inject()
    private val getTrainerModeUseCase: GetTrainerModeUseCase by inject()
    private val profileManager: ProfileManager by inject()

    var emulateAlarmProblemForTest = false
    var shutUpAboutSkippedBackups = false
    var emulateNewFeaturesDialogShowing = false
    /**
     * Holds the most recent AlertDialog built by the hint, result and cancel-change dialogs below.
     */
    var currentDialog: AlertDialog? = null
    /**
     * Non-null while a support action mode is running; startActionMode checks it so a second mode
     * is not started on top.
     */
    override var actionMode: ActionMode? = null

    /**
     * Entries are joined with a blank line between them, e.g. ["a", "b"] becomes "a\n\nb".
     */
    override val appReleaseNotes: String get() {
        return resources.getStringArray(R.array.releaseNotes).joinToString("\n\n")
    }

    /**
     * Used as the anchor view for every snackbar this activity shows.
     */
    override val rootView get() = binding.clRoot

    /**
     * The setter pushes each value to the action bar; when there is no action bar yet, only the
     * field is stored.
     */
    override var toolbarTitle: String? = null
        set(value) {
            field = value
            supportActionBar?.title = field
        }

    override var toolbarSubTitle: String? = null
        set(value) {
            field = value
            supportActionBar?.subtitle = field
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Themes are applied before super.onCreate so the window and inflated views pick them up;
        // the splash theme is set first so installSplashScreen starts from it, then the regular
        // theme replaces it.
        themeManager.setSplashScreenTheme(this)
        installSplashScreen()
        themeManager.setRegularTheme(this)

        super.onCreate(savedInstanceState)

        themeManager.enableEdgeToEdgeByTheme(this)
        themeManager.setNightModeByTheme()
        // The binding must exist before any view below is touched, since it is lateinit.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        addInsetsToContentView()

        setSupportActionBar(binding.toolbar)
        // Both buttons start hidden; they appear only when manageActivityByFragment receives a
        // fragment that asks for them.
        binding.fab.setOnSafeClickListener { onFabClicked() }
        binding.fab.hide()
        binding.btMainAction.setOnSafeClickListener {
            (currentFragment as? MainActionButtonController)?.onMainActionButtonClicked()
        }
        binding.btMainAction.visibility = View.GONE

        // The click handlers read navController only when invoked, so they can be set before
        // configNavController runs.
        setCurrentUserListeners()
        setTimersViewListeners()
        binding.tivTimers.updateTimersSection()
        configNavController()
        binding.bnvNavigation.preventInsetsAutoAdding()
        binding.bnvNavigation.setOnItemSelectedListener {  menuItem ->
            // NavigationUI.onNavDestinationSelected expects
            // that a navigation menu item ID must match a destination under [com.torlaria.gymup.R.id.nav_graph_main],
            // and then it will handle the selection itself.
            // If the item is not found, it throws.
            runCatching {
                NavigationUI.onNavDestinationSelected(menuItem, navController)
            }
            return@setOnItemSelectedListener true
        }
        // Reselecting the current tab pops the back stack to that tab's destination without
        // removing it, dropping any screens opened on top of it.
        binding.bnvNavigation.setOnItemReselectedListener { item ->
            navController.popBackStack(item.itemId, false)
        }

        updateAllUseCase.executeAsync("launch main activity")
        workoutReminderManager.updateWorkoutReminderAsync()

        // Only on a fresh start is the launch command handled; after recreation the restored back
        // stack is kept instead of navigating again.
        if (savedInstanceState == null) {
            mainActivityNavigateHelper.checkAutoForward(intent, binding, navController)
        }

        // On each tick the timers row is refreshed and alarms may be rechecked: a left time of -1
        // triggers a check only when exact alarms are possible, a left time of 0 only when they
        // are not; e.g. 0 with exact alarms unavailable runs execute("activity_mainAlarm"), and
        // any other value does nothing.
        activeWorkoutManager.tickFlow.onEach {
            binding.tivTimers.updateTimersSection()
            val leftTimeSec = activeWorkoutManager.getLeftTimeSec()
            if (leftTimeSec == -1) {
                if (alarmService.isExactAlarmPossible()) {
                    checkAllAlarmsUseCase.execute("activity_mainAlarm_workaround")
                }
            } else {
                if (leftTimeSec == 0) {
                    if (!alarmService.isExactAlarmPossible()) {
                        checkAllAlarmsUseCase.execute("activity_mainAlarm")
                    }
                }
            }
        }.launchIn(lifecycleScope)

        // Registered here and removed in onDestroy, so payment callbacks reach only a live
        // activity.
        googlePlayBillingProvider.addListener(billingListener)

        // The first emitted value is skipped, so the reminder update, cache reset and indicator
        // refresh run only for values emitted after it.
        currentUserManager.listenCurrentUser().drop(1).onEach { newCurrentUser ->
            CoroutineScope(Dispatchers.IO).launch {
                workoutReminderManager.updateWorkoutReminderAsync()
            }
            // The calendar grid cache is cleared on every user change.
            MyCaldroidGridAdapter.resetCache()
            updateUserIndicator(newCurrentUser)
            (currentFragment as? MyFragment)?.checkIfSameUserOrGoBack()
        }.launchIn(lifecycleScope)

        // The lambda returns true when it handled the press itself and false to let normal back
        // handling run.
        this.handleBackPressedIfNoPredictiveBack {
            // Main activity can close tooltip by back in many cases
            if (tooltipManager.hideTooltipIfShowing()) return@handleBackPressedIfNoPredictiveBack true

            // Only on the home destination: the first press shows a hint and records its time;
            // e.g. a press 1500 ms later gives a difference of at most 2000, so false is returned
            // and the press goes through.
            if (isGoingToExit() && lastClickedBackTime.diffToNow() > 2000) {
                lastClickedBackTime = System.currentTimeMillis()
                toastOnQuit = toast(R.string.main_pressAgainForExit_msg)
                return@handleBackPressedIfNoPredictiveBack true
            }
            return@handleBackPressedIfNoPredictiveBack false
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent instead of the one the activity
        // was created with.
        setIntent(intent)
        // A reused instance gets each new command here, since onCreate handles only the first
        // launch.
        mainActivityNavigateHelper.checkAutoForward(intent, binding, navController)
    }

    override fun onResume() {
        super.onResume()
        binding.tivTimers.updateTimersSection()
        window.setSoftInputMode(
            android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        try {
            // Suggestion failures are caught and only logged, so onResume always completes.
            mainActivitySuggestHelper.suggestEverything(this)
        } catch (e: Exception) {
            analyticManager.logEvent("debug_1133_01")
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelled so the exit hint does not stay on screen after the activity is paused.
        toastOnQuit?.cancel()
        toastOnQuit = null
    }

    override fun onDestroy() {
        super.onDestroy()
        googlePlayBillingProvider.removeListener(billingListener)
    }

    /**
     * The indicator is hidden first and shown only for a UserChangeController fragment that allows
     * changing the user. A null user shows the "all users" title unless trainer mode is disabled,
     * in which case it stays hidden; a user with a profile shows its name, comment and avatar; a
     * user without one is the trainer, titled with the profile name when known. The license
     * message appears whenever trainer mode is not paid.
     */
    private fun updateUserIndicator(currentUser: CurrentUser?) {
        binding.cuvCurrentUser.visibility = View.GONE
        // Copied to a local val so the smart casts below work on a mutable property.
        val currentFragment = currentFragment
        if (currentFragment is UserChangeController
            && currentFragment.userIntegrationLevel != UserIntegrationLevel.NOT_ALLOW_CHANGE
        ) {
            val trainerModeState = getTrainerModeUseCase.execute()
            var title: String = ""
            var comment: String? = null
            var avatar: Bitmap? = null

            if (currentUser == null) {
                if (trainerModeState.isDisabled) return
                title = getString(R.string.trainer_allUsersNoFilter_msg)
            } else {
                if (currentUser.user != null) {
                    title = currentUser.user.name
                    comment = currentUser.user.comment
                    currentUser.user.userAvatar?.thumbPath?.let { avatarPath ->
                        avatar = MediaHelper.getBitmapByPath(avatarPath)
                    }
                } else { // trainer user
                    val trainerName = profileManager.userNameFlow.value
                    title = if (trainerName != null) {
                        getString(R.string.trainer_trainerWithName_msg, trainerName)
                    } else {
                        getString(R.string.trainer_trainer_msg)
                    }
                }
            }

            val errorMsg = if (trainerModeState.isPaid) {
                null
            } else {
                getString(R.string.msg_needLicense)
            }

            binding.cuvCurrentUser.title = title
            binding.cuvCurrentUser.comment = comment
            binding.cuvCurrentUser.avatar = avatar
            binding.cuvCurrentUser.errorMsg = errorMsg
            // The clear button appears only when a specific user profile is selected.
            binding.cuvCurrentUser.showClearButton = (currentUser?.user != null)
            binding.cuvCurrentUser.visibility = View.VISIBLE
        }
    }

    /**
     * Tapping the indicator opens the users list; closing it sets an empty CurrentUser, which is
     * emitted back through listenCurrentUser and refreshes the indicator.
     */
    private fun setCurrentUserListeners() {
        binding.cuvCurrentUser.setOnSafeClickListener {
            navController.navigate(R.id.usersFragment)
        }
        binding.cuvCurrentUser.actionListener = object : CurrentUserView.ActionListener {
            override fun onCloseClicked() {
                currentUserManager.setCurrentUser(CurrentUser(null))
            }
        }
    }

    /**
     * Each timer tap opens TimerActivity with the matching return type; the last two taps do
     * nothing when there is no finished exercise or active set to show.
     */
    private fun setTimersViewListeners() {
        binding.tivTimers.actionListener = object : TimersView.ActionListener {
            override fun onTimeFromStartWorkoutClicked() {
                val intent = TimerActivity.getStartIntent(
                    this@MainActivity, TimerActivity.ReturnType.ACTIVE_WORKOUT
                )
                startActivity(intent)
                overridePendingTransition(R.anim.slide_up, R.anim.dont_move)
            }

            override fun onTimeFromFinishLastExerciseClicked() {
                if (activeWorkoutManager.lastFinishedExercise == null) return

                val intent = TimerActivity.getStartIntent(
                    this@MainActivity, TimerActivity.ReturnType.LAST_FINISHED_EXERCISE
                )
                startActivity(intent)
                overridePendingTransition(R.anim.slide_up, R.anim.dont_move)
            }

            override fun onTimeFromAddingLastSetClicked() {
                if (activeWorkoutManager.activeSet == null) return

                val intent = TimerActivity.getStartIntent(
                    this@MainActivity, TimerActivity.ReturnType.ACTIVE_EXERCISE
                )
                startActivity(intent)
                overridePendingTransition(R.anim.slide_up, R.anim.dont_move)
            }
        }
    }

    /**
     * Null arguments fall back to the default PRO message and a details action; the action opens
     * the purchase screen with the same from tag, which is logged there.
     */
    override fun showAvailableInProSnackbar(
        from: String,
        msg: String?,
        actionText: String?,
    ) {
        val message = msg ?: getString(R.string.msg_availableInPRO)
        val actionName = actionText ?: getString(R.string.msg_details)
        val snackbar = Snackbar.make(
            binding.clRoot, message, BaseTransientBottomBar.LENGTH_SHORT
        ).setAction(actionName) {
            openPurchaseScreen(from)
        }
        snackbar.show()
    }

    override fun showHintDialog(hint: String?) {
        currentDialog = MaterialAlertDialogBuilder(this)
            .setMessage(hint)
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    override fun showHintDialog(@StringRes res: Int) {
        showHintDialog(getString(res))
    }

    /**
     * Each description becomes one quoted line, with null shown as "..."; e.g. ["Squat", null]
     * gives "Squat" and "..." on two lines. An empty list yields an empty string, turned into a
     * null message so only the title shows. callback runs only on the Delete button.
     */
    override fun showDeleteDialog(descriptions: List<String?>, callback: () -> Unit) {
        val quotedNames = descriptions.joinToString(separator = "\n") {
            if (it != null) "\"$it\"" else "\"...\""
        }

        MaterialAlertDialogBuilder(this).apply {
            setTitle(R.string.msg_deleteConfirmation)
            setMessage(quotedNames.ifEmpty { null })
            setPositiveButton(R.string.action_delete) { dialog, which ->
                callback()
            }
            setNegativeButton(R.string.action_cancel, null)
            show()
        }
    }

    override fun openPurchaseScreen(from: String) {
        // The source tag is logged before the purchase screen starts.
        analyticManager.registerPurchaseOpen(from)
        val intent = PurchaseActivity.getStartIntent(this)
        startActivity(intent)
    }

    override fun showCommonSnackbar(msg: String, btnName: String?, onActionClicked: (() -> Unit)?) {
        val snackbar = Snackbar.make(binding.clRoot, msg, BaseTransientBottomBar.LENGTH_SHORT)
        // The action label defaults to OK, and clicking it with no callback just dismisses the
        // snackbar.
        snackbar.setAction(btnName ?: getString(R.string.action_ok)) { onActionClicked?.invoke() }
        snackbar.show()
    }

    override fun showErrorResultDialog(text: String?) {
        currentDialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.error_error2)
            .setMessage(text ?: getString(R.string.error_operationIsNotDone))
            .setIcon(R.drawable.ic_warning_contrast_24dp)
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    override fun showSuccessResultDialog(text: String?) {
        currentDialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.title_done)
            .setMessage(text ?: getString(R.string.msg_operationIsDone))
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    /**
     * Reconfigures the shared chrome for the given fragment; each step resets what the previous
     * fragment may have set.
     */
    override fun manageActivityByFragment(fragment: Fragment) {
        currentFragment = fragment

        if (fragment is FloatingActionButtonController) {
            val fabImage = fragment.fabImageResource
            // A resource id of 0 or less means no FAB for this fragment.
            if (fabImage > 0) {
                binding.fab.setImageResource(fabImage)
                // Hiding before showing makes the FAB run its show animation again with the new
                // image.
                binding.fab.hide()
                binding.fab.show()
            } else {
                binding.fab.hide()
            }
        } else {
            binding.fab.hide()
        }

        // The old collection is cancelled and the button hidden before a new fragment may claim
        // it.
        mainActionButtonJob?.cancel()
        binding.btMainAction.visibility = View.GONE
        if (fragment is MainActionButtonController) {
            mainActionButtonJob = fragment.mainActionButtonState.onEach { state ->
                binding.btMainAction.text = state?.text
                // A null state gives null text, GONE and a disabled button; a state needs both
                // text and visible to be shown.
                binding.btMainAction.visibility =
                    if (state?.text != null && state.visible) View.VISIBLE
                    else View.GONE
                binding.btMainAction.isEnabled = state?.enabled == true
            }.launchIn(lifecycleScope)
        }

        if (fragment is SectionsChangeController) {
            // Fragments not implementing SectionsChangeController always get the bottom bar.
            binding.bnvNavigation.visibility =
                if (fragment.isSectionsChangeAllowed) View.VISIBLE
                else View.GONE
        } else {
            binding.bnvNavigation.visibility = View.VISIBLE
        }

        binding.tivTimers.hideTimers = false
        // A countdown started less than 500 ms ago survives the fragment change: e.g. one shown at
        // t is kept for a change at t+300 but cancelled, with the cancelled text, at t+800.
        cancelAutoForward(true, 500L)
        finishActionMode()

        // Rerun here because the indicator depends on the fragment just stored, not only on user
        // changes.
        updateUserIndicator(currentUserManager.currentUser)
    }

    private fun onFabClicked() {
        // A missing or detached fragment shows an error toast instead of forwarding the click.
        if (currentFragment == null || currentFragment?.activity == null) {
            toast(R.string.my2_noValidFragment_error)
            return
        }
        (currentFragment as? FloatingActionButtonController)?.onFabClicked()
    }

    override fun hideKeyboard() {
        val keyboard = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        val focus = currentFocus
        // Hiding needs the focused view's window token, so nothing happens when no view has focus.
        if (keyboard != null && focus != null) {
            keyboard.hideSoftInputFromWindow(
                focus.windowToken,
                0
            )
        }
    }

    /**
     * A comment is a multiline one-value dialog opened with no edited text.
     */
    override fun showCommentDialog(savedComment: String?, listener: CommentListener) {
        show1ValueBottomDialog(
            savedValue = savedComment,
            editedValue = null,
            title = getString(R.string.msg_comment),
            hint = getString(R.string.comment_setComment_hint),
            multiline = true,
            listener = listener
        )
    }

    override fun show1ValueBottomDialog(
        savedValue: String?,
        editedValue: String?,
        title: String,
        hint: String?,
        multiline: Boolean,
        listener: CommentListener
    ) {
        val dialog = Enter1ValueBottomFragment.newInstance(savedValue, editedValue).apply {
            setTitle(title)
            setHint(hint)
            setMultiline(multiline)
            // The wrapper receives the caller's listener together with savedValue, this activity,
            // title, hint and multiline.
            setListener(Show1ValueBottomListener(
                listener, savedValue,
                this@MainActivity, title, hint, multiline
            ))
        }
        dialog.show(supportFragmentManager, dialog.tag)
    }

    internal fun showCancel1ValueBottomDialog(
        savedComment: String?, inputtedComment: String?, dialogTitle: String, hint: String?,
        completeAllowed: Boolean, commentListener: CommentListener
    ) {
        // Cannot be dismissed outside its buttons: Yes only closes it, while No reopens the bottom
        // dialog with the saved value and the text entered so far.
        currentDialog = MaterialAlertDialogBuilder(this)
            .setCancelable(false)
            .setTitle(R.string.main_cancelChanging_title)
            .setPositiveButton(R.string.action_yes, null)
            .setNegativeButton(R.string.action_no) { _, _ ->
                show1ValueBottomDialog(
                    savedComment, inputtedComment, dialogTitle, hint, completeAllowed, commentListener
                )
            }
            .show()
    }

    /**
     * Shows a snackbar with an action button that allows the user to cancel an auto forward action.
     * The snackbar displays a countdown timer and updates its message until the auto forward action is cancelled or completed.
     * If the user clicks the action button, the pending auto forward operations are canceled, and the snackbar is dismissed.
     * @param mainMsg The main message to display in the snackbar.
     * @param delayInSec The delay in seconds before the auto forward action is executed.
     * @param runnable The runnable containing the action to be executed upon completion of the countdown.
     */
    override fun showAutoActionSnackbar(mainMsg: String, delayInSec: Int, runnable: Runnable) {
        // Any earlier countdown is cancelled without an age check, so at most one runs at a time.
        cancelAutoForward(true, null)

        // e.g. delayInSec 5 at time t gives a deadline of t+5000.
        val deadline = System.currentTimeMillis() + delayInSec * 1000
        val snackbar = Snackbar.make(
            binding.clRoot, getResultSnackbarMsg(mainMsg, deadline), Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.action_cancel) {
            cancelAutoForward(true, null)
        }
        snackbar.view.preventInsetsAutoAdding()
        snackbar.show()

        // The first countdown step runs after one second; the runnable gets everything needed to
        // refresh the message and run the action at the deadline.
        autoForwardHandler.postDelayed(
            AutoActionSnackbarRunnable(snackbar, this, mainMsg, deadline, runnable), 1000)
        autoForwardSnackbar = snackbar
        // Recorded for the cancelIfOlderMs check in cancelAutoForward.
        autoForwardSnackbarTime = System.currentTimeMillis()
    }

    internal fun getResultSnackbarMsg(mainMsg: String, deadline: Long): String {
        // Remaining time is rounded to whole seconds: 4400 ms gives 4, 4600 ms gives 5, and -300
        // ms after the deadline gives 0.
        val secondsLeft = ((deadline - System.currentTimeMillis()) / 1000f).roundToInt()
        return getString(R.string.main_autoForwardSnackbar_msg, mainMsg, secondsLeft)
    }

    /**
     * Cancel pending auto forward operations. If a snackbar is displayed, it is dismissed.
     *
     * @param cancelledByUser If true, "Action cancelled" message is displayed before dismissing the snackbar.
     * @param cancelIfOlderMs If not null, don't cancel auto forward if the snackbar
     * was shown less than the specified duration in milliseconds ago.
     */
    override fun cancelAutoForward(cancelledByUser: Boolean, cancelIfOlderMs: Long?) {
        // e.g. a snackbar shown at t with cancelIfOlderMs 500 is kept for a call at t+300; with no
        // snackbar time recorded the base is 0, so the call always proceeds.
        if (cancelIfOlderMs != null
            && System.currentTimeMillis() < (autoForwardSnackbarTime ?: 0) + cancelIfOlderMs) return

        autoForwardHandler.removeCallbacksAndMessages(null)
        autoForwardSnackbar?.let { snackbar ->
            if (snackbar.isShown) {
                if (cancelledByUser) snackbar.setText(R.string.msg_cancelled)
                snackbar.dismiss()
                autoForwardSnackbar = null
            }
        }
    }

    override fun finishActionMode() {
        actionMode?.finish()
        // Cleared even when finish was skipped because no mode was active, keeping
        // startActionMode's null check valid.
        actionMode = null
    }

    override fun startActionMode(callback: ActionMode.Callback) {
        if (actionMode == null) {
            // startSupportActionMode may return null, in which case a later call will try again.
            actionMode = startSupportActionMode(callback)
        }
    }

    /**
     * The first bottom navigation item counts as home; this relies on menu item ids matching
     * destination ids, as the selection listener above also requires.
     */
    private fun isGoingToExit(): Boolean {
        val menu = binding.bnvNavigation.menu
        val homeBottomNavItem = menu.getItem(0)
        val homeBottomNavItemId = homeBottomNavItem.itemId

        val currentDestination = navController.currentDestination
        return currentDestination != null && currentDestination.id == homeBottomNavItemId
    }

    override fun onSupportNavigateUp(): Boolean {
        // Falls back to the default up handling when the nav graph has nothing to go up to.
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(com.torlaria.gymup.R.menu.activity_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The debug item is visible only in debug mode; the checked items mirror the debug status
        // override when one is set, otherwise the real app status.
        menu.findItem(R.id.menu_debug).isVisible = Environment.debugMode
        val currentAppStatus = appStatusProvider.getAppStatusForDebug() ?: appStatusProvider.getAppStatus()
        // Both when expressions are exhaustive over their enums, so adding an enum value fails
        // compilation until it gets a menu item here.
        val paidTypeItemId = when (currentAppStatus) {
            AppStatus.Free -> R.id.menu_paidType_free
            AppStatus.ProByPackage -> R.id.menu_paidType_proByPackage
            AppStatus.ProByGooglePlay -> R.id.menu_paidType_proByGooglePlay
            AppStatus.ProByBackend -> R.id.menu_paidType_proByBackend
            AppStatus.ProByAltApp -> R.id.menu_paidType_proByAltApp
        }
        menu.findItem(paidTypeItemId).isChecked = true
        val purchaseFlowItemId = when (getPurchaseFlowUseCase.execute()) {
            PurchaseFlow.GOOGLE_PLAY_BILLING -> R.id.menu_purchaseFlow_googlePlay
            PurchaseFlow.GOOGLE_PLAY_BILLING_WITH_WEB_BILLING_SUGGESTION -> {
                R.id.menu_purchaseFlow_googlePlayWithWebBillingSuggestion
            }
            PurchaseFlow.WEB_BILLING -> R.id.menu_purchaseFlow_webBilling
            PurchaseFlow.INSTALL_COMPANION_APP -> R.id.menu_purchaseFlow_installCompanionApp
            PurchaseFlow.NO_PAYMENT_WITH_DETAILS -> R.id.menu_purchaseFlow_noPaymentWithDetails
        }
        menu.findItem(purchaseFlowItemId).isChecked = true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The debug helper returns null for items it does not handle, which then go to the default
        // handling.
        return mainActivityDebugHelper.handleOptionsMenuItemClick(this, menuItem) ?: super.onOptionsItemSelected(menuItem)
    }

    private fun configNavController() {
        // The cast throws if the container does not hold a NavHostFragment.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        this.navController = navHostFragment.navController

        // The graph is inflated and set here, then the bottom bar and the action bar are bound to
        // the same controller.
        val graph = navController.navInflater.inflate(R.navigation.nav_graph_main)
        navController.graph = graph
        NavigationUI.setupWithNavController(binding.bnvNavigation, navController)
        NavigationUI.setupActionBarWithNavController(this, navController)
    }

    /**
     * Each callback returns early while the activity is finishing, so no payment dialog is built
     * for a closing screen.
     */
    private val billingListener: GooglePlayBillingProvider.PurchaseListener = object :
        GooglePlayBillingProvider.PurchaseListener {
        override fun onPurchaseAcknowledged() {
            if (isFinishing) return

            showSuccessPaymentDialog()
        }

        override fun onPurchasePending() {
            if (isFinishing) return

            showPendingTransactionDialog()
        }
    }

    /**
     * Requests Google's in-app review form and logs the outcome.
     */
    override fun tryToShowInAppReviewDialog(place: String) {
        // The review request runs first; only on success is the review flow launched, and each
        // outcome is logged with the place tag.
        val reviewManager: ReviewManager = ReviewManagerFactory.create(this)
        val requestReviewFlow = reviewManager.requestReviewFlow()
        requestReviewFlow.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                analyticManager.logEvent("rate_inAppReview_requestSuccess", place)
                val startTime = System.currentTimeMillis()

                // A successful request with a null result stops here after the success log.
                val reviewInfo: ReviewInfo = request.result ?: return@addOnCompleteListener
                val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { task: Task<Void?>? ->
                    if (task!!.isSuccessful) {
                        analyticManager.logEvent("rate_inAppReview_flowSuccess", place)

                        // Whether a review was left is unknown, so log how long the flow was visible.
                        val duration = System.currentTimeMillis() - startTime
                        // Thresholds are cumulative: e.g. a 4200 ms flow logs dialogShown and
                        // rated_3s only.
                        if (duration > 1000) analyticManager.logEvent("rate_inAppReview_dialogShown", place)
                        if (duration > 3000) analyticManager.logEvent("rate_inAppReview_rated_3s", place)
                        if (duration > 5000) analyticManager.logEvent("rate_inAppReview_rated_5s", place)
                        if (duration > 10000) analyticManager.logEvent("rate_inAppReview_rated_10s", place)
                        if (duration > 30000) analyticManager.logEvent("rate_inAppReview_rated_30s", place)
                        if (duration > 60000) analyticManager.logEvent("rate_inAppReview_rated_60s", place)
                    } else {
                        analyticManager.logEvent("rate_inAppReview_flowNotSuccess", place)
                    }
                }
            } else {
                analyticManager.logEvent("rate_inAppReview_requestNotSuccess", place)
            }
        }
    }

    override val currentUserId get() = currentUserManager.currUserId

    /**
     * The binding's root view is a LinearLayout.
     */
    fun getRootLayout(): LinearLayout = binding.root

    companion object {

        /**
         * Keys under which getStartIntent stores its command and entity id.
         */
        const val EXTRA_COMMAND = "command"
        const val EXTRA_ENTITY_ID = "entityId"

        /**
         * Values for EXTRA_COMMAND.
         */
        const val COMMAND_OPEN_TH_EXERCISES = "openThExercises"
        const val COMMAND_OPEN_WORKOUT_WITH_ID = "openWorkoutWithId"
        const val COMMAND_OPEN_SUPERSET_WITH_ID = "openSupersetWithId"
        const val COMMAND_OPEN_WEXERCISE_WITH_ID = "openWExerciseWithId"
        const val COMMAND_OPEN_CALCS = "openCalcs"
        const val COMMAND_CREATE_WORKOUT = "createWorkout"
        const val COMMAND_OPEN_TIMER_SETTINGS = "openTimerSettings"
        const val COMMAND_CREATE_BPARAM = "createBParam"

        fun getStartIntent(context: Context, command: String? = null, entityId: Long? = null): Intent {
            val intent = Intent(context, MainActivity::class.java)
            // NEW_TASK with CLEAR_TOP brings an existing instance forward, clearing activities
            // above it in its task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Null command and entityId are still stored as null extras; because entityId is
            // nullable, it goes through the Serializable overload of putExtra rather than the long
            // one.
            intent.putExtra(EXTRA_COMMAND, command)
            intent.putExtra(EXTRA_ENTITY_ID, entityId)
            return intent
        }

        /**
         * Creates a start intent for recreating the activity.
         * Ensures a fresh start by adding flags for new task creation and clearing the old activity stack.
         * Prevents back navigation to the previous version of the activity.
         */
        fun getStartIntentForRecreate(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return intent
        }
    }
}
