/*
 * Holds profile state: device identifiers, a per-install id persisted on first use,
 * server-supplied messages kept in memory, and the Google account with its optional Drive and Fit
 * permissions exposed as state flows. The flows are refilled by updateFlows, which runs at
 * construction, after sign-out completes and on each registerAccountChange call. Sign-in clients
 * built here also ask again for permissions that are already granted. It also sends exported user
 * data to the API and remembers one hidden suggestion id in preferences.
 */
package com.torlaria.gymup.profile.data.repository

import android.content.Context
import android.content.Intent
import android.provider.Settings

import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.network.data.GymupApi
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.appcore.tracker.data.storage.local.InstIdStorage
import com.torlaria.gymup.feature.profile.data.entity.ImmediateMsg
import com.torlaria.gymup.feature.profile.data.entity.LatestVersion
import com.torlaria.gymup.feature.profile.data.entity.Suggestion
import com.torlaria.gymup.feature.profile.domain.ProfileRepo
import com.torlaria.gymup.feature.profile.domain.entity.SignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType

import java.util.UUID

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ProfileRepoImpl(
    val context: Context,
    private val instIdStorage: InstIdStorage,
    private val prefRepo: PrefRepo,
    private val gymupApi: GymupApi,
    private val configRepo: ConfigRepo

) : ProfileRepo {

    override val androidId: String by lazy {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
    /**
     * Reuses the stored id if there is one; otherwise a random UUID is generated, stored, and
     * returned, so the value stays stable across restarts while storage keeps it.
     */
    override val instId by lazy {
        instIdStorage.getInstId() ?: UUID.randomUUID().toString().apply {
            instIdStorage.addInstId(this)
        }
    }
    /**
     * In-memory only; these start null for every new instance.
     */
    override var latestVersion: LatestVersion? = null
    override var suggestion: Suggestion? = null
    override var immediateMsg: ImmediateMsg? = null

    private val _googleAccountFlow = MutableStateFlow<GoogleSignInAccount?>(null)
    override val googleAccountFlow: StateFlow<GoogleSignInAccount?> = _googleAccountFlow.asStateFlow()

    private val _drivePermissionFlow = MutableStateFlow(false)
    override val drivePermissionFlow: StateFlow<Boolean> = _drivePermissionFlow.asStateFlow()

    private val _fitPermissionFlow = MutableStateFlow(false)
    override val fitPermissionFlow: StateFlow<Boolean> = _fitPermissionFlow.asStateFlow()

    private val _userNameFlow = MutableStateFlow<String?>(null)
    override val userNameFlow: StateFlow<String?> = _userNameFlow.asStateFlow()

    /**
     * Requests write access to workout exercise data; the same object is used both to request and
     * to check the Fit permission.
     */
    private val fitExtension by lazy {
        FitnessOptions.builder()
            .addDataType(DataType.TYPE_WORKOUT_EXERCISE, FitnessOptions.ACCESS_WRITE)
            .build()
    }
    private val driveScope by lazy { Scope("https://www.googleapis.com/auth/drive.file") }

    /**
     * This must stay below the flow and scope properties, because Kotlin runs initializers in
     * declaration order and updateFlows writes those flows.
     */
    init {
        updateFlows()
    }

    override fun updateUserName(userName: String?) {
        // Stored under the key that updateFlows reads back, then pushed to the flow directly so
        // observers update without a full refresh.
        prefRepo.saveString("defaulPostUserName", userName)
        _userNameFlow.value = userName
    }

    override fun getSignInIntent(signInOptions: SignInOptions?): Intent =
        getGoogleSignInClient(signInOptions).signInIntent

    /**
     * Suspends until revokeAccess completes and returns whether it succeeded. The client carries
     * any already granted Drive and Fit options. Flows refresh afterwards whatever the outcome.
     */
    override suspend fun logout(): Boolean = suspendCoroutine { cont ->
        getGoogleSignInClient().revokeAccess()
            .addOnCompleteListener {
                cont.resume(it.isSuccessful)
                updateFlows()
            }
    }

    /**
     * Rereads the account, both permissions and the user name, so changes made through the sign-in
     * intent show up in the flows.
     */
    override fun registerAccountChange() {
        updateFlows()
    }

    /**
     * Any exception from the API call becomes null and so false. The code gets an "m" prefix, for
     * example "123" is sent as "m123".
     */
    override suspend fun exportUserData(strLifting: String, strBody: String, strPreferences: String, exportCode: String): Boolean {
        val response =
            runCatching {
                gymupApi.exportUserData(
                    code = "m$exportCode",
                    lifting = strLifting,
                    preferences = strPreferences,
                    body = strBody,
                )
            }.getOrNull()

        // True only for a non-null response starting with "SUCCESS".
        return !(response == null || !response.startsWith("SUCCESS"))
    }

    /**
     * Builds a sign-in client, requesting the optional permissions that were asked for or already granted
     */
    private fun getGoogleSignInClient(signInOptions: SignInOptions? = null): GoogleSignInClient {
        val gsoBuilder: GoogleSignInOptions.Builder =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        gsoBuilder.requestEmail()
        // Added when asked for now or already granted, so a rebuilt client keeps earlier grants.
        if (signInOptions?.toDrive == true || drivePermissionFlow.value) {
            // Optional permission
            gsoBuilder.requestScopes(driveScope)
        }
        if (signInOptions?.toFit == true || fitPermissionFlow.value) {
            // Optional permission
            gsoBuilder.addExtension(fitExtension)
        }
        val gso = gsoBuilder.build()
        return GoogleSignIn.getClient(context, gso)
    }

    private fun updateFlows() {
        val account = GoogleSignIn.getLastSignedInAccount(context)
        _googleAccountFlow.value = account
        _drivePermissionFlow.value = GoogleSignIn.hasPermissions(account, driveScope)
        _fitPermissionFlow.value = GoogleSignIn.hasPermissions(account, fitExtension)
        _userNameFlow.value = prefRepo.getStringOrNull("defaulPostUserName")
    }

    /**
     * Only one id is stored, so hiding a new suggestion unhides the previous one. With nothing
     * stored this returns false.
     */
    override fun isSuggestionHidden(suggestion: Suggestion): Boolean =
        prefRepo.getIntOrNull("hiddenSuggestionId")?.let { it == suggestion.id } ?: false

    override fun hideSuggestion(suggestion: Suggestion) {
        prefRepo.saveInt("hiddenSuggestionId", suggestion.id)
    }

}
