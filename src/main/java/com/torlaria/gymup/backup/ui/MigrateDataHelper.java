/*
 * Backs up everything to Google Drive or restores it, running each job as a chain of async steps
 * behind one progress dialog. Export saves the database as a migrate-type backup and then uploads
 * photos. Restore downloads photos and then restores the database from the newest Drive backup.
 * Both paths first check storage with checkSdMounted and connect to Drive, and continue only when
 * the connection succeeds. One shared instance keeps the activity, dialog, listener and cancel
 * flags of the current run, and each new call overwrites them.
 */
package com.torlaria.gymup.backup.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.backup.model.BackupDbManager;
import com.torlaria.gymup.backup.model.SyncPhotoManager;
import com.torlaria.gymup.common.model.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.common.model.gdrive_gfit.gdriverest.DriveServiceHelper;
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder;
import com.torlaria.gymup.common.ui.base.ActionInterface;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Collections;
import java.util.List;

public class MigrateDataHelper {
    @SuppressLint("StaticFieldLeak")
    private static MigrateDataHelper sMigrateDataHelper = null;
    private DriveServiceHelper mDriveServiceHelper;
    private My2Activity mAct;
    private ProgressDialog mProgressDialog;
    /**
     * Set by the Cancel button. Every export callback checks it first, so a result that arrives
     * after cancelling never touches the dismissed dialog or opens another dialog. Each run resets
     * it to false.
     */
    private boolean mIsExportAllDataCancelled = false;
    private boolean mIsRestoreAllDataCancelled = false;
    /**
     * Picks which success message showSuccessResultDialog builds.
     */
    private boolean mIsAuto = false;
    private SuccessListener mSuccessListener;


    public static MigrateDataHelper get() {
        // Клиентский код вызывает публичный статический метод.
        // Этот метод управляет доступом к единственному
        // экземпляру одиночки.
        if (sMigrateDataHelper == null) {
            // Double-checked locking: the outer test skips the lock once the instance exists, and
            // the inner test stops two threads that both saw null from creating two instances. The
            // lock is the BackupDbHelper class object, which SyncPhotoHelper.get also locks.
            synchronized (BackupDbHelper.class) {
                if (sMigrateDataHelper == null) {
                    sMigrateDataHelper = new MigrateDataHelper();
                }
            }
        }
        return sMigrateDataHelper;
    }

    private MigrateDataHelper() {}

    /** Отправляет все данные на Google Drive. isAuto - указывает вызван ли процесс автоматически или пользователем */
    public void exportAllDataToGoogleDrive(My2Activity act, boolean isAuto, SuccessListener successListener) {
        // These fields are replaced on every call, so a second call made before the first finishes
        // sends the first run's callbacks to the new activity and listener.
        this.mAct = act;
        this.mIsAuto = isAuto;
        this.mSuccessListener = successListener;
        mAct.checkSdMounted(() -> GoogleApiManager.get().driveConnect(mAct, isConnected -> {
            if (!isConnected) return;
            // Read only after the connection succeeds, so every later step uses the helper from
            // this connection.
            mDriveServiceHelper = GoogleApiManager.get().driveServiceHelper;
            exportAllDataWithDialog();
        }));
    }

    /** Загружает все данные с Google Drive (с подтверждением или без). */
    public void restoreAllDataFromGoogleDrive(My2Activity act, boolean showSubmitDialog) {
        this.mAct = act;
        mAct.checkSdMounted(() -> GoogleApiManager.get().driveConnect(mAct, isConnected -> {
            if (!isConnected) return;
            mDriveServiceHelper = GoogleApiManager.get().driveServiceHelper;

            if (showSubmitDialog) {
                // The confirmation dialog calls restoreAllDataWithDialog only if the user accepts.
                BackupDbHelper.get().showSubmitRestoreDbDialog(mAct, this::restoreAllDataWithDialog);
            } else {
                restoreAllDataWithDialog();
            }
        }));
    }


    private void exportAllDataWithDialog() {
        mIsExportAllDataCancelled = false;

        mProgressDialog = new ProgressDialog(mAct);
        mProgressDialog.setTitle(R.string.backup_copyDataToDrive_title);
        mProgressDialog.setMessage(mAct.getString(R.string.backup_copyDataToDriveStrep1_msg));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Null hides the "n/m" counter while the bar is indeterminate; the first progress event
        // turns it on.
        mProgressDialog.setProgressNumberFormat(null);
        mProgressDialog.setIndeterminate(true); //бесконечный "бегунок"
        // Back presses and outside taps cannot close the dialog, so only the Cancel button or the
        // code can end it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, mAct.getString(R.string.action_cancel),
                (dialogInterface, which) -> {
                    mIsExportAllDataCancelled = true;
                    // Only the photo sync is told to stop. The database backup keeps running, and
                    // its result is dropped through the flag check.
                    SyncPhotoManager.get().cancelOperation();
                    mProgressDialog.dismiss();
                });
        mProgressDialog.show();

