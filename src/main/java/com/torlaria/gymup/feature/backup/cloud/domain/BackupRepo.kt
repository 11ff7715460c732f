package com.torlaria.gymup.feature.backup.cloud.domain

/**
 * Local-data rebuild contract used by the backup flow after a restore.
 */
interface BackupRepo {
    /**
     * Refill all in-memory local caches after a backup restore so the UI sees restored data.
     */
    fun resetAllCachesAfterRestore()
}
