/*
 * Sends FCM tokens to the server and keeps the latest unsent one for a retry. Construction retries
 * any token stored under "fcmTokenToSend", and start collects newTokens on an IO scope. Both paths
 * go through sendToken, which writes the outcome back to that same preference key.
 */
package com.torlaria.gymup.appcore.notification.fcm.data

import android.content.Context
import com.torlaria.gymup.appcore.notification.fcm.data.storage.SaveTokenRequest
import com.torlaria.gymup.appcore.notification.fcm.data.storage.TokenStorage
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.tracker.SimpleTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

/** Listens [TokenStorage.newTokens] and send token to the server */
class TokenHandler(
    private val context: Context,
    private val tokenStorage: TokenStorage,
    private val simpleTracker: SimpleTracker,
    private val prefProvider: PrefProvider,
) {
    private var listenTokensJob: Job? = null

    fun start() {
        // Cancels an active earlier collection so that each new token is sent only once.
        if (listenTokensJob?.isActive == true) listenTokensJob?.cancel()

        listenTokensJob = tokenStorage.newTokens
            .onEach { token ->
                sendToken(token)
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * The retry runs at construction, before start, so it may overlap with the sending of a fresh
     * token.
     */
    init {
        sendSavedTokenIfNecessary()
    }

    /** Called on init to send previously failed token to the server */
    private fun sendSavedTokenIfNecessary() {
        // No stored token means there is no earlier failure to retry.
        val token = prefProvider.getStringOrNull("fcmTokenToSend") ?: return

        // The send is launched without waiting, so the constructor returns at once.
        CoroutineScope(Dispatchers.IO).launch {
            sendToken(token)
        }
    }

    private suspend fun sendToken(token: String) {
        // A missing androidId or instId is sent as an empty string, not as null.
        val saveTokenRequest = SaveTokenRequest(
            appId = context.packageName,
            deviceId = simpleTracker.androidId.orEmpty(),
            instId = simpleTracker.instId.orEmpty(),
            token = token
        )

        val success = tokenStorage.sendToken(saveTokenRequest)

        Timber.i("saveTokenRequest=$saveTokenRequest success=$success")

        // In case of success, remove token from preferences, else - save token
        val tokenToSave : String? = if (success) null else token
        // Only one key is kept. If token A fails and token B later succeeds, the key is cleared
        // and A is not retried.
        prefProvider.saveString("fcmTokenToSend", tokenToSave)
    }
}
