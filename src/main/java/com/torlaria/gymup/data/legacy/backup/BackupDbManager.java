package com.torlaria.gymup.data.legacy.backup;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.FbManager;
import com.torlaria.gymup.presentation.backup.BackupDbHelper;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.StorageHelper;
import com.torlaria.gymup.common.model.gdrive_gfit.gdriverest.DriveServiceHelper;
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder;
import com.torlaria.gymup.presentation.base.ActionInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Creates, lists and restores database backups, both as files in the local backups folder and as
 * files in the "gymup_backups" folder on Drive.
 */
public class BackupDbManager {
    public static final int BACKUP_TYPE_MANUAL = 1;
    public static final int BACKUP_TYPE_WORKOUT = 2;
    public static final int BACKUP_TYPE_UPGRADE = 3; // auto
    public static final int BACKUP_TYPE_MIGRATE = 4;

    private static BackupDbManager sBackupDbManager;

    private final String GOOGLE_DRIVE_ROOT_FOLDER = "gymup_backups";
    private final GymupApp mApp;

    /**
     * Lazily created single instance; the lock is taken only while no instance exists yet.
     */
    public static BackupDbManager get() {
        if (sBackupDbManager == null) {
            synchronized (BackupDbHelper.class) {
                if (sBackupDbManager == null) {
                    sBackupDbManager = new BackupDbManager();
                }
            }
        }
        return sBackupDbManager;
    }

    private BackupDbManager() {
        mApp = GymupApp.get();
    }

    // region Local
    /**
     * Resulted file name is like: yyyy.MM.dd-HH.mm.ss_manual.db
     * Exception may be thrown
     */
    public void doLocalBackup(int backupType) throws IOException {
        doLocalBackupAdvanced(getBackupName(backupType), false);
    }

    /**
     * @param backupFile - backup file to restore from
     * Exception may be thrown
     */
    public void restoreLocal(File backupFile) throws IOException {
        // Prefs are cleared first and rebuilt from the restored database at the end, so nothing
        // from the current session survives the restore.
        PrefManager.get().clearAll();
        String dbFilePath = DbManager.getDb().getPath();
        // The database is closed before its file is overwritten and reopened only after the copy.
        DbManager.closeDb();

        StorageHelper.copyFileIfPossible(backupFile, new File(dbFilePath));

        DbManager.initDb();
        PrefManager.get().updateSharedPrefsFromDB();

        FbManager.logEvent("backup_localRestored");
    }

