/*
 * Categories of local backup, read from and written to file-name suffixes.
 */
package com.torlaria.gymup.backup_local.domain.entity

enum class BackupType {
    MANUAL,
    WORKOUT,
    UPGRADE,
    MIGRATE,
    UNKNOWN
}
