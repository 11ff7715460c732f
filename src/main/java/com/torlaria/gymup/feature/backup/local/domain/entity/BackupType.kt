package com.torlaria.gymup.feature.backup.local.domain.entity

/** Тип бэкапа */
enum class BackupType {
    MANUAL, // свободный бэкап
    WORKOUT, // бэкап после тренировки
    UPGRADE, // бэкап перед обновлением версии БД
    MIGRATE, // для миграции
    /**
     * Set for file names with no known postfix; saved as manual.
     */
    UNKNOWN
}
