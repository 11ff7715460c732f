/*
 * Contract for reading and saving an install identifier string.
 */
package com.torlaria.gymup.appcore.tracker.data.storage.local

interface InstIdStorage {

    fun getInstId(): String?
    fun addInstId(instId: String)
}
