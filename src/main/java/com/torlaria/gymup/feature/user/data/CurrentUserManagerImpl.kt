/*
 * Keeps the current user in memory and publishes it as a StateFlow. setCurrentUser updates the
 * property and the flow together so readers of either agree. Construction seeds both from the
 * trainerModeEnabled preference.
 */
package com.torlaria.gymup.feature.user.data

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CurrentUserManagerImpl(
    private val prefProvider: PrefProvider,
) : CurrentUserManager {
    override var currentUser: CurrentUser? = null
        private set
    private val currentUserFlow = MutableStateFlow<CurrentUser?>(null)

    init {
        resetCurrentUser()
    }

    override fun setCurrentUser(value: CurrentUser?) {
        currentUser = value
        currentUserFlow.value = value
    }

    override fun listenCurrentUser(): StateFlow<CurrentUser?> {
        return currentUserFlow.asStateFlow()
    }

    override fun resetCurrentUser() {
        val trainerModeEnabled = prefProvider.getBoolean("trainerModeEnabled", false)
        // With trainer mode on this sets CurrentUser(null); with it off it sets no user at all
        // (null).
        setCurrentUser(if (trainerModeEnabled) CurrentUser(null) else null)
    }
}
