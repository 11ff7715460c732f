// Stand-in for com.google.android.gms.fitness.data.Session (play-services-fitness), not served by Maven Central.
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

class Session private constructor(
    val name: String?,
    val identifier: String?,
    val activity: String?,
    private val startTimeMillis: Long,
    private val endTimeMillis: Long
) {
    fun getStartTime(unit: TimeUnit): Long = unit.convert(startTimeMillis, TimeUnit.MILLISECONDS)

    fun getEndTime(unit: TimeUnit): Long = unit.convert(endTimeMillis, TimeUnit.MILLISECONDS)

    class Builder {
        private var name: String? = null
        private var identifier: String? = null
        private var activity: String? = null
        private var startTimeMillis = 0L
        private var endTimeMillis = 0L

        fun setName(name: String): Builder = apply { this.name = name }
        fun setIdentifier(identifier: String): Builder = apply { this.identifier = identifier }
        fun setActivity(activity: String): Builder = apply { this.activity = activity }
        fun setStartTime(time: Long, unit: TimeUnit): Builder = apply { startTimeMillis = unit.toMillis(time) }
        fun setEndTime(time: Long, unit: TimeUnit): Builder = apply { endTimeMillis = unit.toMillis(time) }
        // The library's build throws when no start time was set; this one accepts anything, so a
        // session may start and end at 0.
        fun build(): Session = Session(name, identifier, activity, startTimeMillis, endTimeMillis)
    }
}
