/*
 * Contract with a setup call and a suspending read of TrackerData.
 */
package com.torlaria.gymup.tracking.domain

interface SimpleTracker {

    fun init()

    suspend fun getCurrentTrackerData(): TrackerData

}
