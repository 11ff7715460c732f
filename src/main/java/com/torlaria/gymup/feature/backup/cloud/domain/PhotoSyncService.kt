/*
 * Starts a photo upload, download or both, reports state through syncState, and can cancel.
 */
package com.torlaria.gymup.feature.backup.cloud.domain

import kotlinx.coroutines.flow.StateFlow

interface PhotoSyncService {
    val syncState: StateFlow<SyncState?>

    fun syncPhotos(upload: Boolean, download: Boolean)

    fun cancelOperation()
}
