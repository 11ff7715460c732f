/*
 * Backs a screen listing users: it builds items that pair each user with an avatar thumbnail, a
 * current-user flag and any in-process workout, and rebuilds them 500 ms after a burst of
 * user-repository changes settles. Clicks first check the trainer mode's paid status, then pick a
 * user, return one in selection mode, or clear the current one. One-shot UI actions go out through
 * a command flow. The buy and disable actions set flags that onResumed reads, so the screen must
 * call onResumed each time it comes back to the foreground.
 */
package com.torlaria.gymup.feature.user.presentation.users

import android.net.Uri

import androidx.lifecycle.viewModelScope

import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.purchase.domain.BackendBillingProvider
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import com.torlaria.gymup.feature.user.domain.GetTrainerModeUseCase
import com.torlaria.gymup.feature.user.domain.isDisabled
import com.torlaria.gymup.feature.user.domain.isPaid
import com.torlaria.gymup.feature.user.domain.User
import com.torlaria.gymup.feature.user.domain.UserRepo

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class UsersViewModel(
    private val selectionMode: Boolean,
    private val currentUserManager: CurrentUserManager,
    private val userRepo: UserRepo,
    private val workoutRepo: WorkoutRepo,
    private val getTrainerModeUseCase: GetTrainerModeUseCase,
    private val localeManager: LocaleManager,
    private val configProvider: ConfigProvider,
    private val backendBillingProvider: BackendBillingProvider,
    private val profileManager: ProfileManager,
) : BaseViewModel() {
    /**
     * Starts as the inverse of the paid status read at construction; only a successful license
     * check in onResumed hides it afterwards.
     */
    private val _errorSectionVisibleFlow = MutableStateFlow(!getTrainerModeUseCase.execute().isPaid)
    val errorSectionVisibleFlow: StateFlow<Boolean> = _errorSectionVisibleFlow.asStateFlow()
    private val _usersFlow = MutableStateFlow<List<UserItem>>(emptyList())
    val usersFlow: StateFlow<List<UserItem>> = _usersFlow.asStateFlow()
    /**
     * With no replay or buffer, a command emitted while nothing collects is lost, so the screen
     * must be collecting before it can react to clicks.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()
    /**
     * Set just before leaving for the profile screen so that the next resume re-reads trainer
     * mode.
     */
    private var checkTrainerModeOnResume = false
    private var checkLicenseOnResume = false

    init {
        updateUsersFlow()

        // debounce(500) turns several changes within 500 ms into one rebuild, emitted 500 ms after
        // the last change.
        userRepo.listenUserChange()
            .debounce(500)
            .onEach { updateUsersFlow() }
            .launchIn(viewModelScope)
    }

    private fun updateUsersFlow() {
        // Not-finished workouts count as active only when their state is WORKOUT_IN_PROCESS.
        val notFinishedWorkouts = workoutRepo.getNotFinishedWorkoutsForAllUsers()
            .filter { workoutRepo.getWorkoutState(it) == WorkoutState.WORKOUT_IN_PROCESS }
        // The sort is stable and null start times sort last in descending order, so users without
        // an active workout keep the order getUsers returned.
        _usersFlow.value = userRepo.getUsers()
            .map { user ->
                val userAvatarBitmap =
                    user.userAvatar?.thumbPath?.let { MediaHelper.getBitmapByPath(it) }
                // The selected flag is computed only here, so changing the current user needs a
                // rebuild for the list to show it.
                val isSelected = currentUserManager.currUserId == user.id
                UserItem(
                    user = user,
                    avatarThumb = userAvatarBitmap,
                    selectedAsCurrent = isSelected,
                    activeWorkout = notFinishedWorkouts.find { it.userId == user.id }
                )
            }
            // Users with a workout in progress come first, latest start first
            .sortedByDescending { it.activeWorkout?.startDateTime }
    }

    fun onUserClicked(user: User) {
        // The paid check comes before the selection-mode branch, so even picking a user for
        // another screen requires a paid trainer mode.
        val isPaid = getTrainerModeUseCase.execute().isPaid
        if (!isPaid) {
            command(Command.ShakeErrorSection)
            return
        }
        if (selectionMode) {
            command(Command.NavigateBackWithResult(user.id))
            return
        }

        // Tapping the current user again clears it and stays on the screen; tapping any other user
        // makes it current and closes the screen.
        val isTheSameUser = currentUserManager.currentUser?.user == user
        if (isTheSameUser) {
            currentUserManager.setCurrentUser(CurrentUser(null))
            // Rebuilds directly because clearing the current user does not pass through
            // listenUserChange.
            updateUsersFlow()
        } else {
            currentUserManager.setCurrentUser(CurrentUser(user))
            command(Command.NavigateBack)
        }
    }

    fun onAddUserClicked() {
        command(Command.NavigateToInfoAeScreen(null))
    }

    fun onHintClicked() {
        command(Command.ShowHintDialog)
    }

    fun onEditButtonClicked(user: User) {
        command(Command.NavigateToInfoAeScreen(user.id))
    }

    fun onBuyButtonClicked() {
        val params = getWebParams()
        val uriStr = "https://${configProvider.config.host}/request/payment/trainer/?$params"
        command(Command.OpenUrl(uriStr))
        checkLicenseOnResume = true
    }

    fun onDisableButtonClicked() {
        command(Command.NavigateToProfileScreen)
        checkTrainerModeOnResume = true
    }

    fun onResumed() {
        // When trainer mode is found disabled, the screen closes and the license check below is
        // skipped.
        if (checkTrainerModeOnResume && getTrainerModeUseCase.execute().isDisabled){
            command(Command.NavigateBack)
            return
        }
        if (checkLicenseOnResume) {
            viewModelScope.launch {
                // The paid status is read again only after checkPro finishes, so a purchase made
                // in the browser is picked up here.
                backendBillingProvider.checkPro()
                if (getTrainerModeUseCase.execute().isPaid) {
                    _errorSectionVisibleFlow.value = false
                    command(Command.ShowSuccessPaymentDialog)
                }
            }
        }
    }

    private fun getWebParams(): String? {
        val builder = Uri.Builder()
            .appendQueryParameter("code", backendBillingProvider.code)
        profileManager.googleAccountFlow.value?.email?.let {
            builder.appendQueryParameter("email", it)
        }
        builder.appendQueryParameter("client", "android-200")
            .appendQueryParameter("lang", localeManager.langApplied)
        return builder.build().encodedQuery
    }

    /**
     * Each command is emitted from its own coroutine so callers need not suspend.
     */
    private fun command(command: Command): Job {
        return viewModelScope.launch {
            _commandFlow.emit(command)
        }
    }

    sealed class Command {
        /**
         * A null userId opens the screen for adding a new user; a non-null one edits that user.
         */
        data class NavigateToInfoAeScreen(val userId: Long?) : Command()
        data object NavigateToProfileScreen : Command()
        data class NavigateBackWithResult(val userId: Long) : Command()
        data object NavigateBack : Command()
        data object ShowHintDialog : Command()
        data object ShakeErrorSection : Command()
        data object ShowSuccessPaymentDialog : Command()
        data class ShowToast(val msg: String) : Command()
        data class OpenUrl(val uriStr: String) : Command()
    }

}
