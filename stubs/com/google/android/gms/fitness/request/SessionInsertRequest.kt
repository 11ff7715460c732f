// Stand-in for com.google.android.gms.fitness.request.SessionInsertRequest (play-services-fitness), not served by Maven Central.
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.Session

class SessionInsertRequest private constructor(val session: Session) {

    class Builder {
        private var session: Session? = null

        fun setSession(session: Session): Builder = apply { this.session = session }

        /**
         * Unlike the library, a session with no end time passes here.
         */
        fun build(): SessionInsertRequest =
            SessionInsertRequest(checkNotNull(session) { "Must specify a valid session" })
    }
}
