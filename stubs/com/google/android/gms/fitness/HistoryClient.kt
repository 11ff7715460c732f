// Stand-in for com.google.android.gms.fitness.HistoryClient (play-services-fitness), not served by Maven Central.
package com.google.android.gms.fitness

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.request.DataDeleteRequest
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.TimeUnit

class HistoryClient internal constructor(private val account: GoogleSignInAccount) {

    /** Only sessions are stored, so only deleteAllSessions removes anything: every session overlapping the interval. */
    fun deleteData(request: DataDeleteRequest): Task<Void> {
        if (!Fitness.canWrite(account)) return Tasks.forException(SecurityException("No fitness write access"))
        if (request.deleteAllSessions) synchronized(Fitness) {
            Fitness.sessions[Fitness.key(account)]?.removeAll {
                it.getStartTime(TimeUnit.MILLISECONDS) <= request.endTimeMillis &&
                    it.getEndTime(TimeUnit.MILLISECONDS) >= request.startTimeMillis
            }
        }
        return Tasks.forResult(null)
    }
}
