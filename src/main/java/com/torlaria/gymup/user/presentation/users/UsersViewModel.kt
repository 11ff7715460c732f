/*
 * Drives a user-list screen: it builds a list of users, each with an avatar thumbnail, a
 * current-user flag and any in-process workout, and rebuilds it on user changes. Clicks and button
 * presses are turned into one-shot Command events sent through a shared flow, which the screen
 * collects. Selecting users is allowed only while getTrainerModeUseCase reports a paid state. The
 * buy and disable buttons set flags that make onResumed re-check the billing or trainer-mode
 * status when the screen comes back.
 */
package com.torlaria.gymup.user.presentation.users

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.purchase.domain.BackendBillingRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import com.torlaria.gymup.user.domain.CurrentUser
import com.torlaria.gymup.user.domain.GetTrainerModeUseCase
import com.torlaria.gymup.user.domain.User
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.domain.getCurrUserId
import com.torlaria.gymup.user.domain.isDisabled
import com.torlaria.gymup.user.domain.isPaid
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

/**
 * When selectionMode is true, clicking a user returns that user's id to the caller instead of
 * changing the current user.
 */
class UsersViewModel(
    private val selectionMode: Boolean,
    private val userRepo: UserRepo,
    private val workoutRepo: WorkoutRepo,
    private val getTrainerModeUseCase: GetTrainerModeUseCase,
    private val localeRepo: LocaleRepo,
    private val configRepo: ConfigRepo,
    private val backendBillingRepo: BackendBillingRepo,
    private val profileRepo: ProfileRepo,
) : BaseViewModel() {

    /* Flags set when the "Buy" / "Disable" buttons were used;
     onResumed() then checks the payment / trainer-mode status. */
    private var checkLicenseOnResume = false
    private var checkTrainerModeOnResume = false

    /**
     * The initial value is read once at construction, and only onResumed changes it later, setting
     * it to false.
     */
    private val _errorSectionVisibleFlow = MutableStateFlow(
        !getTrainerModeUseCase.execute().isPaid()
    )
    /* Note: this flow controls the error section, which is visible while trainer mode isn't paid. */
    val errorSectionVisibleFlow: StateFlow<Boolean> = _errorSectionVisibleFlow.asStateFlow()

    private val _usersFlow = MutableStateFlow<List<UserItem>>(emptyList())
    val usersFlow: StateFlow<List<UserItem>> = _usersFlow.asStateFlow()

    /**
     * This uses no replay or buffer, so a command emitted while nothing is collecting is dropped
     * rather than delivered later.
     */
    private val _commandFlow = MutableSharedFlow<Command>()

    val commandFlow = _commandFlow.asSharedFlow()


    /**
     * The list is loaded once right away, then rebuilt only after user changes have been quiet for
     * 500 ms, so a burst of changes causes one refresh.
     */
    init {
        updateUsersFlow()
        userRepo.listenUserChange()
            .debounce(500)
            .onEach {
                updateUsersFlow()
            }
            .launchIn(viewModelScope)
    }

    private fun updateUsersFlow() {
        // only workouts of all users that are currently in process
        val notFinishedWorkouts = workoutRepo.getNotFinishedWorkoutsForAllUsers().filter {
            workoutRepo.getWorkoutState(it) == WorkoutState.WORKOUT_IN_PROCESS
        }

        // Users without an active workout have a null sort key and go last, keeping their
        // repository order. For example, A started 10:00, B has none and C started 11:00 gives C,
        // A, B.
        _usersFlow.value = userRepo.getUsers().map { user ->
            UserItem(
                user = user,
                avatar = user.userAvatar?.thumbPath?.let {
                    // Each thumbnail is decoded on the calling thread every time the list is
                    // rebuilt.
                    MediaHelper.getBitmapByPath(it)
                },
                isCurrentUser = user.id == userRepo.getCurrUserId(),
                activeWorkout = notFinishedWorkouts.find { it.userId == user.id }
            )
        }.sortedByDescending { it.activeWorkout?.startDateTime }
    }

    /**
     * The order of checks matters: an unpaid state blocks even selection mode, and only outside
     * selection mode does a click change the current user.
     */
    fun onUserClicked(user: User) {
        if (!getTrainerModeUseCase.execute().isPaid()) {
            command(Command.ShakeErrorSection)
            return
        }
        if (selectionMode) {
            command(Command.NavigateBackWithResult(user.id))
            return
        }
        if (userRepo.getCurrentUser()?.user == user) {
            userRepo.setCurrentUser(CurrentUser(null))
            // The current-user flags exist only inside UserItem, so the list is rebuilt here
            // instead of waiting for the debounced change listener.
            updateUsersFlow()
        } else {
            userRepo.setCurrentUser(CurrentUser(user))
            command(Command.NavigateBack)
        }
    }

    fun onAddUserClicked() {
        command(Command.NavigateToInfoAeScreen(userId = null))
    }

    fun onHintClicked() {
        command(Command.ShowHintDialog)
    }

    fun onEditButtonClicked(user: User) {
        command(Command.NavigateToInfoAeScreen(userId = user.id))
    }

    /**
     * The flag is set so that the next onResumed, after the user returns from the payment page,
     * asks the backend whether the license is now active.
     */
    fun onBuyButtonClicked() {
        val paymentUrl = "https://${configRepo.host}/request/payment/trainer/" +
                "?${getWebParams()}"
        command(Command.OpenUrl(paymentUrl))
        checkLicenseOnResume = true
    }

    fun onDisableButtonClicked() {
        command(Command.NavigateToProfileScreen)
        checkTrainerModeOnResume = true
    }

    /**
     * The trainer-mode check runs first and returns early, skipping the license check. Neither
     * flag is cleared, so every later resume repeats these checks.
     */
    fun onResumed() {
        if (checkTrainerModeOnResume) {
            if (getTrainerModeUseCase.execute().isDisabled()) {
                command(Command.NavigateBack)
                return
            }
        }
        if (checkLicenseOnResume) {
            // checkPro suspends, and the paid state is read only after it completes. If the
            // license is still not paid, nothing is shown.
            viewModelScope.launch {
                backendBillingRepo.checkPro()
                if (getTrainerModeUseCase.execute().isPaid()) { // if license is active now
                    _errorSectionVisibleFlow.value = false
                    command(Command.ShowSuccessPaymentDialog)
                }
            }
        }
    }

    /**
     * Builds the query string in the order code, email, client, lang. Email is added only when
     * both the account and its email are non-null. encodedQuery returns the percent-encoded text
     * without the leading "?".
     */
    private fun getWebParams(): String {
        val builder: Uri.Builder = Uri.Builder()
            .appendQueryParameter("code", backendBillingRepo.code)
        profileRepo.googleAccountFlow.value?.let {
            it.email?.let { email ->
                builder.appendQueryParameter("email", email)
            }
        }
        builder.appendQueryParameter("client", "android-194")
            .appendQueryParameter("lang", localeRepo.langApplied)

        return builder.build().encodedQuery
    }

    /**
     * Each command is emitted in its own coroutine, so click handlers return at once without
     * suspending.
     */
    private fun command(command: Command): Job =
        viewModelScope.launch { _commandFlow.emit(command) }

    sealed class Command {
        data class ShowToast(val msg: String) : Command()
        data class OpenUrl(val uriStr: String) : Command()
        data object NavigateBack : Command()
        data class NavigateBackWithResult(val userId: Long) : Command()
        data object NavigateToProfileScreen : Command()
        /**
         * A null userId opens the screen for adding a user, and a non-null id opens it for editing
         * that user.
         */
        data class NavigateToInfoAeScreen(val userId: Long?) : Command()
        data object ShakeErrorSection : Command()
        data object ShowHintDialog : Command()
        data object ShowSuccessPaymentDialog : Command()
    }

}
