/*
 * Tracker snapshot pairing a sent time with a request; either may be null.
 */
package com.torlaria.gymup.appcore.tracker

import com.torlaria.gymup.appcore.tracker.data.TrackerDataRequest

data class TrackerData(
    val sentTime: Long?,
    val trackerDataRequest: TrackerDataRequest?
)
