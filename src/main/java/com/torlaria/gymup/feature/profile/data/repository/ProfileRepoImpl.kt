/*
 * Tracks the user's Google sign-in state and exposes it as read-only StateFlows for the account,
 * Drive permission, Fit permission and saved user name. The flows are refreshed from the last
 * signed-in account at construction, on registerAccountChange and after logout completes. Sign-in
 * and logout clients are built by one helper that adds the Drive scope and Fit extension whenever
 * they are requested or already granted. It also sends exported user data through ProfileApi and
 * remembers one hidden suggestion id in preferences.
 */
package com.torlaria.gymup.feature.profile.data.repository

import android.content.Context
import android.content.Intent

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.tracker.SimpleTracker
import com.torlaria.gymup.feature.profile.data.entity.ImmediateMsg
import com.torlaria.gymup.feature.profile.data.entity.LatestVersion
import com.torlaria.gymup.feature.profile.data.entity.Suggestion
import com.torlaria.gymup.feature.profile.data.storage.ProfileApi
import com.torlaria.gymup.feature.profile.domain.ProfileRepo
import com.torlaria.gymup.feature.profile.domain.entity.SignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ProfileRepoImpl(
    val context: Context,
    private val simpleTracker: SimpleTracker,
    private val prefProvider: PrefProvider,
    private val profileApi: ProfileApi
) : ProfileRepo {
    /**
     * Read from the tracker on first access only, then cached.
     */
    override val androidId: String? by lazy { simpleTracker.androidId }
    override val instId: String? by lazy { simpleTracker.instId }

    private val _googleAccountFlow: MutableStateFlow<GoogleSignInAccount?> = MutableStateFlow(null)
    override val googleAccountFlow: StateFlow<GoogleSignInAccount?> = _googleAccountFlow.asStateFlow()

    private val _drivePermissionFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val drivePermissionFlow: StateFlow<Boolean> = _drivePermissionFlow.asStateFlow()

    private val _fitPermissionFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val fitPermissionFlow: StateFlow<Boolean> = _fitPermissionFlow.asStateFlow()

    private val _userNameFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    override val userNameFlow: StateFlow<String?> = _userNameFlow.asStateFlow()

    /**
     * Write access to workout exercise data; the same options both request the permission at
     * sign-in and check whether it was granted.
     */
    private val fitExtension: FitnessOptions by lazy {
        FitnessOptions.builder()
            .addDataType(DataType.TYPE_WORKOUT_EXERCISE, FitnessOptions.ACCESS_WRITE)
            .build()
    }

    private val driveScope: Scope by lazy {
        Scope(Scopes.DRIVE_FILE)
    }

    /**
     * These three holders are plain in-memory fields with no persistence in this class.
     */
    override var suggestion: Suggestion? = null

    override var latestVersion: LatestVersion? = null

    override var immediateMsg: ImmediateMsg? = null

    /**
     * Kotlin runs initializers in declaration order, so this must stay below the flow and lazy
     * scope declarations that updateFlows touches.
     */
    init {
        updateFlows()
    }


    override fun updateUserName(userName: String?) {
        // updateFlows reads the same key back, so the two must stay identical.
        prefProvider.saveString("defaulPostUserName", userName)
        _userNameFlow.value = userName
    }

    /**
     * Call after a sign-in result so the flows pick up the new account and its granted scopes.
     */
    override fun registerAccountChange() {
        updateFlows()
    }

    override fun getSignInIntent(signInOptions: SignInOptions?): Intent {
        return getGoogleSignInClient(signInOptions).signInIntent
    }

    override suspend fun logout(): Boolean = suspendCoroutine { cont ->
        val task = getGoogleSignInClient().revokeAccess()
        task.addOnCompleteListener {
            // Resumes with false when revoking fails, but the flows are refreshed in either case.
            cont.resume(it.isSuccessful)
            updateFlows()
        }
    }

    override suspend fun exportUserData(
        strLifting: String,
        strBody: String,
        strPreferences: String,
        exportCode: String
    ): Boolean {
        // Any exception from the API becomes null, so this returns false instead of throwing; the
        // export code is sent with an "m" prefix.
        val resStr = runCatching {
            profileApi.exportUserData("m$exportCode", strLifting, strPreferences, strBody)
        }.getOrNull()
        // A reply such as "SUCCESS ok" gives true, while "ERROR" or null gives false.
        return resStr != null && resStr.startsWith("SUCCESS")
    }

    private fun getGoogleSignInClient(signInOptions: SignInOptions? = null): GoogleSignInClient {
        val gsoBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
        // An already granted permission is kept even without options; for example, with toDrive
        // false but Drive granted, the Drive scope is still requested.
        if (signInOptions?.toDrive == true || drivePermissionFlow.value)
            gsoBuilder.requestScopes(driveScope)
        if (signInOptions?.toFit == true || fitPermissionFlow.value)
            gsoBuilder.addExtension(fitExtension)
        val gso = gsoBuilder.build()
        return GoogleSignIn.getClient(context, gso)
    }

    private fun updateFlows() {
        val googleAccount = GoogleSignIn.getLastSignedInAccount(context)
        _googleAccountFlow.value = googleAccount
        _drivePermissionFlow.value = GoogleSignIn.hasPermissions(googleAccount, driveScope)
        _fitPermissionFlow.value = GoogleSignIn.hasPermissions(googleAccount, fitExtension)
        _userNameFlow.value = prefProvider.getStringOrNull("defaulPostUserName")
    }

    /**
     * игнор текущего сообщения, чтобы оно не отображалось в дальнейшем
     */
    override fun hideSuggestion(suggestion: Suggestion) {
        // Only one id is stored, so hiding a second suggestion overwrites the first, and the first
        // then counts as not hidden.
        prefProvider.saveInt("hiddenSuggestionId", suggestion.id)
    }

    override fun isSuggestionHidden(suggestion: Suggestion): Boolean {
        // Returns null when nothing was hidden, which makes the result false.
        val hiddenSuggestionId = prefProvider.getIntOrNull("hiddenSuggestionId")
        return (hiddenSuggestionId != null && hiddenSuggestionId == suggestion.id)
    }
}
