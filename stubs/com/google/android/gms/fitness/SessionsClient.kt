// Stand-in for com.google.android.gms.fitness.SessionsClient (play-services-fitness), not served by Maven Central.
package com.google.android.gms.fitness

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.data.Session
import com.google.android.gms.fitness.request.SessionInsertRequest
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class SessionsClient internal constructor(private val account: GoogleSignInAccount) {

    /** A session with the identifier of a stored one replaces it. */
    fun insertSession(request: SessionInsertRequest): Task<Void> {
        if (!Fitness.canWrite(account)) return Tasks.forException(SecurityException("No fitness write access"))
        synchronized(Fitness) {
            val list = Fitness.sessions.getOrPut(Fitness.key(account)) { ArrayList() }
            list.removeAll { it.identifier != null && it.identifier == request.session.identifier }
            list.add(request.session)
        }
        return Tasks.forResult(null)
    }

    /** The sessions stored for this account (read-back of the in-memory store). */
    fun readSessions(): Task<List<Session>> =
        synchronized(Fitness) { Tasks.forResult(Fitness.sessions[Fitness.key(account)].orEmpty().toList()) }
}
