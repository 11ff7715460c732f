/*
 * Runs the backup and restore flows for local storage and Google Drive, chaining dialogs and async
 * calls to BackupDbManager. Each public entry point first stores the calling activity in mAct, and
 * every later dialog and callback uses that activity. Drive flows connect through
 * GoogleApiManager, keep its DriveServiceHelper in mDriveServiceHelper, then list, download or
 * upload backups. A restore always passes through the replace confirmation and ends in
 * doActionsAfterRestore, which resets in-memory state before showing the completion dialog.
 */
package com.torlaria.gymup.backup.ui;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.backup.model.BackupDbManager;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.common.model.gdrive_gfit.gdriverest.DriveServiceHelper;
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder;
import com.torlaria.gymup.common.ui.base.ActionInterface;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.training.model.WorkoutReminderManager;
import com.torlaria.gymup.training.ui.ActiveWorkoutManager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Класс для различных действий по восстановлению и созданию бэкапа БД
 */
public class BackupDbHelper {
    /**
     * Single shared instance, created lazily by get().
     */
    private static BackupDbHelper sBackupDbHelper;
    /**
     * Activity from the most recent public call; a new call from another screen redirects all
     * pending dialogs and callbacks to that screen.
     */
    private My2Activity mAct;
    /**
     * Set only after driveConnect reports a connection; list, download and upload calls all rely
     * on it.
     */
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Reset at the start of each Drive backup and set by its cancel button; both result callbacks
     * check it.
     */
    private boolean mIsDataBackupCancelled = false; // была ли отменена операция резервного копирования

    /**
     * Invoked only when the user confirms that current data may be replaced.
     */
    public interface SubmitRestoreListener {
        void OnSubmit();
    }

    /**
     * Checks, then checks again under the class lock, so concurrent first calls still create just
     * one instance.
     */
    public static BackupDbHelper get() {
        if (sBackupDbHelper == null) {
            synchronized (BackupDbHelper.class) {
                if (sBackupDbHelper == null) {
                    sBackupDbHelper = new BackupDbHelper();
                }
            }
        }

        return sBackupDbHelper;
    }

    private BackupDbHelper() {
    }

    /**
     * Выбор сохранения бэкапа БД на SD.
     *
     * @param act вызывающая Activity
     */
    public void backupToSd(My2Activity act) {
        mAct = act;
        // The backup runs inside the callback handed to checkSdMounted; any exception from it is
        // logged and turned into an error dialog instead of propagating.
        act.checkSdMounted(() -> {
            try {
                // This type is shown as the manual backup type in the list (see
                // LocalBackupAdapter.fillTypeView).
                BackupDbManager.get().doLocalBackup(BackupDbManager.BACKUP_TYPE_MANUAL);
                mAct.showSuccessResultDialog(R.string.backup_backupIsCreated_msg);
            } catch (Exception e) {
                Timber.e(e);
                mAct.showErrorResultDialog(act.getString(R.string.backup_backupError_error));
            }
        });
    }

    /**
     * Выбор восстановления данных из бэкапа с SD.
     *
     * @param act вызывающая Activity
     */
    public void restoreDataFromSd(My2Activity act) {
        mAct = act;
        act.checkSdMounted(() -> {
            List<File> backups = BackupDbManager.get().getLocalBackups();

            // With no backups a short toast is shown and no chooser opens.
            if (backups.size() == 0) {
                Toast.makeText(mAct, R.string.backup_notFound_error, Toast.LENGTH_SHORT).show();
            } else {
                // Copied into an ArrayList because LocalBackupAdapter takes one and removes
                // deleted files from it.
                showChooseLocalBackupDialog(new ArrayList<>(backups));
            }
        });
    }

