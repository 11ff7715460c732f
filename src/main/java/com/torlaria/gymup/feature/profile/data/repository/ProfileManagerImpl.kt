/*
 * Keeps the current Google account, Drive and Fit permission flags and a saved post user name in
 * read-only StateFlows, and builds Google sign-in clients whose requested scopes follow those
 * flags. updateFlows re-reads the last signed-in account and the preferences; it runs at
 * construction, after logout's revoke completes, and on each registerAccountChange call. Export
 * goes to ProfileApi, and the hidden-suggestion choice is kept in preferences.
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
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.profile.domain.entity.SignInOptions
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
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * [ProfileManager]
 * @param context прикладной контекст
 * @param simpleTracker обеспечивает идентификацию устройства
 * @param prefProvider — предоставляет настройки
 * @param profileApi — предоставляет методы для работы с API GymUp
 */
class ProfileManagerImpl(
    val context: Context,
    private val simpleTracker: SimpleTracker,
    private val prefProvider: PrefProvider,
    private val profileApi: ProfileApi,
) : ProfileManager {
    /**
     * Built once and used both to request Fit access and to check it in updateFlows, so the two
     * always describe the same write access to workout exercise data.
     */
    private val fitExtension: FitnessOptions by lazy {
        FitnessOptions.builder()
            .addDataType(
                DataType.TYPE_WORKOUT_EXERCISE, FitnessOptions.ACCESS_WRITE
            )
            .build()
    }
    private val driveScope: Scope by lazy { Scope(Scopes.DRIVE_FILE) }

    /**
     * A null id from the tracker becomes an empty string; the value is read once, on first access.
     */
    override val androidId: String by lazy { simpleTracker.androidId.orEmpty() }
    override val instId: String by lazy { simpleTracker.instId.orEmpty() }

    /**
     * In-memory holders only: they start null, are never persisted here and are lost with this
     * instance.
     */
    override var latestVersion: LatestVersion? = null
    override var suggestion: Suggestion? = null
    override var immediateMsg: ImmediateMsg? = null

    private val _googleAccountFlow = MutableStateFlow<GoogleSignInAccount?>(null)
    override val googleAccountFlow: StateFlow<GoogleSignInAccount?> = _googleAccountFlow.asStateFlow()

    private val _drivePermissionFlow = MutableStateFlow<Boolean>(false)
    override val drivePermissionFlow: StateFlow<Boolean> = _drivePermissionFlow.asStateFlow()

    private val _fitPermissionFlow = MutableStateFlow<Boolean>(false)
    override val fitPermissionFlow: StateFlow<Boolean> = _fitPermissionFlow.asStateFlow()

    private val _userNameFlow = MutableStateFlow<String?>(null)
    override val userNameFlow: StateFlow<String?> = _userNameFlow.asStateFlow()

    /**
     * Must stay below the flow declarations, since properties and init blocks run in source order
     * and updateFlows writes to those flows.
     */
    init {
        updateFlows()
    }

    override fun updateUserName(userName: String?) {
        // The key must match the one read in updateFlows, or the name is lost on the next refresh;
        // a null name is written to preferences as given.
        prefProvider.saveString("defaulPostUserName", userName)
        _userNameFlow.value = userName
    }

    override fun getSignInIntent(signInOptions: SignInOptions?): Intent {
        // Passing null still keeps any Drive or Fit access already granted, because
        // getGoogleSignInClient also adds scopes from the current flags.
        return getGoogleSignInClient(signInOptions).signInIntent
    }

    /**
     * Вернет true, если logout успешен
     */
    override suspend fun logout(): Boolean = suspendCoroutine { continuation ->
        getGoogleSignInClient().revokeAccess().addOnCompleteListener { task ->
            continuation.resume(task.isSuccessful)
            // Runs whether or not the revoke succeeded, so the flows show whatever account state
            // remains.
            updateFlows()
        }
    }

    /**
     * Sign-in results are not observed here, so this must be called after an account change for
     * the flows to reflect it.
     */
    override fun registerAccountChange() {
        updateFlows()
    }

    /**
     * Передать на сервер данные для экспорта
     * @return успешность операции
     */
    override suspend fun exportUserData(
        strLifting: String,
        strBody: String,
        strPreferences: String,
        exportCode: String
    ): Boolean {
        // Any exception from the API becomes null. Note the argument order: preferences are passed
        // before body, and the code gets an "m" prefix.
        val response = runCatching {
            profileApi.exportUserData(
                "m" + exportCode,
                strLifting,
                strPreferences,
                strBody
            )
        }.getOrNull()

        // Only a reply starting with "SUCCESS" counts; for example, "SUCCESS:ok" gives true, while
        // "ERROR" or a failed call gives false.
        return response?.startsWith("SUCCESS") ?: false
    }

    /**
     * Метод вернет GoogleSignInClient в зависимости от флагов разрешений тренировок и диска
     * Если разрешно на тренировки/диск, то оно будет запрошено
     * @param options - опции действия, можно не передавать, если требуется просто logout
     */
    private fun getGoogleSignInClient(
        options: SignInOptions? = null
    ): GoogleSignInClient {
        // Scopes are the union of those asked for and those already held. For example,
        // toDrive=false with Drive granted still requests Drive, so signing in again does not drop
        // it.
        val gsoBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).apply {
            requestEmail()

            if (options?.toDrive == true || drivePermissionFlow.value) requestScopes(driveScope)
            if (options?.toFit == true || fitPermissionFlow.value) addExtension(fitExtension)
        }

        return GoogleSignIn.getClient(context, gsoBuilder.build())
    }

    /**
     * Обновляет потоки Google аккаунта, пользовательского имени, разрешения на диск и фит
     */
    private fun updateFlows() {
        val account = GoogleSignIn.getLastSignedInAccount(context)
        _googleAccountFlow.value = account
        _drivePermissionFlow.value = GoogleSignIn.hasPermissions(account, driveScope)
        _fitPermissionFlow.value = GoogleSignIn.hasPermissions(account, fitExtension)
        _userNameFlow.value = prefProvider.getStringOrNull("defaulPostUserName")
    }

    override fun isSuggestionHidden(suggestion: Suggestion): Boolean {
        // Only one id is stored, so hiding a second suggestion makes the first one visible again.
        val hiddenSuggestionId = prefProvider.getIntOrNull("hiddenSuggestionId")
        return hiddenSuggestionId != null && hiddenSuggestionId == suggestion.id
    }

    override fun hideSuggestion(suggestion: Suggestion) {
        prefProvider.saveInt("hiddenSuggestionId", suggestion.id)
    }
}
