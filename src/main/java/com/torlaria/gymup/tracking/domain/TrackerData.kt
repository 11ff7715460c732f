/*
 * Pairs a nullable sent time with a nullable tracker request.
 */
package com.torlaria.gymup.tracking.domain

import com.torlaria.gymup.tracking.data.TrackerDataRequest

data class TrackerData(
    val sentTime: Long?,
    val trackerDataRequest: TrackerDataRequest?
)
