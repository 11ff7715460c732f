/*
 * Creates, lists, restores, deletes and imports local backups, each being a copy of the app's
 * database file kept in the backups directory. Making a backup first writes the shared preferences
 * into the database, optionally concentrates the data, and then copies the database file under a
 * timestamped name. Restoring runs the same path in reverse: it clears the preferences, swaps the
 * database file while the database is closed, reopens it and reloads the preferences from it.
 * Making a backup and importing a picked file both turn any exception into a false result.
 */
package com.torlaria.gymup.backup_local.data.repository

import android.content.Context
import android.net.Uri

import androidx.documentfile.provider.DocumentFile

import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.backup.domain.BackupRepo
import com.torlaria.gymup.backup_local.domain.entity.BackupType
import com.torlaria.gymup.backup_local.domain.entity.LocalBackup
import com.torlaria.gymup.backup_local.domain.entity.getFileNamePostfix
import com.torlaria.gymup.backup_local.domain.repository.LocalBackupRepo
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.utils.copyTo
import com.torlaria.gymup.common.utils.deleteIfExists
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.usecase.RecalcParamsIfNecessaryUseCase

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Repository implementation performs low-level data access operations such as
// interacting with a local database and managing files. It follows
// the domain layer contract and exposes clean functions for use by use cases.
class LocalBackupRepoImpl(
    private val context: Context,
    private val prefRepo: PrefRepo,
    private val dbManager: DbManager,
    private val backupRepo: BackupRepo,
    private val analyticRepo: AnalyticRepo,
    private val recalcParamsIfNecessaryUseCase: RecalcParamsIfNecessaryUseCase
) : LocalBackupRepo {

    override fun backup(backupType: BackupType, needConcentrateData: Boolean): Boolean {
        // A failure at any step of saving preferences, concentrating or copying makes this return
        // false, so callers never see the exception.
        return runCatching {
            doLocalBackup(backupType, needConcentrateData)
        }.isSuccess
    }

    override fun getBackups(): List<LocalBackup> {
        return getLocalBackups().map { toDomain(it) }
    }

    override fun restoreBackup(localBackup: LocalBackup): Boolean {
        return restoreLocal(backupFile = File(localBackup.path))
    }

    override fun deleteBackup(localBackup: LocalBackup): Boolean {
        return File(localBackup.path).deleteIfExists()
    }

    override fun copyPickedFileToBackups(uri: Uri?): Boolean {
        if (uri == null) return false
        val targetDocument = DocumentFile.fromSingleUri(context, uri) ?: return false
        // Taking File(it).name keeps only the last path segment, so a picked name such as "a/b.db"
        // becomes "b.db" and the copy lands directly in the backups directory.
        val fileName = targetDocument.name?.let { File(it).name }
        // The names "." and ".." would resolve to the directory itself or to its parent rather
        // than to a file, so they are rejected.
        if (fileName.isNullOrEmpty() || fileName == "." || fileName == "..") return false

        return runCatching {
            MyLib.saveFileFromUri(context, uri, "${StorageHelper.BACKUPS_DIR}/$fileName")
            true
        }.isSuccess
    }

    /**
     * Returns files of local backups
     */
    private fun getLocalBackups(): List<File> {
        val backups = mutableListOf<File>()
        // listFiles gives null when the directory is missing or unreadable, and in that case the
        // result is an empty list.
        File(StorageHelper.BACKUPS_DIR).listFiles()?.let { files ->
            files.forEach { file ->
                // list only .db files
                if (file.name.endsWith(".db")) {
                    backups.add(file)
                }
            }
            // newest first
            backups.sortWith { f1, f2 -> f2.lastModified().compareTo(f1.lastModified()) }
        }
        return backups
    }

    /**
     * Restores database and preferences from the backup [backupFile]. Returns true if
     * the operation was successful.
     */
    private fun restoreLocal(backupFile: File): Boolean {
        // Preferences are cleared first so that afterwards they hold only what
        // updateSharedPrefsFromDB reads from the restored database.
        prefRepo.clearAll()

        // The path is read while the database is open, and the database is then closed so that the
        // file is not in use during the copy. It is reopened whatever the copy result.
        val destDbPath = dbManager.getDb().path
        dbManager.closeDb()
        val isRestored = StorageHelper.copyFileIfPossible(backupFile, File(destDbPath)) // copy .db file
        dbManager.initDb()

        prefRepo.updateSharedPrefsFromDB()

        analyticRepo.logEvent("backup_localRestored", null)

        backupRepo.resetAllCachesAfterRestore()
        // The recalculation runs on the IO dispatcher without being awaited, so this method can
        // return before it finishes.
        CoroutineScope(Dispatchers.IO).launch {
            recalcParamsIfNecessaryUseCase.execute()
        }
        return isRestored
    }

    private fun doLocalBackup(backupType: BackupType, needConcentrateData: Boolean) {
        // The preferences are stored inside the database so that the copied file carries them and
        // restoreLocal can read them back.
        prefRepo.saveAllSharedPrefsInDB()

        if (needConcentrateData) {
            dbManager.concentrateAllDataInDbFile()
        }

        // do backup (copy existing db file in new location with new name)
        val src = File(dbManager.getDb().path)
        val dst = File(StorageHelper.BACKUPS_DIR, getBackupName(backupType))
        src.copyTo(dst)

        analyticRepo.logEvent("backup_localCreated", null)
    }

    private fun getBackupName(backupType: BackupType): String {
        // The name is an optional "debug_" prefix, then the local time formatted as
        // yyyy.MM.dd-HH.mm.ss, then the type postfix and ".db". That ending is required for
        // getLocalBackups to list the file.
        return (if (GymupApp.debugMode) "debug_" else "") +
            SimpleDateFormat("yyyy.MM.dd-HH.mm.ss", Locale.getDefault()).format(System.currentTimeMillis()) +
            backupType.getFileNamePostfix() + ".db"
    }
}
