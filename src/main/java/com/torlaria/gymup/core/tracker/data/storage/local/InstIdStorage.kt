package com.torlaria.gymup.core.tracker.data.storage.local

/**
 * Storage for installation ID.
 */
internal interface InstIdStorage {
    /**
     * Null means no installation ID has been stored yet.
     */
    fun getInstId(): String?
    fun addInstId(instId: String)
}