    /**
     * Выбор сохранения бэкапа БД на Google Drive.
     *
     * @param act вызывающая Activity
     */
    public void backupToGoogleDrive(My2Activity act) {
        mAct = act;
        GoogleApiManager.get().driveConnect(act, isConnected -> {
            // On a failed connection nothing else happens here.
            if (!isConnected) return;
            mDriveServiceHelper = GoogleApiManager.get().driveServiceHelper;
            backupDataWithDialog();
        });
    }

    /**
     * Выбор восстановления данных из бэкапа с Google Drive.
     *
     * @param act    вызывающая Activity
     */
    public void restoreDataFromGoogleDrive(My2Activity act) {
        mAct = act;
        GoogleApiManager.get().driveConnect(act, isConnected -> {
            if (!isConnected) return;
            mDriveServiceHelper = GoogleApiManager.get().driveServiceHelper;
            getDriveBackups();
        });
    }

    /**
     * Отобразить диалог о том, что текущие данные будут заменены.
     *
     * @param act        активити, вызвавшая диалог
     * @param submitListener листенер для выполнения действий по подтверждению замены данных
     */
    public void showSubmitRestoreDbDialog(My2Activity act, SubmitRestoreListener submitListener) {
        mAct = act;
        // Not cancelable, so the user must choose; Cancel does nothing and the listener runs only
        // on Replace.
        new MaterialAlertDialogBuilder(mAct)
                .setIcon(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_warning))
                .setTitle(R.string.backup_restoreData_title)
                .setMessage(R.string.backup_restoreData_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.action_replace, (dialog, which) -> submitListener.OnSubmit())
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * Выполнить действия после восстановления БД
     */
    public void doActionsAfterRestore(My2Activity act) {
        mAct = act;

        // Cached programs and strings are dropped so they are reloaded from the restored database,
        // then the active workout and the reminder are reset before the completion dialog.
        GymupApp.get().getProgramRepo().resetCachedPrograms();
        GymupApp.get().getProgramRepo().resetCachedStrings();
        ActiveWorkoutManager.INSTANCE.resetEverything();
        WorkoutReminderManager.INSTANCE.updateWorkoutReminder();
        showRestoreCompletedDialog();
    }

    /**
     * Выполняет поиск бэкапов на Google Disk`е, сохраненных ранее.
     */
    private void getDriveBackups() {
        BackupDbManager.get().getDriveBackupsAsync(mDriveServiceHelper,
                new BackupDbManager.SearchInDriveListener() {
                    @Override
                    public void OnSuccess(List<GoogleDriveFileHolder> googleDriveFileHolderList) {
                        chooseBackupDialog(googleDriveFileHolderList);
                    }

                    @Override
                    public void OnError(String msg) {
                        // The message from the search is ignored; the user sees the generic Drive
                        // error dialog.
                        mAct.showErrorGoogleDriveDialog();
                    }
                });
    }

