/*
 * Declares the profile contract that other features use for Google sign-in state, Drive and Fit
 * permission flags, the user name, device identifiers, in-app messages, suggestions, the latest
 * version and user data export; observable state is exposed as StateFlow values, and one-off slots
 * are mutable properties.
 */
package com.torlaria.gymup.feature.profile.domain

import android.content.Intent
import com.torlaria.gymup.feature.profile.data.entity.ImmediateMsg
import com.torlaria.gymup.feature.profile.data.entity.LatestVersion
import com.torlaria.gymup.feature.profile.data.entity.Suggestion
import com.torlaria.gymup.feature.profile.domain.entity.SignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import kotlinx.coroutines.flow.StateFlow

interface ProfileRepo {

    /**
     * Callers may omit the options, and then null is passed.
     */
    fun getSignInIntent(signInOptions: SignInOptions? = null): Intent
    val googleAccountFlow: StateFlow<GoogleSignInAccount?>
    val drivePermissionFlow: StateFlow<Boolean>
    val fitPermissionFlow: StateFlow<Boolean>
    val userNameFlow: StateFlow<String?>
    suspend fun logout(): Boolean
    var immediateMsg: ImmediateMsg?
    var suggestion: Suggestion?
    fun isSuggestionHidden(suggestion: Suggestion): Boolean
    /**
     * Paired with isSuggestionHidden, which is how callers can check a suggestion after it has
     * been hidden here.
     */
    fun hideSuggestion(suggestion: Suggestion)
    var latestVersion: LatestVersion?
    suspend fun exportUserData(strLifting: String, strBody: String, strPreferences: String, exportCode: String): Boolean
    val androidId: String?
    val instId: String?
    fun updateUserName(userName: String?)
    fun registerAccountChange()
}
