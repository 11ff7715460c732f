/*
 * Tracks the user's Google sign-in state and exposes it as read-only state flows: the signed-in
 * account, whether Drive file access and Fitness workout-write access are granted, and a stored
 * user name. updateFlows reads the last signed-in account and the preferences, then refreshes
 * every flow. It runs at construction, after logout completes, and whenever registerAccountChange
 * is called. The sign-in client is built on demand and requests the permissions already granted
 * plus any the caller asks for.
 */
package com.torlaria.gymup.profile.data

import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.data.storage.InstIdStorage
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.profile.domain.entity.SignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ProfileRepoImpl(
    val context: Context,
    private val instIdStorage: InstIdStorage,
    private val prefRepo: PrefRepo
) : ProfileRepo {

    /**
     * Read from system settings once, on first access, and then cached for the life of this
     * repository.
     */
    override val androidId: String by lazy {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Returns the stored id if there is one; otherwise it generates a random UUID, saves it and
     * returns it, so the same value comes back on later reads and, through storage, on later
     * launches.
     */
    override val instId: String by lazy {
        instIdStorage.getInstId() ?: UUID.randomUUID().toString().also {
            instIdStorage.addInstId(it)
        }
    }

    /**
     * Only updateFlows and updateUserName write these private mutable flows; callers see read-only
     * views.
     */
    private val _googleAccountFlow = MutableStateFlow<GoogleSignInAccount?>(null)
    override val googleAccountFlow: StateFlow<GoogleSignInAccount?> = _googleAccountFlow.asStateFlow()

    private val _drivePermissionFlow = MutableStateFlow(false)
    override val drivePermissionFlow: StateFlow<Boolean> = _drivePermissionFlow.asStateFlow()

    private val _fitPermissionFlow = MutableStateFlow(false)
    override val fitPermissionFlow: StateFlow<Boolean> = _fitPermissionFlow.asStateFlow()

    private val _userNameFlow = MutableStateFlow<String?>(null)
    override val userNameFlow: StateFlow<String?> = _userNameFlow.asStateFlow()

    /**
     * Asks for write access to workout exercise data; updateFlows uses the same options to check
     * whether that access was granted.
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
     * Gives the flows their real values from the start instead of the null and false defaults.
     */
    init {
        updateFlows()
    }

    /**
     * A scope is added when the caller asks for it or when it is already granted, so signing in
     * again keeps earlier permissions. With null options, as in logout, only the granted ones are
     * requested.
     */
    private fun getGoogleSignInClient(signInOptions: SignInOptions? = null): GoogleSignInClient {
        val googleSignInOptionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()

        when {
            (signInOptions?.toDrive == true || drivePermissionFlow.value) -> {
                googleSignInOptionsBuilder.requestScopes(driveScope)
            }
        }

        when {
            (signInOptions?.toFit == true || fitPermissionFlow.value) -> {
                googleSignInOptionsBuilder.addExtension(fitExtension)
            }
        }

        val googleSignInOptions = googleSignInOptionsBuilder.build()

        return GoogleSignIn.getClient(context, googleSignInOptions)
    }

    private fun updateFlows() {
        val account = GoogleSignIn.getLastSignedInAccount(context)
        _googleAccountFlow.value = account
        _drivePermissionFlow.value = GoogleSignIn.hasPermissions(account, driveScope)
        _fitPermissionFlow.value = GoogleSignIn.hasPermissions(account, fitExtension)
        _userNameFlow.value = prefRepo.getStringOrNull("defaulPostUserName")
    }

    override fun getSignInIntent(signInOptions: SignInOptions?): Intent {
        return getGoogleSignInClient(signInOptions).signInIntent
    }

    /**
     * Suspends until the revokeAccess task completes and returns whether it succeeded; the flows
     * are refreshed in both cases.
     */
    override suspend fun logout(): Boolean {
        return suspendCoroutine {
            getGoogleSignInClient()
                .revokeAccess()
                .addOnCompleteListener { task ->
                    it.resume(task.isSuccessful)
                    updateFlows()
                }
        }
    }

    /**
     * Nothing refreshes the flows after a sign-in started through getSignInIntent, so this must be
     * called for them to change.
     */
    override fun registerAccountChange() {
        updateFlows()
    }

    /**
     * Saves the name first and then publishes it, so the preference and the flow match; a null
     * name is passed to both.
     */
    override fun updateUserName(userName: String?) {
        prefRepo.saveString("defaulPostUserName", userName)
        _userNameFlow.value = userName
    }
}
