// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth), not served by
// Maven Central. See GoogleSignIn.kt for the local account.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(
    private val context: Context,
    private val options: GoogleSignInOptions
) {
    /** No sign-in screen exists: asking for the intent signs the local account in with the requested scopes. */
    val signInIntent: Intent
        get() {
            GoogleSignIn.signIn(options.scopes)
            return Intent(ACTION_SIGN_IN).setPackage(context.packageName)
        }

    fun revokeAccess(): Task<Void> {
        GoogleSignIn.signOut()
        return Tasks.forResult(null)
    }

    companion object {
        const val ACTION_SIGN_IN = "stub.google.signin.SIGN_IN"
    }
}