    /**
     * @return - list of Files sorted by modification time. First is the latest
     */
    public List<File> getLocalBackups() {
        List<File> backupList = new ArrayList<>();
        File backupFolder = new File(StorageHelper.NEW_BACKUPS_DIR);
        File[] files = backupFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".db")) {
                    backupList.add(file);
                }
            }
            // sort first as latest
            Collections.sort(backupList, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
        }
        return backupList;
    }

    // endregion

    // region Drive
    /**
     * Get list of db files from folder on Drive. Return only successful result or error.
     */
    public void getDriveBackupsAsync(DriveServiceHelper dsHelper, SearchInDriveListener listener) {
        dsHelper.searchAliveFolder(GOOGLE_DRIVE_ROOT_FOLDER)
                .addOnSuccessListener(folderFiles -> {
                    // there is single or more folders with such title. Use first of them.
                    if (folderFiles.size()==0) {
                        listener.OnError(mApp.getString(R.string.backup_cantFindFolder_error));
                        return;
                    }
                    // Only the first matching folder is searched, and only its entries that are
                    // not removed.
                    dsHelper.queryNotRemovedFiles(folderFiles.get(0).getId())
                            .addOnSuccessListener(allFiles -> {
                                // we use only backups with ".db" extension
                                List<GoogleDriveFileHolder> backupList = new ArrayList<>();
                                for (GoogleDriveFileHolder file : allFiles) {
                                    if (file.getName().endsWith(".db")) {
                                        backupList.add(file);
                                    }
                                }
                                listener.OnSuccess(backupList);
                            })
                            .addOnFailureListener(e -> listener.OnError(e.getMessage()));
                })
                .addOnFailureListener(e -> listener.OnError(e.getMessage()));
    }

    /**
     * Upload current DB as a new backup to Drive, creating the backup folder if needed.
     * Check for success is made via ActionInterface.
     */
    public void backupToDriveAsync(DriveServiceHelper dsHelper, int backupType,
                                   ActionInterface ai) {
        String backupName = getBackupName(backupType);

        dsHelper.searchAliveFolder(GOOGLE_DRIVE_ROOT_FOLDER)
                .addOnSuccessListener(folderFiles -> {
                    if (folderFiles.size() > 0) { // folder exists - upload to exist folder
                        uploadBackup(dsHelper, folderFiles.get(0).getId(), backupName, ai);
                    } else { // create folder and upload to created folder
                        // Only a failed search or folder creation is reported here; upload
                        // failures are reported by uploadBackup.
                        dsHelper.createFolder(GOOGLE_DRIVE_ROOT_FOLDER, null).addOnSuccessListener(folderFile ->
                                uploadBackup(dsHelper, folderFile.getId(), backupName, ai)
                        ).addOnFailureListener(e -> ai.OnError(e.getMessage()));
                    }
                })
                .addOnFailureListener(e -> ai.OnError(e.getMessage()));
    }

    /**
     * Single backup file might be restored.
     * Check for success is made via ActionInterface.
     */
    public void restoreFromDriveAsync(DriveServiceHelper dsHelper,
                                      GoogleDriveFileHolder backupFile, ActionInterface ai) {
        // Restore DB file from selected backup file on Google Drive
        String dbFilePath = DbManager.getDb().getPath();
        // The database stays closed for the whole download; initDb is called when it finishes,
        // whether it succeeds or fails.
        DbManager.closeDb();
        // The download truncates the database file before any data arrives, so a copy is kept
        // and put back if the download fails.
        File savedCopy = new File(mApp.getCacheDir(), new File(dbFilePath).getName() + ".bak");
        boolean isSaved = StorageHelper.copyFileIfPossible(new File(dbFilePath), savedCopy);

        dsHelper.downloadFile(new File(dbFilePath), backupFile.getId())
                .addOnSuccessListener(result -> {
                    savedCopy.delete();
                    // Update shared preferences after restoring database
                    PrefManager.get().clearAll();
                    DbManager.initDb();
                    PrefManager.get().updateSharedPrefsFromDB();
                    FbManager.logEvent("backup_cloudRestored");
                    ai.OnSuccess();
                })
                .addOnFailureListener(e -> {
                    if (isSaved) {
                        StorageHelper.copyFileIfPossible(savedCopy, new File(dbFilePath));
                    }
                    savedCopy.delete();
                    DbManager.initDb();
                    ai.OnError(e.getMessage());
                });
    }

    public void removeBackup(DriveServiceHelper dsHelper, String backupFileResourceId,
                             ActionInterface ai) {
        dsHelper.deleteFolderFile(backupFileResourceId)
                .addOnSuccessListener(result -> ai.OnSuccess())
                .addOnFailureListener(e -> ai.OnError(e.getMessage()));
    }

    // Service
    /**
     * Resulted file name is like: yyyy.MM.dd-HH.mm.ss_manual.db
     */
    private String getBackupName(int backupType) {
        // Example: a workout backup in a debug build is named "debug_" + timestamp +
        // "_workout.db". With one-second resolution, two backups of the same type in the same
        // second get the same name.
        String result = GymupApp.sIsDebugMode ? "debug_" : "";
        result += new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss", Locale.getDefault()).format(System.currentTimeMillis());
        switch (backupType) {
            case BACKUP_TYPE_MANUAL:
                result += "_manual";
                break;
            case BACKUP_TYPE_WORKOUT:
                result += "_workout";
                break;
            case BACKUP_TYPE_UPGRADE:
                result += "_upgrade";
                break;
            case BACKUP_TYPE_MIGRATE:
                result += "_migrate";
                break;
            // Unknown types are named as manual, so getBackupType reads them back as
            // BACKUP_TYPE_MANUAL.
            default:
                result += "_manual";
                break;
        }
        result += ".db";
        return result;
    }

    /**
     * Determines backup type by name.
     */
    public int getBackupType(String backupName) {
        // Matches on the name's ending, so a "debug_" prefix does not matter. Also accepts
        // "_fintrain", "_backup" and "_autobackup", which getBackupName never writes; any other
        // name gives -1.
        if (backupName.endsWith("_workout.db") || backupName.endsWith("_fintrain.db")) {
            return BACKUP_TYPE_WORKOUT;
        } else if (backupName.endsWith("_manual.db") || backupName.endsWith("_backup.db")) {
            return BACKUP_TYPE_MANUAL;
        } else if (backupName.endsWith("_upgrade.db") || backupName.endsWith("_autobackup.db")) {
            return BACKUP_TYPE_UPGRADE;
        } else if (backupName.endsWith("_migrate.db")) {
            return BACKUP_TYPE_MIGRATE;
        } else {
            return -1;
        }
    }

    /**
     * @param backupName - name of new backup file
     * @param isDbUpgrading - flag (doing backup while db upgrading) to skip reopening the DB
     * Exception may be thrown
     */
    private void doLocalBackupAdvanced(String backupName, boolean isDbUpgrading) throws IOException {
        // Prefs are written into the database first so the copied file carries them; restoring
        // reads them back with updateSharedPrefsFromDB.
        PrefManager.get().saveAllSharedPrefsInDB();
        // While upgrading, the database is copied without being closed and reopened.
        if (!isDbUpgrading) {
            concentrateAllDataInDbFile();
        }

        File srcFile = new File(DbManager.getDb().getPath());
        // A file with the same name in the backups folder is overwritten.
        File dstFile = new File(StorageHelper.NEW_BACKUPS_DIR, backupName);

        FileInputStream fis = new FileInputStream(srcFile);
        FileOutputStream fos = new FileOutputStream(dstFile);
        // Copies the source from position 0 for its whole current size.
        fos.getChannel().transferFrom(fis.getChannel(), 0, fis.getChannel().size());

        fos.close();
        fis.close();

        FbManager.logEvent("backup_localCreated");
    }

    private void uploadBackup(DriveServiceHelper dsHelper, String folderFileId,
                              String backupName, ActionInterface ai) {
        // Same preparation as the local backup: prefs go into the database, then the connection is
        // closed and reopened before the file is read for upload.
        PrefManager.get().saveAllSharedPrefsInDB();
        concentrateAllDataInDbFile();

        dsHelper.uploadFile(
                new File(DbManager.getDb().getPath()),
                DriveServiceHelper.EXPORT_TYPE_SQLITE,
                folderFileId,
                backupName
        ).addOnSuccessListener(newFile -> {
            FbManager.logEvent("backup_cloudCreated");
            ai.OnSuccess();
        }).addOnFailureListener(e -> ai.OnError(e.getMessage()));
    }

    /**
     * Closes and reopens DB connection then. Works for Local and Cloud backups.
     */
    private void concentrateAllDataInDbFile() {
        DbManager.closeDb();
        DbManager.initDb();
    }
    // endregion

    public interface SearchInDriveListener {
        public void OnSuccess(List<GoogleDriveFileHolder> files);
        public void OnError(String errorMessage);
    }
}
