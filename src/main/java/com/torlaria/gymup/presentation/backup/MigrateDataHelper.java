/*
 * Runs two multi-step Google Drive jobs behind a modal progress dialog: export sends the database
 * and then photos, and restore brings back photos and then the newest database backup. Both public
 * entry points first check storage through checkSdMounted and connect to Drive. They then store
 * the Drive helper and start a private chain in which each callback calls the next step. The
 * single instance keeps the activity, dialog, cancel flags and listener in fields, so each run
 * overwrites what the previous run set. Cancel sets a flag, stops photo syncing and closes the
 * dialog, and the export and photo callbacks check that flag and return without touching the UI.
 */
package com.torlaria.gymup.presentation.backup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.backup.BackupDbManager;
import com.torlaria.gymup.backup.model.SyncPhotoManager;
import com.torlaria.gymup.data.legacy.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.common.model.gdrive_gfit.gdriverest.DriveServiceHelper;
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder;
import com.torlaria.gymup.presentation.base.ActionInterface;
import com.torlaria.gymup.presentation.base.activity.My2Activity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Helper for working with Google Drive.
 * Contains logic for exporting to Google Drive and importing from Google Drive
 */
public class MigrateDataHelper {
    /**
     * Created lazily by get, with a second null check inside the lock so only one instance is
     * built.
     */
    private static MigrateDataHelper sMigrateDataHelper;

    private My2Activity mAct;
    private DriveServiceHelper mDriveServiceHelper;
    private ProgressDialog mProgressDialog;
    /**
     * Set by the export dialog's cancel button and reset at the start of each export; every export
     * callback returns early while it is true.
     */
    private boolean mIsExportAllDataCancelled = false;
    /**
     * Set by the restore dialog's cancel button and reset at the start of each restore; the
     * photo-sync callbacks of the restore return early while it is true.
     */
    private boolean mIsRestoreAllDataCancelled = false;
    /**
     * Called after the export success dialog is dismissed; it may be null.
     */
    private SuccessListener mSuccessListener;
    private boolean mIsAuto = false; // call backup not automatic

    public static MigrateDataHelper get() {
        if (sMigrateDataHelper == null) {
            synchronized (BackupDbHelper.class) {
                if (sMigrateDataHelper == null) {
                    sMigrateDataHelper = new MigrateDataHelper();
                }
            }
        }
        return sMigrateDataHelper;
    }

    /**
     * Private constructor for singleton
     */
    private MigrateDataHelper() {

    }

    /**
     * Stores the activity, mode and listener for the later steps. The export runs only when
     * storage is mounted and the Drive connection succeeds, and a failed connection ends the call
     * without any dialog.
     */
    public void exportAllDataToGoogleDrive(My2Activity act, boolean isAuto, SuccessListener successListener) {
        mAct = act;
        mIsAuto = isAuto;
        mSuccessListener = successListener;

        act.checkSdMounted(() -> {
            GoogleApiManager.get().driveConnect(act, bOk -> {
                if (!bOk) {
                    return;
                }

                mDriveServiceHelper = GoogleApiManager.get().driveServiceHelper;
                exportAllDataWithDialog();
            });
        });
    }

    /**
     * When needShowConfirmDialog is true, the restore starts only from the confirm dialog's
     * callback. Otherwise it starts as soon as Drive connects.
     */
    public void restoreAllDataFromGoogleDrive(My2Activity act, boolean needShowConfirmDialog) {
        mAct = act;

        act.checkSdMounted(() -> {
            GoogleApiManager.get().driveConnect(act, bOk -> {
                if (!bOk) {
                    return;
                }
                mDriveServiceHelper = GoogleApiManager.get().driveServiceHelper;
                if (needShowConfirmDialog) {
                    BackupDbHelper.get().showSubmitRestoreDbDialog(mAct,
                            this::restoreAllDataWithDialog);
                } else {
                    restoreAllDataWithDialog();
                }
            });
        });
    }

