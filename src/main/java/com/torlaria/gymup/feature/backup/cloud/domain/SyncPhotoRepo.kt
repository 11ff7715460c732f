package com.torlaria.gymup.feature.backup.cloud.domain

import kotlinx.coroutines.flow.StateFlow

/**
 * Backend-agnostic photo-sync contract.
 */
interface SyncPhotoRepo {
    /** Current sync state; observers use it to drive the UI. */
    val syncState: StateFlow<SyncState?>

    /**
     * Upload local photos and/or download remote photos.
     * Progress flows through [syncState].
     */
    fun syncPhotos(upload: Boolean, download: Boolean)

    /** Cancel an in-progress sync. */
    fun cancelOperation()
}
