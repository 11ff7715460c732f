/*
 * Tracker contract: init with an API key, then read current data and identifiers.
 */
package com.torlaria.gymup.appcore.tracker

interface SimpleTracker {
    fun init(apiKey: String)
    suspend fun getCurrentTrackerData(): TrackerData?
    val androidId: String?
    val instId: String?
}
