/*
 * Runs backup and restore flows for the app database against local storage and Google Drive,
 * driving dialogs on the calling My2Activity. Each public entry point stores the activity in mAct,
 * then checks the SD card or connects to Drive before handing work to BackupDbManager. Restores go
 * through a choose dialog, a confirmation dialog and doActionsAfterRestore, which resets the
 * active workout, refreshes the reminder and shows a completion dialog. The singleton keeps mAct,
 * the Drive helper and the cancel flag between calls, so a later call replaces the activity used
 * by callbacks still pending.
 */
package com.torlaria.gymup.presentation.backup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.backup.BackupDbManager;
import com.torlaria.gymup.data.legacy.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.common.model.gdrive_gfit.gdriverest.DriveServiceHelper;
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder;
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutReminderManager;
import com.torlaria.gymup.presentation.base.ActionInterface;
import com.torlaria.gymup.presentation.base.activity.My2Activity;
import com.torlaria.gymup.presentation.notebooks.training.ActiveWorkoutManager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class BackupDbHelper {
    /**
     * Lazily created single instance handed out by get().
     */
    private static BackupDbHelper sBackupDbHelper;
    /**
     * Taken from GoogleApiManager after each successful Drive connection and used by the later
     * asynchronous Drive calls.
     */
    private DriveServiceHelper mDriveServiceHelper;
    private My2Activity mAct;// ссылка на действие, вызвавшее хелпер
    /**
     * Set when the user cancels the Drive backup dialog so late callbacks of that backup are
     * ignored.
     */
    private boolean mIsDataBackupCancelled = false; // флаг отмены резервного копирования


    /**
     * The null check is repeated inside the lock so two threads that both saw null create only one
     * instance.
     */
    public static BackupDbHelper get() {
        if (sBackupDbHelper == null) {
            synchronized (BackupDbHelper.class) {
                if (sBackupDbHelper == null) { // дважды проверяем на null (для безопасности в многопоточной среде)
                    sBackupDbHelper = new BackupDbHelper();
                }
            }
        }
        return sBackupDbHelper;
    }

    private BackupDbHelper() {}

    //------------------------
    // backup methods
    //------------------------
    public void backupToSd(My2Activity act) {
        mAct = act;
        // The backup runs only if checkSdMounted calls this callback.
        mAct.checkSdMounted(() -> {
            try {
                BackupDbManager.get()
                        .doLocalBackup(1);
                mAct.showSuccessResultDialog(R.string.backup_backupIsCreated_msg);
            } catch (Exception ex) {
                // Any exception from doLocalBackup or the success dialog is logged and shown as an
                // error dialog instead of propagating.
                Timber.e(ex);
                mAct.showErrorResultDialog(act.getString(R.string.backup_backupError_error));
            }
        });
    }

    public void backupToGoogleDrive(My2Activity act){
        mAct = act;
        GoogleApiManager.get().driveConnect(act, isGoogleConnected -> {
            // A false connection result ends the flow with no message here.
            if (!isGoogleConnected) {
                return;
            }
            // The helper must be stored before backupDataWithDialog, which passes it to
            // BackupDbManager.
            mDriveServiceHelper = GoogleApiManager.get().driveServiceHelper;
            backupDataWithDialog();
        });
    }

    //------------------------
    // restore methods
    //------------------------
    public void restoreDataFromSd(My2Activity act) {
        mAct = act;
        mAct.checkSdMounted(() -> {
            List<File> backups = BackupDbManager.get().getLocalBackups();
            // With no local backups a short toast replaces the choose dialog.
            if (backups.size() == 0) {
                // show warning
                Toast.makeText(mAct, R.string.backup_notFound_error, Toast.LENGTH_SHORT).show();
            } else {
                // show choose db dialog
                showChooseLocalBackupDialog(new ArrayList<>(backups));
            }
        });
    }

    public void restoreDataFromGoogleDrive(My2Activity act) {
        mAct = act;
        GoogleApiManager.get().driveConnect(act, isGoogleConnected -> {
            if (!isGoogleConnected) {
                return;
            }
            mDriveServiceHelper = GoogleApiManager.get().driveServiceHelper;
            getDriveBackups();
        });
    }

    /**
     * Called only when the user accepts the replace-data warning.
     */
    public interface SubmitRestoreListener {
        void OnSubmit();
    }

    public void showSubmitRestoreDbDialog(My2Activity mAct, SubmitRestoreListener listener) {
        // Replaces the stored activity, so later dialogs and callbacks use this one.
        this.mAct = mAct;
        new MaterialAlertDialogBuilder(mAct)
                .setIcon(MyLib.getResIdFromAttr(mAct.getTheme(), R.attr.ic_warning))
                .setTitle(R.string.backup_restoreData_title)
                .setMessage(R.string.backup_restoreData_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.action_replace, (dialog, which) -> {
                    listener.OnSubmit();
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    public void doActionsAfterRestore(My2Activity mAct) {
        // Resets the active workout and recomputes the reminder before showing the completion
        // dialog, whose OK button lets the activity react through doActionsAfterRestoring.
        this.mAct = mAct;

        // reset active training
        ActiveWorkoutManager.INSTANCE.resetEverything();

        // update reminder
        WorkoutReminderManager.get().updateWorkoutReminder();

        showRestoreCompletedDialog();
    }

    private void getDriveBackups() {
        // Lists Drive backups asynchronously; success opens the choose dialog and any error shows
        // the activity's Drive error dialog.
        BackupDbManager.get().getDriveBackupsAsync(mDriveServiceHelper,
                new BackupDbManager.SearchInDriveListener() {
                    @Override
                    public void OnSuccess(List<GoogleDriveFileHolder> driveBackups) {
                        chooseBackupDialog(driveBackups);
                    }

                    @Override
                    public void OnError(String errorMsg) {
                        mAct.showErrorGoogleDriveDialog();
                    }
                });
    }

    // диалог выбора бэкапа
    private void chooseBackupDialog(final List<GoogleDriveFileHolder> driveBackups) {
        // sort so that the newest backup is first
        Collections.sort(driveBackups, (driveBackup1, driveBackup2) -> {
            // Arguments are swapped so the sort is descending: with times 100 and 200, comparing
            // 100 to 200 gives dt1 = 200, dt2 = 100 and returns 1, so the 200 backup comes first.
            long dt1 = driveBackup2.getCreatedTime().getValue();
            long dt2 = driveBackup1.getCreatedTime().getValue();
            return (dt1 < dt2 ? -1 : (dt1 == dt2 ? 0 : 1));
        });
        // prepare items
        DriveBackupAdapter backupsAdapter = new DriveBackupAdapter(mAct, new ArrayList<>(driveBackups));
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.backup_backupChoosing_title)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(backupsAdapter, -1, (dialog, choosedItemIndex) -> {
                    // Indexes the sorted list; the adapter got a copy in the same order, so the
                    // clicked row and the chosen backup match.
                    GoogleDriveFileHolder driveBackup = driveBackups.get(choosedItemIndex);
                    // restore it after confirmation dialog
                    showSubmitRestoreDbDialog(mAct, () -> {
                        downloadBackupAndRestore(driveBackup);
                    });
                    // The chooser closes immediately; the restore waits for the confirmation
                    // dialog.
                    dialog.dismiss();
                })
                .show();
    }

    private void downloadBackupAndRestore(GoogleDriveFileHolder driveBackup) {
        // A non-cancelable progress dialog blocks the screen while the backup downloads and is
        // dismissed on either callback.
        final ProgressDialog progressDialog = new ProgressDialog(mAct);
        progressDialog.setTitle(R.string.prefBackup_restoreData_title);
        progressDialog.setMessage(mAct.getString(R.string.prefBackup_downloading_msg));
        progressDialog.setCancelable(false);
        progressDialog.show();
        BackupDbManager.get().restoreFromDriveAsync(mDriveServiceHelper, driveBackup, new ActionInterface() {
            @Override
            public void OnSuccess() {
                progressDialog.dismiss();
                // Uses the stored mAct, which another entry point may have replaced while the
                // download ran.
                doActionsAfterRestore(mAct);
            }

            @Override
            public void OnError(String msg) {
                progressDialog.dismiss();
                mAct.showErrorGoogleDriveDialog();
            }
        });
    }

    private void showRestoreCompletedDialog() {
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.prefBackup_restoreData_title)
                .setMessage(mAct.getString(R.string.prefBackup_dataIsRestored_msg))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The activity decides what follows a restore once the user confirms.
                    mAct.doActionsAfterRestoring();
                })
                .show();
    }

    // выполнение бэкапа из пункта меню с блокировкой UI с помощью диалога
    private void backupDataWithDialog() {
        // Cleared for each new backup so a cancel from an earlier run does not suppress this one's
        // result.
        mIsDataBackupCancelled = false;
        final ProgressDialog progressDialog = new ProgressDialog(mAct);
        progressDialog.setTitle(R.string.backup_backuping_title);
        progressDialog.setMessage(mAct.getString(R.string.msg_operationInProgress));
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, mAct.getString(R.string.action_cancel),
                (dialogInt, whichButton) -> {
                    // Only hides the dialog and raises the flag; nothing here stops the running
                    // upload.
                    mIsDataBackupCancelled = true;
                    progressDialog.dismiss();
                });
        progressDialog.show();
        BackupDbManager.get().backupToDriveAsync(mDriveServiceHelper,
                1, new ActionInterface() {
                    @Override
                    public void OnSuccess() {
                        // After a cancel the result is dropped, since the progress dialog is
                        // already gone.
                        if (mIsDataBackupCancelled) {
                            return;
                        }
                        // show the successful completion dialog
                        mAct.showSuccessResultDialog(R.string.backup_backupIsCreated_msg);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void OnError(String msg) {
                        if (mIsDataBackupCancelled) {
                            return;
                        }
                        // show error dialog
                        mAct.showErrorGoogleDriveDialog();
                        progressDialog.dismiss();
                    }
                });
    }

    // диалог выбора бэкапа
    private void showChooseLocalBackupDialog(final ArrayList<File> files) {
        // prepare items
        LocalBackupAdapter backupsAdapter = new LocalBackupAdapter(mAct, files);
        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.backup_backupChoosing_title)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(backupsAdapter, -1, (dialog, choosedItemIndex) -> {
                    // files is the same list the adapter shows, so the index maps directly to the
                    // chosen file.
                    final File file = files.get(choosedItemIndex);
                    // restore it after confirmation dialog
                    showSubmitRestoreDbDialog(mAct, () -> {
                        try {
                            // If restoreLocal or the after-restore steps throw, a long error toast
                            // reports it.
                            BackupDbManager.get().restoreLocal(file);
                            doActionsAfterRestore(mAct);
                        } catch (Exception ex) {
                            Timber.e(ex);
                            Toast.makeText(mAct, R.string.backup_restoreError_error, Toast.LENGTH_LONG).show();
                        }
                    });
                    // The chooser is dismissed right away, leaving only the confirmation dialog on
                    // screen.
                    dialog.dismiss();
                })
                .show();
    }
}
