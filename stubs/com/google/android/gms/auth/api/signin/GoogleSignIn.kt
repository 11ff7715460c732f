// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth), not served by Maven Central.
// One local account: its name and e-mail come from the system properties gymup.account.name and
// gymup.account.email; with neither set nobody is signed in. The account starts signed in; revokeAccess signs
// it out and clears its scopes; asking a client for its sign-in intent signs it in again and grants the
// scopes that client's options request. GoogleSignInAccount, GoogleSignInOptions and Scope are the real
// classes from play-services-base/basement.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {

    private var signedIn = true
    private val grantedScopes = LinkedHashSet<Scope>()

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(context, options)

    @JvmStatic
    @Synchronized
    fun getLastSignedInAccount(context: Context?): GoogleSignInAccount? {
        val name = System.getProperty("gymup.account.name")?.takeIf { it.isNotBlank() }
        val email = System.getProperty("gymup.account.email")?.takeIf { it.isNotBlank() }
        if (!signedIn || (name == null && email == null)) return null
        val key = email ?: name!!
        // Public factory of the served GoogleSignInAccount: (id, idToken, email, displayName, givenName,
        // familyName, photoUrl, expirationTimeSecs, obfuscatedIdentifier, grantedScopes).
        return GoogleSignInAccount.zaa(
            key, null, email, name, name?.substringBefore(' '), name?.substringAfter(' ', "")?.ifEmpty { null },
            null, Long.MAX_VALUE / 2000, key, HashSet(grantedScopes)
        )
    }

    /**
     * The result of the sign-in intent: the signed-in account, or a failed task when nobody is signed in.
     */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val account = getLastSignedInAccount(null)
        return if (account != null) Tasks.forResult(account)
        else Tasks.forException(IllegalStateException("not signed in"))
    }

    @JvmStatic
    fun hasPermissions(account: GoogleSignInAccount?, vararg scopes: Scope): Boolean =
        account != null && account.grantedScopes.containsAll(scopes.toList())

    @JvmStatic
    fun hasPermissions(account: GoogleSignInAccount?, extension: GoogleSignInOptionsExtension): Boolean =
        account != null && account.grantedScopes.containsAll(extension.impliedScopes.orEmpty())

    @Synchronized
    internal fun signIn(scopes: Collection<Scope>) {
        signedIn = true
        grantedScopes.addAll(scopes)
    }

    @Synchronized
    internal fun signOut() {
        signedIn = false
        grantedScopes.clear()
    }
}
