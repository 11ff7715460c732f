package com.torlaria.gymup.core.tracker

/**
 * An interface for gathering tracker data.
 */
interface SimpleTracker {

    /**
     * Unique instance id
     */
    val instId: String

    /**
     * Android System ID
     */
    val androidId: String

    fun init()

    /**
     * A suspend function, so it must be called from a coroutine.
     */
    suspend fun getCurrentTrackerData(): TrackerData
}
