/*
 * Backs up and restores the app's SQLite database through Google Drive, using the Google account
 * the profile repo currently holds. Each public operation first builds a Drive helper from that
 * account and returns null or false when there is none. Backups sit in a "gymup_backups" folder:
 * listing keeps only ".db" files from it, and an upload first copies preferences into the database
 * and names the file by time and backup type. A restore closes the database, replaces its file,
 * reopens it, reloads preferences and caches, then starts a parameter recalculation in the
 * background.
 */
package com.torlaria.gymup.backup.data

import android.content.Context
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.backup.domain.BackupRepo
import com.torlaria.gymup.backup.domain.CloudBackupDbRepo
import com.torlaria.gymup.backup.domain.GoogleDriveFileHolder
import com.torlaria.gymup.backup_local.domain.entity.BackupType
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.training.domain.usecase.RecalcParamsIfNecessaryUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class CloudBackupDbRepoImpl(
    private val context: Context,
    private val backupRepo: BackupRepo,
    private val prefRepo: PrefRepo,
    private val dbManager: DbManager,
    private val profileRepo: ProfileRepo,
    private val analyticRepo: AnalyticRepo,
    private val recalcParamsIfNecessaryUseCase: RecalcParamsIfNecessaryUseCase
) : CloudBackupDbRepo {

    /**
     * A new helper is built on every call from whichever account is current at that moment; null
     * means no account is signed in.
     */
    private fun getDriveServiceHelper(): DriveServiceHelper? {
        val currentAcc = profileRepo.googleAccountFlow.value ?: return null
        val googleDriveService = DriveServiceHelper.getGoogleDriveService(context, currentAcc, "GymUp")
        return DriveServiceHelper(googleDriveService)
    }

    /**
     * Null reports a failed Drive query, while an empty list means the backup folder does not
     * exist yet.
     */
    override suspend fun getDriveBackups(): List<GoogleDriveFileHolder>? {
        val driveServiceHelper = getDriveServiceHelper()?: return null
        val backupDirList =
            searchAliveFolder(driveServiceHelper, "gymup_backups")
                ?: return null
        if (backupDirList.isEmpty()) {
            return emptyList()
        }

        // If several alive folders share the name, only the first one's files are listed.
        val backupDir = backupDirList[0]
        val folderInfoList = queryNotRemovedFiles(driveServiceHelper, backupDir.id)
            ?: return null

        return folderInfoList.filter { it.name?.endsWith(".db") == true }
    }

    override suspend fun backupToDrive(
        backupType: BackupType,
        needConcentrateData: Boolean
    ): Boolean {
        val driveServiceHelper = getDriveServiceHelper()?: return false
        val backupDirList =
            searchAliveFolder(driveServiceHelper, "gymup_backups")
                ?: return false

        // The first existing folder is reused; otherwise one is created, and if creation also
        // yields null the backup fails.
        val backupDriveDir = backupDirList.getOrNull(0)
            ?: createFolderIfNotExist(driveServiceHelper, "gymup_backups", null)
            ?: return false
        val backupCloudName = getBackupName(backupType)
        return uploadBackup(
            driveServiceHelper, backupDriveDir.id!!, backupCloudName, needConcentrateData
        )
    }

    override suspend fun removeBackup(backupId: String): Boolean {
        val driveServiceHelper = getDriveServiceHelper()?: return false
        return deleteFolderFile(driveServiceHelper, backupId)
    }

    override suspend fun restoreFromDrive(googleDriveFileHolder: GoogleDriveFileHolder): Boolean {
        val driveServiceHelper = getDriveServiceHelper()?: return false

        // The path is read before the database is closed, and the database is reopened with initDb
        // on both the failure and the success path.
        val currentDbPath = dbManager.db.path
        dbManager.closeDb()
        val currentDbFile = File(currentDbPath)
        // The download truncates the db file first, so a copy is put back if it fails.
        val savedCopy = File(context.cacheDir, currentDbFile.name + ".bak")
        currentDbFile.copyTo(savedCopy, overwrite = true)
        if (!downloadFile(driveServiceHelper, currentDbFile, googleDriveFileHolder.id)
        ) {
            savedCopy.copyTo(currentDbFile, overwrite = true)
            savedCopy.delete()
            dbManager.initDb()
            return false
        }
        savedCopy.delete()

        // Preferences are cleared and then rebuilt from the restored database after it reopens, so
        // the app ends up with the preferences stored in the backup.
        prefRepo.clearAll()
        dbManager.initDb()
        prefRepo.updateSharedPrefsFromDB()

        analyticRepo.logEvent("backup_cloudRestored", null)
        backupRepo.resetAllCachesAfterRestore()
        // The recalculation runs in a detached IO scope, so this method returns true without
        // waiting for it.
        CoroutineScope(Dispatchers.IO).launch {
            recalcParamsIfNecessaryUseCase.execute()
        }
        return true
    }

    /**
     * Produces names such as "yyyy.MM.dd-HH.mm.ss_workout.db" with real digits, prefixed by
     * "debug_" in debug mode; UNKNOWN reuses the "_manual" tag.
     */
    private fun getBackupName(backupType: BackupType): String {
        val debugTag = if (GymupApp.debugMode) "debug_" else ""
        val dateTimeTag = SimpleDateFormat("yyyy.MM.dd-HH.mm.ss", Locale.getDefault())
            .format(System.currentTimeMillis())
        val backupTag = when (backupType) {
            BackupType.WORKOUT -> "_workout"
            BackupType.MANUAL -> "_manual"
            BackupType.UPGRADE -> "_upgrade"
            BackupType.MIGRATE -> "_migrate"
            BackupType.UNKNOWN -> "_manual"
        }
        return "$debugTag$dateTimeTag${backupTag}.db"
    }

    private suspend fun uploadBackup(
        driveServiceHelper: DriveServiceHelper, driveDirId: String, fileName: String,
        needConcentrateData: Boolean
    ): Boolean {
        // Preferences are written into the database before it is uploaded, so the single .db file
        // carries them; restore reads them back through updateSharedPrefsFromDB.
        prefRepo.saveAllSharedPrefsInDB()
        if (needConcentrateData) {
            dbManager.concentrateAllDataInDbFile()
        }
        val currentDbFile = File(dbManager.db.path)
        val isUploadSuccessful = uploadFile(
            driveServiceHelper, currentDbFile,
            DriveServiceHelper.EXPORT_TYPE_SQLITE, driveDirId, fileName
        )
        // The creation event is logged only after a successful upload.
        if (isUploadSuccessful) {
            analyticRepo.logEvent("backup_cloudCreated", null)
        }
        return isUploadSuccessful
    }
}
