package com.torlaria.gymup.core.tracker

import com.torlaria.gymup.core.tracker.data.TrackerDataRequest

/**
 * Gymup inner tracker data
 */
data class TrackerData(
    val sentTime: Long?,
    val trackerDataRequest: TrackerDataRequest?
)
