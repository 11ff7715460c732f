// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), not served by Maven Central.
// The token comes from the system property gymup.fcm.token; without it the token task fails.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {

    val token: Task<String>
        get() {
            val value = System.getProperty("gymup.fcm.token")
            return if (value.isNullOrEmpty()) Tasks.forException(IllegalStateException("No FCM token set (gymup.fcm.token)"))
            else Tasks.forResult(value)
        }

    companion object {
        private val shared by lazy { FirebaseMessaging() }

        /**
         * Needs no initialised FirebaseApp here, unlike the library, which throws without one.
         */
        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}
