/*
 * Collects the device's push token into a single shared flow, whether it comes from a callback or
 * from an explicit fetch from Firebase, and separately uploads a token to the backend. Collectors
 * of newTokens see every token emitted while they are subscribed. Errors while fetching or sending
 * are caught and come back as null or false.
 */
package com.torlaria.gymup.appcore.notification.fcm.data.storage

import com.torlaria.gymup.appcore.network.data.model.BackendResponse
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class TokenStorage(private val pushApi: PushApi) {
    /**
     * With the default settings (no replay, no buffer), a token emitted while nobody is collecting
     * is dropped, and emit suspends until current subscribers receive it.
     */
    private val _newTokens = MutableSharedFlow<String>()
    val newTokens: SharedFlow<String> = _newTokens.asSharedFlow()

    fun onTokenReceived(token: String) {
        // Each call starts a new IO-dispatcher scope so that a caller that cannot suspend can
        // still emit; the job is not tied to any lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            _newTokens.emit(token)
        }
    }

    /**
     * Yields null when the Firebase task fails, and only a non-null token is emitted.
     */
    suspend fun requestFcmToken(): String? {
        val token = runCatching {
            FirebaseMessaging.getInstance().token.await()
        }.getOrNull()
        if (token != null) _newTokens.emit(token)
        return token
    }

    suspend fun sendToken(saveTokenRequest: SaveTokenRequest): Boolean {
        val apiResponse: BackendResponse? = runCatching {
            pushApi.saveToken(saveTokenRequest)
        }.getOrNull()
        // A caught exception gives a null response, so both that case and a response whose success
        // is not true return false.
        return apiResponse?.success == true
    }
}
