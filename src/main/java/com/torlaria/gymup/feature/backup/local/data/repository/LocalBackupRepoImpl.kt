/*
 * Treats the app's database file itself as the backup. Creating one saves preferences into the
 * database, optionally concentrates data into the file, and copies it into the backups directory
 * under a timestamped name. Listing reads that directory's .db files, newest first. Restoring
 * reverses this: the live database is closed, overwritten, reopened and used to rebuild
 * preferences and caches. Picked documents can also be imported into the directory.
 */
package com.torlaria.gymup.feature.backup.local.data.repository

import android.content.Context
import android.net.Uri

import androidx.documentfile.provider.DocumentFile

import com.torlaria.gymup.appcore.Environment
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.copyFileIfPossible
import com.torlaria.gymup.appcore.utils.copyTo
import com.torlaria.gymup.appcore.utils.deleteIfExists
import com.torlaria.gymup.feature.backup.cloud.domain.usecase.ResetAllCachesAfterRestoreUseCase
import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType
import com.torlaria.gymup.feature.backup.local.domain.entity.LocalBackup
import com.torlaria.gymup.feature.backup.local.domain.entity.fileNamePostfix
import com.torlaria.gymup.feature.backup.local.domain.repository.LocalBackupRepo
import com.torlaria.gymup.feature.training.domain.usecase.RecalcParamsIfNecessaryUseCase

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocalBackupRepoImpl(
    private val context: Context,
    private val prefProvider: PrefProvider,
    private val dbManager: DbManager,
    private val analyticManager: AnalyticManager,
    private val recalcParamsIfNecessaryUseCase: RecalcParamsIfNecessaryUseCase,
    private val storageManager: StorageManager,
    private val resetAllCachesAfterRestoreUseCase: ResetAllCachesAfterRestoreUseCase,
) : LocalBackupRepo {

    /**
     * Any exception thrown while saving preferences, concentrating data or copying the file is
     * swallowed here and reported only as false.
     */
    override fun backup(backupType: BackupType, needConcentrateData: Boolean): Boolean {
        return runCatching {
            doLocalBackup(backupType, needConcentrateData)
        }.isSuccess
    }

    override fun getBackups(): List<LocalBackup> {
        return getLocalBackups().map { it.toDomain() }
    }

    override fun restoreBackup(localBackup: LocalBackup): Boolean {
        return restoreLocal(File(localBackup.path))
    }

    override fun deleteBackup(localBackup: LocalBackup): Boolean {
        return File(localBackup.path).deleteIfExists()
    }

    override fun copyPickedFileToBackups(uri: String?): Boolean {
        val uriSafe = uri?.let { Uri.parse(it) } ?: return false
        val docFile = DocumentFile.fromSingleUri(context, uriSafe) ?: return false
        return try {
            val backupsDir = storageManager.backupsDir
            val targetPath = backupsDir + "/" + docFile.name
            // Canonical paths resolve names such as "../x.db" or names with nested separators, so
            // a document whose name would place the file anywhere but directly inside backupsDir
            // is refused.
            if (File(targetPath).canonicalFile.parentFile != File(backupsDir).canonicalFile) {
                return false
            }
            MyLib.saveFileFromUri(
                context,
                uriSafe,
                targetPath
            )
            true
        } catch (e: Throwable) {
            false
        }
    }

    private fun getLocalBackups(): List<File> = buildList {
        val backupsDir = File(storageManager.backupsDir)
        // listFiles returns null when the directory is missing or unreadable, which yields an
        // empty list rather than an error.
        backupsDir.listFiles()?.forEach { file ->
            if (file.name.endsWith(".db")) {
                add(file)
            }
        }
        // Newest backups first
        sortByDescending { it.lastModified() }
    }

    /**
     * Restore data from the file to new database.
     * @param backupFile The file with the backup
     */
    private fun restoreLocal(backupFile: File): Boolean {
        // Order matters: the database is closed before its file is overwritten and reopened only
        // afterwards, and preferences are rebuilt from the restored database. The copy result is
        // returned, but the reinitialising steps run even if the copy failed.
        prefProvider.clearAll()
        val oldDbPath = dbManager.db.path
        dbManager.closeDb()

        val result = copyFileIfPossible(backupFile, File(oldDbPath))
        dbManager.initDb()
        prefProvider.updateSharedPrefsFromDB("200")
        analyticManager.logEvent("backup_localRestored", null)
        resetAllCachesAfterRestoreUseCase.execute()

        // Recalculate parameters in the background
        CoroutineScope(Dispatchers.IO).launch {
            recalcParamsIfNecessaryUseCase.execute()
        }
        return result
    }

    /**
     * Back up user data to local storage.
     * @param backupType The type of backup
     */
    private fun doLocalBackup(
        backupType: BackupType,
        needConcentrateData: Boolean
    ) {
        // Preferences are written into the database first so the copied file carries them, and
        // restoreLocal reads them back with updateSharedPrefsFromDB.
        prefProvider.saveAllSharedPrefsInDB()
        if (needConcentrateData) {
            dbManager.concentrateAllDataInDbFile()
        }
        File(dbManager.db.path).copyTo(File(storageManager.backupsDir, getBackupName(backupType)))
        analyticManager.logEvent("backup_localCreated", null)
    }

    private fun getBackupName(backupType: BackupType): String {
        val prefix = if (Environment.debugMode) "debug_" else ""
        val dateTimeFormat = SimpleDateFormat("yyyy.MM.dd-HH.mm.ss", Locale.getDefault())
        val now = System.currentTimeMillis()
        val postfix = backupType.fileNamePostfix
        // The name is an optional "debug_" prefix, the current local time from most to least
        // significant field, the type's postfix and ".db". getLocalBackups needs that suffix to
        // list the file.
        return prefix + dateTimeFormat.format(now) + postfix + ".db"
    }
}