    /**
     * Backs up the database to Google Drive and then uploads photos, showing the progress in a
     * dialog. If any error occurs, shows it to the user.
     */
    private void exportAllDataWithDialog() {
        // Reset before the new dialog appears, so a cancel from an earlier run cannot skip this
        // one.
        mIsExportAllDataCancelled = false;

        mProgressDialog = new ProgressDialog(mAct);
        mProgressDialog.setTitle(R.string.backup_copyDataToDrive_title);
        mProgressDialog.setMessage(mAct.getString(R.string.backup_copyDataToDriveStrep1_msg));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgressNumberFormat(null);
        // The bar stays indeterminate until the first photo progress callback supplies a total.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mAct.getString(R.string.action_cancel),
                (dialog, which) -> {
                    mIsExportAllDataCancelled = true;
                    // Cancel stops an in-flight photo sync. A database upload still running will
                    // report back later, but its callbacks see the flag and return.
                    SyncPhotoManager.get().cancelOperation();
                    mProgressDialog.dismiss();
                });
        mProgressDialog.show();

        BackupDbManager.get().backupToDriveAsync(mDriveServiceHelper, 4,
                new ActionInterface() {
                    @Override
                    public void OnSuccess() {
                        if (mIsExportAllDataCancelled) {
                            return;
                        }
                        // Photos are uploaded only after the database upload has succeeded.
                        exportPhotos();
                    }

                    @Override
                    public void OnError(String msg) {
                        if (mIsExportAllDataCancelled) {
                            return;
                        }
                        mAct.showErrorGoogleDriveDialog();
                        mProgressDialog.dismiss();
                    }
                });
    }

    private void exportPhotos() {
        mProgressDialog.setMessage(mAct.getString(R.string.backup_copyDataToDriveStrep2_msg));
        // The arguments true, false request upload only, matching the upload-then-download order
        // that SyncPhotoHelper passes.
        SyncPhotoManager.get().syncPhotos(mDriveServiceHelper, true, false, new SyncPhotoManager.SyncListener() {
            @Override
            public void OnSuccess(int copiesQty, int photosQty) {
                if (mIsExportAllDataCancelled) {
                    return;
                }
                // The result dialog reports copiesQty as its photo count, and it is shown before
                // the progress dialog is dismissed.
                showSuccessResultDialog(copiesQty);
                mProgressDialog.dismiss();
            }

            @Override
            public void OnError(String msg) {
                if (mIsExportAllDataCancelled) {
                    return;
                }
                mAct.showErrorGoogleDriveDialog();
                mProgressDialog.dismiss();
            }

            @Override
            public void OnProgressChange(int done, int total) {
                if (mIsExportAllDataCancelled) {
                    return;
                }
                // The first progress call switches to a numbered bar and fixes max to that total.
                // For example, done 3 with total 10 shows 3/10, and later calls only move the
                // progress.
                if (mProgressDialog.isIndeterminate()) {
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setProgressNumberFormat("%1d/%2d");
                    mProgressDialog.setMax(total);
                }
                mProgressDialog.setProgress(done);
            }
        });
    }

    private void showSuccessResultDialog(int photoQty) {
        String msg;
        // Automatic runs get a message with the count only; manual runs also include the connected
        // Drive account's email.
        if (mIsAuto) {
            msg = mAct.getString(R.string.backup_copyDataToDriveResult2_msg,
                    photoQty);
        } else {
            msg = mAct.getString(R.string.backup_copyDataToDriveResult_msg,
                    photoQty, GoogleApiManager.get().getEmail());
        }

        new MaterialAlertDialogBuilder(mAct)
                .setTitle(R.string.title_done)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.action_ok, null)
                .setOnDismissListener(dialogInterface -> {
                    if (mSuccessListener != null) {
                        mSuccessListener.onCloseAfterSuccess();
                    }
                })
                .show();
    }

    private void restoreAllDataWithDialog() {
        mIsRestoreAllDataCancelled = false;

        mProgressDialog = new ProgressDialog(mAct);
        mProgressDialog.setTitle(R.string.backup_restoreDataFromDrive_title);
        mProgressDialog.setMessage(mAct.getString(R.string.backup_restoreDataFromDriveStep1_msg));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgressNumberFormat(null);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mAct.getString(R.string.action_cancel),
                (dialog, which) -> {
                    mIsRestoreAllDataCancelled = true;
                    SyncPhotoManager.get().cancelOperation();
                    mProgressDialog.dismiss();
                });
        mProgressDialog.show();

        // The arguments false, true request download only, so photos are restored before the
        // database.
        SyncPhotoManager.get().syncPhotos(mDriveServiceHelper, false, true,
                new SyncPhotoManager.SyncListener() {
                    @Override
                    public void OnSuccess(int numberOfCopies, int photosNeedToBeSync) {
                        if (mIsRestoreAllDataCancelled) {
                            return;
                        }
                        // Cancel is hidden once photos are done, because the database step that
                        // follows does not check the cancel flag and so cannot be stopped.
                        mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
                        restoreDbByLastBackup();
                    }

                    @Override
                    public void OnError(String msg) {
                        if (mIsRestoreAllDataCancelled) {
                            return;
                        }
                        mAct.showErrorGoogleDriveDialog();
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void OnProgressChange(int done, int total) {
                        if (mIsRestoreAllDataCancelled) {
                            return;
                        }
                        if (mProgressDialog.isIndeterminate()) {
                            mProgressDialog.setIndeterminate(false);
                            mProgressDialog.setProgressNumberFormat("%1d/%2d");
                            mProgressDialog.setMax(total);
                        }
                        mProgressDialog.setProgress(done);
                    }
                });
    }

    private void restoreDbByLastBackup() {
        mProgressDialog.setMessage(mAct.getString(R.string.backup_restoreDataFromDriveStrep2_msg));
        BackupDbManager.get().getDriveBackupsAsync(mDriveServiceHelper, new BackupDbManager.SearchInDriveListener() {
            @Override
            public void OnSuccess(List<GoogleDriveFileHolder> backups) {
                // An empty result closes the progress dialog and shows a no-backup error instead
                // of restoring anything.
                if (backups.size() == 0) {
                    mProgressDialog.dismiss();
                    mAct.showErrorResultDialog(R.string.backup_noDriveBackupFound_error);
                    return;
                }
                // Sorts newest first by modified time, so index 0 holds the latest backup. For
                // example, with times 200 and 100 the comparator returns -1 and 200 stays ahead.
                Collections.sort(backups, (o1, o2) -> {
                    long modifiedTime2 = o2.getModifiedTime().getValue();
                    long modifiedTime1 = o1.getModifiedTime().getValue();
                    if (modifiedTime2 < modifiedTime1) {
                        return -1;
                    }
                    if (modifiedTime2 == modifiedTime1) {
                        return 0;
                    } else {
                        return 1;
                    }
                });

                GoogleDriveFileHolder lastFile = backups.get(0);
                BackupDbManager.get().restoreFromDriveAsync(mDriveServiceHelper, lastFile,
                        new ActionInterface() {
                            @Override
                            public void OnSuccess() {
                                mProgressDialog.dismiss();
                                // Post-restore actions run only after the progress dialog has been
                                // closed.
                                BackupDbHelper.get().doActionsAfterRestore(mAct);
                            }

                            @Override
                            public void OnError(String msg) {
                                mProgressDialog.dismiss();
                                mAct.showErrorGoogleDriveDialog();
                            }
                        });
            }

            @Override
            public void OnError(String msg) {
                mProgressDialog.dismiss();
                mAct.showErrorGoogleDriveDialog();
            }
        });
    }

    /**
     * Callback for the caller of exportAllDataToGoogleDrive; it fires when the export success
     * dialog is closed.
     */
    public interface SuccessListener {
        void onCloseAfterSuccess();
    }
}
