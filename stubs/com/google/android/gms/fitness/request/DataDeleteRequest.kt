// Stand-in for com.google.android.gms.fitness.request.DataDeleteRequest (play-services-fitness), not served by Maven Central.
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.DataType
import java.util.concurrent.TimeUnit

/**
 * Builds with no checks, unlike play-services-fitness, whose build throws without a valid time
 * interval or anything marked for deletion.
 */
class DataDeleteRequest private constructor(
    val startTimeMillis: Long,
    val endTimeMillis: Long,
    val dataTypes: List<DataType>,
    val deleteAllSessions: Boolean
) {
    class Builder {
        private var startTimeMillis = 0L
        private var endTimeMillis = 0L
        private val dataTypes = ArrayList<DataType>()
        private var deleteAllSessions = false

        fun setTimeInterval(startTime: Long, endTime: Long, unit: TimeUnit): Builder = apply {
            startTimeMillis = unit.toMillis(startTime)
            endTimeMillis = unit.toMillis(endTime)
        }

        fun addDataType(dataType: DataType): Builder = apply { dataTypes.add(dataType) }

        fun deleteAllSessions(): Builder = apply { deleteAllSessions = true }

        fun build(): DataDeleteRequest = DataDeleteRequest(startTimeMillis, endTimeMillis, dataTypes.toList(), deleteAllSessions)
    }
}
