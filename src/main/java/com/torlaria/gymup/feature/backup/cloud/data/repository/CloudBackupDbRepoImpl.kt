/*
 * Backs up the app's SQLite database to a Google Drive folder for the signed-in account, and
 * restores it from there. Each public operation first builds a Drive helper from the current
 * Google account, and returns null or false when there is none. An upload writes shared
 * preferences into the database, can concentrate all data into the file, and then sends the file
 * under a timestamped name. A restore closes the database and keeps a copy in the cache directory,
 * then downloads over the file and puts the copy back if the download fails. After a successful
 * restore, preferences are rebuilt from the database, caches are reset and a parameter
 * recalculation starts in the background.
 */
package com.torlaria.gymup.feature.backup.cloud.data.repository

import android.content.Context
import com.torlaria.gymup.appcore.Environment
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.backup.cloud.data.DriveServiceHelper
import com.torlaria.gymup.feature.backup.cloud.data.createFolderIfNotExist
import com.torlaria.gymup.feature.backup.cloud.data.deleteFolderFile
import com.torlaria.gymup.feature.backup.cloud.data.downloadFile
import com.torlaria.gymup.feature.backup.cloud.data.queryNotRemovedFiles
import com.torlaria.gymup.feature.backup.cloud.data.searchAliveFolder
import com.torlaria.gymup.feature.backup.cloud.data.uploadFile
import com.torlaria.gymup.feature.backup.cloud.domain.CloudBackupDbRepo
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder
import com.torlaria.gymup.feature.backup.cloud.domain.usecase.ResetAllCachesAfterRestoreUseCase
import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.training.domain.usecase.RecalcParamsIfNecessaryUseCase
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CloudBackupDbRepoImpl(
    private val context: Context,
    private val prefProvider: PrefProvider,
    private val dbManager: DbManager,
    private val profileManager: ProfileManager,
    private val analyticManager: AnalyticManager,
    private val recalcParamsIfNecessaryUseCase: RecalcParamsIfNecessaryUseCase,
    private val resetAllCachesAfterRestoreUseCase: ResetAllCachesAfterRestoreUseCase,
) : CloudBackupDbRepo {
    private companion object {
        private const val FOLDER_NAME_GYMUP = "gymup_backups"
        private const val BACKUP_CLOUD_CREATED = "backup_cloudCreated"
        private const val BACKUP_CLOUD_RESTORED = "backup_cloudRestored"
        private const val BACKUP_VERSION = "200"
    }

    /**
     * Returns null when there is no account or the folder search fails, and an empty list when no
     * folder exists. Otherwise it returns only the ".db" files from the first matching folder, and
     * a null file query stays null.
     */
    override suspend fun getDriveBackups(): List<GoogleDriveFileHolder>? {
        val driveHelper = getDriveServiceHelper() ?: return null
        val files = searchAliveFolder(driveHelper, FOLDER_NAME_GYMUP) ?: return null
        if (files.isEmpty()) return emptyList()

        return queryNotRemovedFiles(
            driveHelper,
            files[0].id
        )?.filter { it.name?.endsWith(".db") == true }
    }

    override suspend fun backupToDrive(
        backupType: BackupType,
        needConcentrateData: Boolean
    ): Boolean {
        val driveHelper = getDriveServiceHelper() ?: return false

        val folders = searchAliveFolder(driveHelper, FOLDER_NAME_GYMUP) ?: return false
        // Reuses the first existing folder and creates one only when none is found. A failed
        // creation ends the backup with false.
        val parentFolder = folders.firstOrNull()
            ?: createFolderIfNotExist(driveHelper, FOLDER_NAME_GYMUP, null) ?: return false
        val parentFolderId = parentFolder.id!!

        val newBackupName = getBackupName(backupType)

        return uploadBackup(
            driveServiceHelper = driveHelper,
            folderId = parentFolderId,
            destName = newBackupName,
            needConcentrateData = needConcentrateData
        )
    }

    override suspend fun restoreFromDrive(googleDriveFileHolder: GoogleDriveFileHolder): Boolean {
        val driveHelper = getDriveServiceHelper() ?: return false
        // The path is read before closing, so the same file can be copied, overwritten and
        // reopened.
        val targetFilePath = dbManager.db.path
        dbManager.closeDb()
        val savedCopy = File(context.cacheDir, File(targetFilePath).name + ".bak")
        // This copy is the rollback point if the download fails.
        File(targetFilePath).copyTo(savedCopy, overwrite = true)

        downloadFile(
            driveHelper,
            File(targetFilePath),
            googleDriveFileHolder.id
        ).not().let {
            // The flag is true when the download failed. The saved copy is written back and
            // deleted, and the database is reopened, so the previous data stays and the call
            // returns false.
            if (it) {
                savedCopy.copyTo(File(targetFilePath), overwrite = true)
                savedCopy.delete()
                dbManager.initDb()
                return false
            }
        }
        savedCopy.delete()
        // Preferences are cleared before the reopen and then refilled from the restored database,
        // so values from before the restore do not remain.
        prefProvider.clearAll()
        dbManager.initDb()
        prefProvider.updateSharedPrefsFromDB(BACKUP_VERSION)
        analyticManager.logEvent(BACKUP_CLOUD_RESTORED, null)
        resetAllCachesAfterRestoreUseCase.execute()
        // The recalculation runs in a new IO scope that is not tied to the caller, so true is
        // returned without waiting for it.
        CoroutineScope(Dispatchers.IO).launch { recalcParamsIfNecessaryUseCase.execute() }
        return true
    }

    override suspend fun removeBackup(backupId: String?): Boolean {
        val driveHelper = getDriveServiceHelper() ?: return false
        return deleteFolderFile(driveHelper, backupId)
    }

    /**
     * Returns null when no Google account is signed in. Otherwise it builds a new Drive service
     * for that account on every call.
     */
    private fun getDriveServiceHelper(): DriveServiceHelper? {
        val googleAccount = profileManager.googleAccountFlow.value
        if (googleAccount == null) {
            return null
        }

        val googleDriveService = DriveServiceHelper.getGoogleDriveService(
            context,
            googleAccount,
            "GymUp"
        )
        return DriveServiceHelper(googleDriveService)
    }

    /**
     * The name is an optional "debug_" prefix, a "yyyy.MM.dd-HH.mm.ss" timestamp in the default
     * locale and a type suffix, so names sort by time. UNKNOWN shares the "_manual" suffix.
     */
    private fun getBackupName(backupType: BackupType): String {
        val sDebug = if (Environment.debugMode) "debug_" else ""
        val sDateAndTime: String? =
            SimpleDateFormat("yyyy.MM.dd-HH.mm.ss", Locale.getDefault())
                .format(System.currentTimeMillis())
        val sBackupType: String? = when (backupType) {
            BackupType.WORKOUT -> "_workout"
            BackupType.UPGRADE -> "_upgrade"
            BackupType.MIGRATE -> "_migrate"
            BackupType.MANUAL, BackupType.UNKNOWN -> "_manual"
        }
        return sDebug + sDateAndTime + sBackupType + ".db"
    }

    /**
     * @param destName name of saved file
     * @param needConcentrateData whether all data should be concentrated in the db file before upload
     */
    private suspend fun uploadBackup(
        driveServiceHelper: DriveServiceHelper,
        folderId: String,
        destName: String,
        needConcentrateData: Boolean
    ): Boolean {
        // Preferences go into the database first so the uploaded file carries them, and
        // restoreFromDrive reads them back.
        prefProvider.saveAllSharedPrefsInDB()
        if (needConcentrateData) dbManager.concentrateAllDataInDbFile()

        // The live database file itself is uploaded, with no separate copy.
        val tempFile = File(dbManager.db.path)

        uploadFile(
            driveServiceHelper,
            tempFile,
            DriveServiceHelper.EXPORT_TYPE_SQLITE,
            folderId,
            destName
        ).not().let {
            // A failed upload returns false without logging the creation event.
            if (it) return false
        }

        analyticManager.logEvent(BACKUP_CLOUD_CREATED, null)
        return true
    }
}
