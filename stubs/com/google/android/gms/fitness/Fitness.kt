// Stand-in for com.google.android.gms.fitness.Fitness (play-services-fitness), not served by Maven Central.
// No Fit service: sessions the app inserts are kept in memory per account and returned by
// SessionsClient.readSessions; a request fails when the account was not granted fitness write access.
package com.google.android.gms.fitness

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.data.Session

object Fitness {

    internal val sessions = HashMap<String, MutableList<Session>>()

    @JvmStatic
    fun getSessionsClient(context: Context, account: GoogleSignInAccount): SessionsClient = SessionsClient(account)

    @JvmStatic
    fun getHistoryClient(context: Context, account: GoogleSignInAccount): HistoryClient = HistoryClient(account)

    internal fun key(account: GoogleSignInAccount): String = account.email ?: account.id ?: ""

    internal fun canWrite(account: GoogleSignInAccount): Boolean =
        account.grantedScopes.any { it.scopeUri.startsWith("fitness.") && it.scopeUri.endsWith(".write") }
}
