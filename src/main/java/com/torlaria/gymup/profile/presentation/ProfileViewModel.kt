/*
 * Backs a profile screen by exposing flows for the Google account, Drive and Fit permissions,
 * notification and alarm permissions, the user name and trainer mode, and by turning clicks into
 * one-shot Commands on a shared flow that the screen collects and carries out. Permission requests
 * suspend on one stored continuation, so the screen must perform the emitted command and then call
 * the matching result method, which clears and resumes it. Sign-in results call
 * registerAccountChange, and a Google result may also fill an empty user name and check for a
 * license by email. The toggles persist their state through PrefRepo keys.
 */
package com.torlaria.gymup.profile.presentation

import android.content.Intent
import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.common.utils.diffToNow
import com.torlaria.gymup.notification_permission.domain.AreNotificationsEnabledUseCase
import com.torlaria.gymup.notification_permission.domain.ListenPostNotificationsPermissionUseCase
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.profile.domain.entity.SignInOptions
import com.torlaria.gymup.purchase.domain.BackendBillingRepo
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.user.domain.UserRepo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val profileRepo: ProfileRepo,
    private val backendBillingRepo: BackendBillingRepo,
    private val alarmRepo: AlarmRepo,
    private val areNotificationsEnabledUseCase: AreNotificationsEnabledUseCase,
    listenPostNotificationsPermissionUseCase: ListenPostNotificationsPermissionUseCase,
    private val prefRepo: PrefRepo,
    private val userRepo: UserRepo,
) : BaseViewModel() {
    /**
     * Shared by the notification and alarm requests; it is set when a request suspends and nulled
     * before resuming, so each continuation is resumed at most once, since resuming twice throws.
     */
    private var waitPermissionResultContinuation: Continuation<Boolean>? = null

    val googleAccountFlow = profileRepo.getGoogleAccountFlow()
    val drivePermissionFlow = profileRepo.getDrivePermissionFlow()
    val fitPermissionFlow = profileRepo.getFitPermissionFlow()
    val postNotificationsPermissionFlow = listenPostNotificationsPermissionUseCase.execute()
    /**
     * Starts from the saved preference, which is read once when the view model is created.
     */
    val disablePostNotificationsRequestFlow = MutableStateFlow(
        prefRepo.getBoolean("disablePostNotificationsRequest", false)
    )
    val alarmPermissionFlow = alarmRepo.listenAlarmPermission()
    val disableAlarmRequestFlow = MutableStateFlow(
        prefRepo.getBoolean("disableAlarmRequest", false)
    )
    val userNameFlow = profileRepo.getUserNameFlow()
    /**
     * Private mutable state behind a read-only view; onTrainerModeClicked updates it together with
     * the preference.
     */
    private val _trainerModeEnabledFlow = MutableStateFlow(
        prefRepo.getBoolean("trainerModeEnabled", false)
    )
    val trainerModeEnabledFlow = _trainerModeEnabledFlow.asStateFlow()

    /**
     * No replay and no buffer, so emit suspends until every current collector takes the command,
     * and a command emitted while nothing collects is dropped.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow = _commandFlow.asSharedFlow()

    fun onLoginClicked() = viewModelScope.launch {
        // A null account means nobody is signed in, so the button starts sign-in; otherwise the
        // same button logs out.
        if (googleAccountFlow.value == null) {
            val signInIntent = profileRepo.getSignInIntent()
            _commandFlow.emit(Command.LaunchGoogleSignIn(signInIntent))

        } else {
            profileRepo.logout()
        }
    }

    fun onAllowDriveClicked() {
        val signInOptions = SignInOptions(isAllowDrive = true)
        // The intent is built synchronously, and only the suspending emit runs in a coroutine.
        val signInIntent = profileRepo.getSignInIntent(signInOptions)

        viewModelScope.launch {
            _commandFlow.emit(Command.LaunchDriveSignIn(signInIntent))
        }
    }

    fun onAllowFitClicked() {
        val signInOptions = SignInOptions(isAllowFit = true)
        val signInIntent = profileRepo.getSignInIntent(signInOptions)

        viewModelScope.launch {
            _commandFlow.emit(Command.LaunchFitSignIn(signInIntent))
        }
    }

    fun onGoogleResult() {
        profileRepo.registerAccountChange()
        // Only a null or empty name is replaced with the Google given name, so a name the user
        // typed is kept.
        if (userNameFlow.value.isNullOrEmpty()) {
            val googleName = profileRepo.getGoogleAccountFlow().value?.givenName
            profileRepo.updateUserName(googleName)
        }

        profileRepo.getGoogleAccountFlow().value?.email?.let { email ->
            viewModelScope.launch {
                val isLicenseFound = backendBillingRepo.checkProByEmail(email)
                // The check returns a nullable Boolean: true shows the found toast, null shows the
                // cannot-check error, and false shows nothing.
                if (isLicenseFound == true) {
                    command(Command.ShowToast(R.string.profile_licenseIsFound_msg))
                } else if (isLicenseFound == null) {
                    command(Command.ShowToast(R.string.profile_cantCheckLicense_error))
                }
            }
        }
    }

    fun onDriveResult() {
        profileRepo.registerAccountChange()
    }

    fun onFitResult() {
        profileRepo.registerAccountChange()
    }

    fun onUserNameEntered(userName: String?) {
        profileRepo.updateUserName(userName)
    }

    fun onAllowPostNotificationsClicked() {
        viewModelScope.launch {
            requestPostNotificationsPermission()
        }
    }

    /**
     * @return true if post notifications are enabled
     */
    private suspend fun requestPostNotificationsPermission(): Boolean {
        val timeStart = System.currentTimeMillis()
        // Suspends until a result method resumes the stored continuation; the command is emitted
        // from a separate coroutine, so this block returns at once.
        val rationaleAccepted = suspendCoroutine<Boolean> {
            this.waitPermissionResultContinuation = it
            command(Command.RequestPostNotificationPermission)
        }

        if (rationaleAccepted) return true

        // A refusal that arrives after the threshold counts as a real answer and ends the request
        // with false.
        if (timeStart.diffToNow() > 1000) return false

        // A refusal within a second is taken as the system request not having been shown,
        // so the notification section of the app settings is opened instead
        return suspendCoroutine<Boolean> {
            // This second wait is resumed by
            // onRequestPostNotificationPermissionThroughAppSettingsResult with the state it reads
            // back.
            this.waitPermissionResultContinuation = it
            command(Command.OpenNotificationSectionInAppSettings)
        }
    }

    fun onAllowAlarmClicked() {
        viewModelScope.launch {
            requestAlarmPermission()
        }
    }

    /**
     * @return true if alarm access is allowed
     */
    private suspend fun requestAlarmPermission(): Boolean {
        // Resumed by onRequestAlarmPermissionThroughAppSettingsResult with the result of
        // isExactAlarmPossible.
        return suspendCoroutine<Boolean> {
            this.waitPermissionResultContinuation = it
            command(Command.OpenAlarmPermissionScreen)
        }
    }

    fun onRequestPostNotificationPermissionResult(granted: Boolean) {
        // The use case's result is ignored here; the waiting request is resumed with the granted
        // flag it was handed.
        areNotificationsEnabledUseCase.execute()

        // The field is cleared before resuming; if no request is pending, nothing happens.
        waitPermissionResultContinuation?.also { waitPermissionResultContinuation = null }?.resume(granted)
    }

    fun onRequestPostNotificationPermissionThroughAppSettingsResult() {
        // The settings screen reports no outcome, so the current notification state is read and
        // used as the result.
        val enabled = areNotificationsEnabledUseCase.execute()

        waitPermissionResultContinuation?.also { waitPermissionResultContinuation = null }?.resume(enabled)
    }

    fun onRequestAlarmPermissionThroughAppSettingsResult() {
        // Same pattern as the notification settings path, using exact-alarm availability as the
        // result.
        val enabled = alarmRepo.isExactAlarmPossible()

        waitPermissionResultContinuation?.also { waitPermissionResultContinuation = null }?.resume(enabled)
    }

    fun onDisablePostNotificationsClicked(checked: Boolean) {
        prefRepo.saveBoolean("disablePostNotificationsRequest", checked)
    }

    fun onDisableAlarmClicked(checked: Boolean) {
        prefRepo.saveBoolean("disableAlarmRequest", checked)
    }

    /**
     * Fire-and-forget emission, which lets non-suspending code and suspendCoroutine blocks send
     * commands.
     */
    private fun command(command: Command) = viewModelScope.launch {
        _commandFlow.emit(command)
    }

    fun onTrainerModeClicked(enabled: Boolean) {
        prefRepo.saveBoolean("trainerModeEnabled", enabled)
        _trainerModeEnabledFlow.value = enabled
        // The current user is reset whenever the mode changes, but users navigation is suggested
        // only when the mode is turned on.
        userRepo.resetCurrentUser()
        if (enabled) {
            command(Command.SuggestNavigateToUsers)
        }
    }

    /**
     * One-shot instructions for the screen; the intent-carrying classes are plain classes, so they
     * compare by identity, while the others compare by value.
     */
    sealed class Command {
        data object SuggestNavigateToUsers : Command()
        class LaunchGoogleSignIn(val intent: Intent) : Command()
        class LaunchDriveSignIn(val intent: Intent) : Command()
        class LaunchFitSignIn(val intent: Intent) : Command()
        data class ShowToast(@StringRes val msgResId: Int) : Command()
        data object RequestPostNotificationPermission : Command()
        data object OpenNotificationSectionInAppSettings : Command()
        data object OpenAlarmPermissionScreen : Command()
    }
}
