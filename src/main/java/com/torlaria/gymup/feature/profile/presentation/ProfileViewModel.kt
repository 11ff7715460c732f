/*
 * Backs a profile screen by exposing Google account, Drive and Fit scope, user name, notification,
 * exact-alarm and trainer-mode state as flows, and asks the screen to act by emitting Command
 * values on a shared flow. When Drive or Fit access is requested with nobody signed in, a pending
 * action is stored and a plain sign-in intent is emitted; onGoogleResult later runs that action
 * and may check a license by the account email. Permission requests suspend on one stored
 * continuation that the screen's result callbacks resume, so each request must be answered through
 * one of those callbacks before the waiting coroutine continues.
 */
package com.torlaria.gymup.feature.profile.presentation

import android.content.Intent
import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.notification.permission.NotificationPermissionManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.profile.domain.entity.SignInOptions
import com.torlaria.gymup.feature.purchase.domain.BackendBillingProvider
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.coroutines.suspendCoroutine

class ProfileViewModel(
    private val profileManager: ProfileManager,
    private val backendBillingProvider: BackendBillingProvider,
    private val alarmService: AlarmService,
    private val notificationPermissionManager: NotificationPermissionManager,
    private val prefProvider: PrefProvider,
    private val currentUserManager: CurrentUserManager,
    private val configProvider: ConfigProvider
) : BaseViewModel() {

    /**
     * Set only when a Drive or Fit request needs a sign-in first; read and cleared in
     * onGoogleResult once an account is present.
     */
    private var autoActionAfterSignIn: ActionAfterSignIn? = null
    /**
     * Holds the continuation of the permission wait in progress; awaitPermissionResult sets it and
     * resumePermissionWait clears it, and a new request replaces any earlier one.
     */
    private var waitPermissionResultContinuation: Continuation<Boolean>? = null

    // --- Google account

    val googleAccountFlow: StateFlow<GoogleSignInAccount?> = profileManager.googleAccountFlow

    /**
     * Returns the Job so a caller can wait for the logout to finish.
     */
    fun onLogoutClicked(): Job =
        viewModelScope.launch {
            profileManager.logout()
        }

    // --- Drive permissions

    val drivePermissionFlow: StateFlow<Boolean> = profileManager.drivePermissionFlow

    fun onAllowDriveClicked() {
        viewModelScope.launch {
            // Reads the account at click time: null means nobody is signed in, so sign-in comes
            // first and the Drive scope is requested after the result arrives.
            when (googleAccountFlow.value) {
                // requires sign in
                null -> {
                    autoActionAfterSignIn = ActionAfterSignIn.REQUEST_GOOGLE_DRIVE_PERMISSION
                    val intent = profileManager.getSignInIntent()
                    _commandFlow.emit(Command.LaunchGoogleSignIn(intent))
                }
                // request permission
                else -> requestDrivePermission()
            }
        }
    }

    // --- Fit permissions

    val fitPermissionFlow: StateFlow<Boolean> = profileManager.fitPermissionFlow

    /**
     * Same flow as onAllowDriveClicked, but the pending action and the follow-up request are for
     * the Fit scope.
     */
    fun onAllowFitClicked() {
        viewModelScope.launch {
            when (googleAccountFlow.value) {
                // requires sign in
                null -> {
                    autoActionAfterSignIn = ActionAfterSignIn.REQUEST_GOOGLE_FIT_PERMISSION
                    val intent = profileManager.getSignInIntent()
                    _commandFlow.emit(Command.LaunchGoogleSignIn(intent))
                }
                // request permission
                else -> requestFitPermission()
            }
        }
    }

    /**
     * Builds a sign-in intent that also asks for the Drive scope and hands it to the screen to
     * launch.
     */
    private suspend fun requestDrivePermission() {
        val intent =
            profileManager.getSignInIntent(SignInOptions(toDrive = true))
        _commandFlow.emit(Command.LaunchDriveSignIn(intent))
    }

    private suspend fun requestFitPermission() {
        val intent =
            profileManager.getSignInIntent(SignInOptions(toFit = true))
        _commandFlow.emit(Command.LaunchFitSignIn(intent))
    }

    // --- user name

    val userNameFlow: StateFlow<String?> = profileManager.userNameFlow

    /**
     * Handles the result of a plain sign-in: the name is filled from the account's given name only
     * when it is null or empty, then any pending Drive or Fit request is started and a license
     * check may run.
     */
    fun onGoogleResult() {
        profileManager.registerAccountChange()

        // set user name if it not set yet
        if (userNameFlow.value.isNullOrEmpty()) {
            profileManager.updateUserName(profileManager.googleAccountFlow.value?.givenName)
        }

        // request permissions if needed and
        // sync payment from google account
        profileManager.googleAccountFlow.value?.let { account ->
            autoActionAfterSignIn?.let { actionAfterSignIn ->
                when (actionAfterSignIn) {
                    ActionAfterSignIn.REQUEST_GOOGLE_DRIVE_PERMISSION ->
                        viewModelScope.launch { requestDrivePermission() }
                    ActionAfterSignIn.REQUEST_GOOGLE_FIT_PERMISSION ->
                        viewModelScope.launch { requestFitPermission() }
                }
            }
            // Cleared only inside the account block, so if the sign-in gave no account the pending
            // action stays for the next result.
            autoActionAfterSignIn = null

            // Runs only when config enables it and the account has an email; the check runs in its
            // own coroutine and does not delay this method.
            if (configProvider.config.checkLicenseOnSignIn) {
                // check for a license bound to the account email
                account.email?.let { email ->
                    viewModelScope.launch {
                        backendBillingProvider.checkProByEmail(email)
                    }
                }
            }
        }
    }

    fun onDriveResult() {
        profileManager.registerAccountChange()
    }

    fun onFitResult() {
        profileManager.registerAccountChange()
    }

    fun onUserNameEntered(userName: String?) {
        profileManager.updateUserName(userName)
    }

    // --- post notifications

    val postNotificationsPermissionFlow: StateFlow<Boolean> =
        notificationPermissionManager.listenPostNotificationPermission()
    /**
     * Read from prefs once at construction; onDisablePostNotificationsClicked saves the pref
     * without writing to this flow.
     */
    val disablePostNotificationsRequestFlow =
        MutableStateFlow(prefProvider.getBoolean("disablePostNotificationsRequest", false))

    fun onAllowPostNotificationsClicked() {
        viewModelScope.launch { requestPostNotificationsPermission() }
    }

    /**
     * Tries the system prompt first; a grant returns true at once. A denial that came back within
     * 1000 ms, say after 300 ms, opens the notification section of app settings and waits again,
     * while one that took 1500 ms returns false with no settings screen.
     */
    private suspend fun requestPostNotificationsPermission(): Boolean {
        val startTime = System.currentTimeMillis()
        val isGranted =
            awaitPermissionResult {
                command(Command.RequestPostNotificationPermission)
            }
        if (isGranted) {
            return true
        } else {
            // if the result took longer than a second -> don't open app settings
            if (startTime.diffToNow() > 1000) return false

            // ask again through the app settings
            return awaitPermissionResult {
                command(Command.OpenNotificationSectionInAppSettings)
            }
        }
    }

    /**
     * The continuation is stored before launchRequest runs, so a result callback that fires after
     * the command is emitted finds it; launchRequest here calls command, which emits from a
     * separate coroutine.
     */
    private suspend fun awaitPermissionResult(launchRequest: () -> Unit): Boolean {
        return suspendCoroutine { continuation ->
            waitPermissionResultContinuation = continuation
            launchRequest()
        }
    }

    /** The wait is cleared before it is resumed, so a second result finds none to resume. */
    private fun resumePermissionWait(result: Boolean) {
        waitPermissionResultContinuation?.also { waitPermissionResultContinuation = null }?.resume(result)
    }

    fun onRequestPostNotificationPermissionResult(granted: Boolean) {
        notificationPermissionManager.areNotificationsEnabled()
        resumePermissionWait(granted)
    }

    /**
     * Takes no result value, so it resumes the wait with whether notifications are enabled on
     * return from settings.
     */
    fun onRequestPostNotificationPermissionThroughAppSettingsResult() {
        if (notificationPermissionManager.areNotificationsEnabled()) {
            resumePermissionWait(true)
        } else {
            resumePermissionWait(false)
        }
    }

    // --- alarm

    val alarmPermissionFlow: StateFlow<Boolean> =
        alarmService.listenAlarmPermission()
    /**
     * Read from prefs once at construction; onDisableAlarmClicked saves the pref without writing
     * to this flow.
     */
    val disableAlarmRequestFlow =
        MutableStateFlow(prefProvider.getBoolean("disableAlarmRequest", false))

    fun onAllowAlarmClicked() {
        viewModelScope.launch { requestAlarmPermission() }
    }

    /**
     * There is no direct prompt here, so only the alarm permission screen is opened, and the wait
     * resumes through onRequestAlarmPermissionThroughAppSettingsResult.
     */
    private suspend fun requestAlarmPermission(): Boolean {
        return awaitPermissionResult {
            command(Command.OpenAlarmPermissionScreen)
        }
    }

    fun onRequestAlarmPermissionThroughAppSettingsResult() {
        // Resumes with whether exact alarms are possible after the user returns from the
        // permission screen.
        if (alarmService.isExactAlarmPossible()) {
            resumePermissionWait(true)
        } else {
            resumePermissionWait(false)
        }
    }

    // ---

    fun onDisablePostNotificationsClicked(checked: Boolean) {
        prefProvider.saveBoolean("disablePostNotificationsRequest", checked)
    }

    fun onDisableAlarmClicked(checked: Boolean) {
        prefProvider.saveBoolean("disableAlarmRequest", checked)
    }

    // --- trainer mode

    private val _trainerModeEnabledFlow = MutableStateFlow(
        prefProvider.getBoolean("trainerModeEnabled", false)
    )
    val trainerModeEnabledFlow: StateFlow<Boolean> = _trainerModeEnabledFlow.asStateFlow()

    /**
     * Saves the pref, updates the flow and resets the current user in that order; only turning the
     * mode on also emits the suggestion to open the user list.
     */
    fun onTrainerModeClicked(enabled: Boolean) {
        prefProvider.saveBoolean("trainerModeEnabled", enabled)
        _trainerModeEnabledFlow.value = enabled
        currentUserManager.resetCurrentUser()
        if (enabled) {
            command(Command.SuggestNavigateToUsers)
        }
    }

    // --- command

    private val _commandFlow = MutableSharedFlow<Command>()
    /**
     * With no replay or buffer, emit suspends until every active collector has taken the command,
     * and a command emitted while nothing collects is dropped.
     */
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    /**
     * Lets non-suspending code emit a command by launching the emit in viewModelScope and
     * returning its Job.
     */
    private fun command(command: Command): Job =
        viewModelScope.launch { _commandFlow.emit(command) }


    /**
     * The intent-carrying commands hold an intent for the screen to launch; the object commands
     * ask it to open a prompt or screen or to navigate.
     */
    sealed class Command {
        class LaunchGoogleSignIn(val intent: Intent) : Command()
        class LaunchDriveSignIn(val intent: Intent) : Command()
        class LaunchFitSignIn(val intent: Intent) : Command()

        data object RequestPostNotificationPermission : Command()
        data object OpenNotificationSectionInAppSettings : Command()

        data object OpenAlarmPermissionScreen : Command()

        data class ShowToast(@StringRes val msgResId: Int) : Command()
        data object SuggestNavigateToUsers : Command()
    }

    private enum class ActionAfterSignIn {
        REQUEST_GOOGLE_DRIVE_PERMISSION, REQUEST_GOOGLE_FIT_PERMISSION
    }
}
