/*
 * Contract for profile state and actions: slots for backend-supplied version, suggestion and
 * message, StateFlows for permissions, Google account and user name, install identifiers,
 * user-data export, Google sign-in and logout.
 */
package com.torlaria.gymup.feature.profile.domain

import android.content.Intent
import com.torlaria.gymup.feature.profile.data.entity.ImmediateMsg
import com.torlaria.gymup.feature.profile.data.entity.LatestVersion
import com.torlaria.gymup.feature.profile.data.entity.Suggestion
import com.torlaria.gymup.feature.profile.domain.entity.SignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import kotlinx.coroutines.flow.StateFlow

interface ProfileManager {

    fun isSuggestionHidden(suggestion: Suggestion): Boolean

    fun hideSuggestion(suggestion: Suggestion)

    var latestVersion: LatestVersion?

    var suggestion: Suggestion?

    var immediateMsg: ImmediateMsg?

    val drivePermissionFlow: StateFlow<Boolean>

    val fitPermissionFlow: StateFlow<Boolean>

    /**
     * A StateFlow always holds a value, so collectors get the current account, or null, at once.
     */
    val googleAccountFlow: StateFlow<GoogleSignInAccount?>

    val userNameFlow: StateFlow<String?>

    val instId: String

    val androidId: String

    /**
     * All four parameters are Strings in a different order from ProfileApi.exportUserData, so
     * swapped positional arguments compile without error.
     */
    suspend fun exportUserData(
        strLifting: String,
        strBody: String,
        strPreferences: String,
        exportCode: String,
    ): Boolean

    fun getSignInIntent(signInOptions: SignInOptions? = null): Intent

    fun registerAccountChange()

    fun updateUserName(userName: String?)

    suspend fun logout(): Boolean
}