    /**
     * Показать диалог с выбором бэкапа для восстановления
     */
    private void chooseBackupDialog(List<GoogleDriveFileHolder> googleDriveBackupList) {
        // sort to newest first
        Collections.sort(googleDriveBackupList, (f1, f2) -> {
            // Operands are swapped to give descending order: with f1 created at 200 and f2 at 100,
            // t1 is 100 and t2 is 200, so the result is -1 and f1 comes first.
            long t1 = f2.getCreatedTime().getValue();
            long t2 = f1.getCreatedTime().getValue();
            return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
        });
        // The adapter gets a copy, while a click index is looked up in the sorted original; both
        // share this newest-first order.
        DriveBackupAdapter backupAdapter =
                new DriveBackupAdapter(mAct, new ArrayList<>(googleDriveBackupList));
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.backup_backupChoosing_title)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(backupAdapter, -1, (dialog, which) -> {
                    GoogleDriveFileHolder backup = googleDriveBackupList.get(which);
                    // Download starts only after the replace confirmation; the chooser closes
                    // right away either way.
                    showSubmitRestoreDbDialog(mAct, () -> downloadBackupAndRestore(backup));
                    dialog.dismiss();
                }).show();
    }

    /**
     * Скачать бэкап и восстановить данные.
     *
     * @param backup - выбранный бэкап
     */
    private void downloadBackupAndRestore(GoogleDriveFileHolder backup) {
        // Not cancelable, so it stays until one of the restore callbacks dismisses it.
        ProgressDialog dialog = new ProgressDialog(mAct);
        dialog.setTitle(R.string.prefBackup_restoreData_title);
        dialog.setMessage(mAct.getString(R.string.prefBackup_downloading_msg));
        dialog.setCancelable(false);
        dialog.show();

        BackupDbManager.get().restoreFromDriveAsync(mDriveServiceHelper, backup, new ActionInterface() {
            @Override
            public void onSuccess() {
                dialog.dismiss();
                doActionsAfterRestore(mAct);
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
                mAct.showErrorGoogleDriveDialog();
            }
        });
    }

    /**
     * Показать диалог о том, что база данных успешно восстановлена. После «ОK» выполняются действия
     * после восстановления БД
     */
    private void showRestoreCompletedDialog() {
        // Not cancelable, so the activity's doActionsAfterRestoring runs only when OK is pressed.
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.prefBackup_restoreData_title)
                .setMessage(mAct.getString(R.string.prefBackup_dataIsRestored_msg))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> mAct.doActionsAfterRestoring())
                .show();
    }

    /**
     * Показать диалог с прогрессом и запустить создание бэкапа на Google Диске. По окончанию
     * диалог закрывается.
     */
    private void backupDataWithDialog() {
        // Cleared first so a cancel from an earlier backup does not hide this one's result.
        mIsDataBackupCancelled = false;
        ProgressDialog dialog = new ProgressDialog(mAct);
        dialog.setTitle(R.string.backup_backuping_title);
        dialog.setMessage(mAct.getString(R.string.msg_operationInProgress));
        dialog.setCancelable(false);
        // The cancel action sits in the positive button slot; it only sets the flag and closes the
        // dialog, and a later result is then ignored.
        dialog.setButton(ProgressDialog.BUTTON_POSITIVE, mAct.getString(R.string.action_cancel),
                (dialog2, which) -> {
            mIsDataBackupCancelled = true;
            dialog.dismiss();
        });
        dialog.show();

        BackupDbManager.get().backupToDriveAsync(mDriveServiceHelper,
                BackupDbManager.BACKUP_TYPE_MANUAL, new ActionInterface() {
            @Override
            public void onSuccess() {
                // After a cancel the dialog is already gone, so the result is dropped silently.
                if (mIsDataBackupCancelled) return;
                mAct.showSuccessResultDialog(R.string.backup_backupIsCreated_msg);
                dialog.dismiss();
            }

            @Override
            public void onError(String msg) {
                if (mIsDataBackupCancelled) return;
                mAct.showErrorGoogleDriveDialog();
                dialog.dismiss();
            }
        });
    }

    /**
     * Показать диалог с выбором резервной копии для восстановления.
     */
    private void showChooseLocalBackupDialog(ArrayList<File> localBackups) {
        // Adapter and click handler share localBackups, so a file removed in the adapter also
        // shifts the indices used below.
        LocalBackupAdapter backupAdapter = new LocalBackupAdapter(mAct, localBackups);
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.backup_backupChoosing_title)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(backupAdapter, -1, (dialog, which) -> {
                    File backup = localBackups.get(which);
                    showSubmitRestoreDbDialog(mAct, () -> {
                        try {
                            // The restore runs synchronously; on failure an error toast is shown
                            // and the after-restore steps are skipped.
                            BackupDbManager.get().restoreLocal(backup);
                            doActionsAfterRestore(mAct);
                        } catch (Exception e) {
                            Timber.e(e);
                            Toast.makeText(mAct, R.string.backup_restoreError_error, Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                    dialog.dismiss();
                }).show();
    }
}