        // First export step: the photo upload starts only after the database backup succeeds.
        BackupDbManager.get().backupToDriveAsync(mDriveServiceHelper, BackupDbManager.BACKUP_TYPE_MIGRATE, new ActionInterface() {
            @Override
            public void onSuccess() {
                if (mIsExportAllDataCancelled) return;
                exportPhotos();
            }

            @Override
            public void onError(String error) {
                if (mIsExportAllDataCancelled) return;
                mAct.showErrorGoogleDriveDialog();
                mProgressDialog.dismiss();
            }
        });
    }

    private void exportPhotos() {
        mProgressDialog.setMessage(mAct.getString(R.string.backup_copyDataToDriveStrep2_msg));

        // Upload only (upload true, download false).
        SyncPhotoManager.get().syncPhotos(mDriveServiceHelper, true, false, new SyncPhotoManager.SyncListener() {
            @Override
            public void OnSuccess(int created, int dowloaded) {
                if (mIsExportAllDataCancelled) return;
                // The count of created files becomes the number shown in the result message.
                showSuccessResultDialog(created);
                mProgressDialog.dismiss();
            }

            @Override
            public void OnError(String errMsg) {
                if (mIsExportAllDataCancelled) return;
                mAct.showErrorGoogleDriveDialog();
                mProgressDialog.dismiss();
            }

            @Override
            public void OnProgressChange(int progress, int max) {
                if (mIsExportAllDataCancelled) return;
                // The first progress event switches the bar to determinate and sets max once;
                // later events only move the bar. Example: max 40 then progress 3 shows "3/40".
                if (mProgressDialog.isIndeterminate()) {
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setProgressNumberFormat("%1d/%2d");
                    mProgressDialog.setMax(max);
                }
                mProgressDialog.setProgress(progress);
            }
        });
    }


    private void showSuccessResultDialog(int fileNumber) {
        String msg = "";
        if (mIsAuto) { // auto msg
            msg = mAct.getString(R.string.backup_copyDataToDriveResult2_msg, fileNumber);
        } else { // manual msg
            // The manual message also names the connected account's email.
            msg = mAct.getString(R.string.backup_copyDataToDriveResult_msg, fileNumber, GoogleApiManager.get().getEmail());
        }

        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.title_done)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.action_ok, null)
                .setOnDismissListener(dialog -> {
                    if (mSuccessListener != null) {
                        mSuccessListener.onCloseAfterSuccess();
                    }
                }).show();
    }

    private void restoreAllDataWithDialog() {
        mIsRestoreAllDataCancelled = false;

        mProgressDialog = new ProgressDialog(mAct);
        mProgressDialog.setTitle(R.string.backup_restoreDataFromDrive_title);
        mProgressDialog.setMessage(mAct.getString(R.string.backup_restoreDataFromDriveStep1_msg));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgressNumberFormat(null);
        mProgressDialog.setIndeterminate(true); //бесконечный "бегунок"
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, mAct.getString(R.string.action_cancel),
                (dialogInterface, which) -> {
                    mIsRestoreAllDataCancelled = true;
                    SyncPhotoManager.get().cancelOperation();
                    mProgressDialog.dismiss();
                });
        mProgressDialog.show();
        
        // Restore downloads photos first (upload false, download true) and restores the database
        // only after that succeeds.
        SyncPhotoManager.get().syncPhotos(mDriveServiceHelper, false, true, new SyncPhotoManager.SyncListener() {
            @Override
            public void OnSuccess(int created, int dowloaded) {
                if (mIsRestoreAllDataCancelled) return;
                // не позволяем отменить процесс восстановления базы
                mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
                restoreDbByLastBackup();
            }

            @Override
            public void OnError(String errMsg) {
                if (mIsRestoreAllDataCancelled) return;
                mAct.showErrorGoogleDriveDialog(); // show error dialog
                mProgressDialog.dismiss();
            }

            @Override
            public void OnProgressChange(int progress, int max) {
                if (mIsRestoreAllDataCancelled) return;
                if (mProgressDialog.isIndeterminate()) {
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setProgressNumberFormat("%1d/%2d");
                    mProgressDialog.setMax(max);
                }
                mProgressDialog.setProgress(progress);
            }
        });
    }

    private void restoreDbByLastBackup() {
        mProgressDialog.setMessage(mAct.getString(R.string.backup_restoreDataFromDriveStrep2_msg));

        // No callback below checks the cancel flag, because Cancel is already hidden when this
        // step starts.
        BackupDbManager.get().getDriveBackupsAsync(mDriveServiceHelper, new BackupDbManager.SearchInDriveListener() {
            @Override
            public void OnSuccess(List<GoogleDriveFileHolder> fileList) {
                // With no backups the dialog closes and an error is shown, so nothing is restored.
                if (fileList.size() == 0) {
                    mProgressDialog.dismiss();
                    mAct.showErrorResultDialog(R.string.backup_noDriveBackupFound_error);
                    return;
                }
                // сортировка по дате по убыванию (сначала самые новые)
                Collections.sort(fileList, (f1, f2) -> {
                    long timeA = f2.getModifiedTime().getValue();
                    long timeB = f1.getModifiedTime().getValue();
                    return timeA < timeB ? -1 : timeA == timeB ? 0 : 1;
                });

                // After sorting, index 0 is the most recently modified backup.
                BackupDbManager.get().restoreFromDriveAsync(mDriveServiceHelper, fileList.get(0), new ActionInterface() {
                    @Override
                    public void onSuccess() {
                        mProgressDialog.dismiss();
                        // Runs the shared post-restore actions with the current activity.
                        BackupDbHelper.get().doActionsAfterRestore(mAct);
                    }

                    @Override
                    public void onError(String error) {
                        mProgressDialog.dismiss();
                        mAct.showErrorGoogleDriveDialog();
                    }
                });
            }

            @Override
            public void OnError(String errMsg) {
                mProgressDialog.dismiss();
                mAct.showErrorGoogleDriveDialog(); // show error dialog
            }
        });

    }



    public interface SuccessListener {
        void onCloseAfterSuccess();
    }
}
