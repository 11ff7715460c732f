/*
 * Runs a photo sync with Google Drive behind a modal progress dialog and reports the result in a
 * dialog. syncPhotosWithDialog records the activity and the upload and download choice, checks
 * storage and connects to Drive. showDialogAndContinue then builds the dialog and starts
 * SyncPhotoManager with a listener. The dialog's cancel button sets a flag and stops the sync, and
 * every listener callback checks that flag and returns without touching the UI.
 */
package com.torlaria.gymup.presentation.backup;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.torlaria.gymup.R;
import com.torlaria.gymup.backup.model.SyncPhotoManager;
import com.torlaria.gymup.data.legacy.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.common.model.gdrive_gfit.gdriverest.DriveServiceHelper;
import com.torlaria.gymup.presentation.base.activity.My2Activity;

/**
 * Helper that uploads and/or downloads photos via Google Drive while showing a progress dialog.
 */
public class SyncPhotoHelper {
    private static SyncPhotoHelper sSyncPhotoHelper;

    private My2Activity mAct;
    private DriveServiceHelper mDsHelper;
    /**
     * The directions to sync, stored for showDialogAndContinue and passed to syncPhotos in this
     * order.
     */
    private boolean mUpload, mDownload;
    private boolean mOperationCancelled;

    public static SyncPhotoHelper get() {
        if (sSyncPhotoHelper == null) {
            synchronized (BackupDbHelper.class) {
                if (sSyncPhotoHelper == null) {
                    sSyncPhotoHelper = new SyncPhotoHelper();
                }
            }
        }
        return sSyncPhotoHelper;
    }

    /**
     * Private constructor for singleton
     */
    private SyncPhotoHelper() {

    }

    /**
     * Syncs selected pictures between local storage and Google Drive. If any error occurs, shows it
     * to the user.
     *
     * @see SyncPhotoManager#syncPhotos(DriveServiceHelper, boolean, boolean, SyncPhotoManager.SyncListener)
     */
    public void syncPhotosWithDialog(My2Activity act, boolean needUpload, boolean needDownload) {
        // These fields are set before the asynchronous checks because the continuation reads them
        // later, not the arguments.
        mAct = act;
        mUpload = needUpload;
        mDownload = needDownload;

        act.checkSdMounted(() -> {
            GoogleApiManager.get().driveConnect(act, bOk -> {
                // A failed Drive connection ends the flow without showing a dialog.
                if (!bOk) {
                    return;
                }

                mDsHelper = GoogleApiManager.get().driveServiceHelper;
                showDialogAndContinue();
            });
        });
    }

    private void showDialogAndContinue() {
        // Reset on each run so a cancel from an earlier sync does not silence this one.
        mOperationCancelled = false;

        // Kept local and captured by the cancel button and listener lambdas, so every callback
        // updates the dialog of its own run.
        ProgressDialog pd = new ProgressDialog(mAct);
        pd.setTitle(R.string.backup_syncPhoto_title);
        pd.setMessage(mAct.getString(R.string.msg_operationInProgress));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setButton(DialogInterface.BUTTON_POSITIVE,
                mAct.getString(R.string.action_cancel),
                (dialog, which) -> {
                    mOperationCancelled = true;
                    SyncPhotoManager.get().cancelOperation();
                    pd.dismiss();
                });
        pd.setProgressNumberFormat(null);
        pd.setIndeterminate(true);
        pd.show();

        SyncPhotoManager.SyncListener listener = new SyncPhotoManager.SyncListener() {
            @Override
            public void OnSuccess(int copiesQty, int photosQty) {
                if (mOperationCancelled) {
                    return;
                }
                // The message takes copiesQty and then photosQty as its two format arguments.
                String msg = mAct.getString(R.string.backup_syncPhotoResult_msg,
                        copiesQty, photosQty);
                mAct.showSuccessResultDialog(msg);
                // The success dialog is shown before the progress dialog closes.
                pd.dismiss();
            }

            @Override
            public void OnError(String msg) {
                if (mOperationCancelled) {
                    return;
                }
                mAct.showErrorGoogleDriveDialog();
                pd.dismiss();
            }

            @Override
            public void OnProgressChange(int done, int total) {
                if (mOperationCancelled) {
                    return;
                }
                // The first progress call fixes max to total and switches to a numbered bar. For
                // example, done 5 with total 20 shows 5/20, and later calls only move the
                // progress.
                if (pd.isIndeterminate()) {
                    pd.setIndeterminate(false);
                    pd.setProgressNumberFormat("%1d/%2d");
                    pd.setMax(total);
                }
                pd.setProgress(done);
            }
        };
        // Starts the sync only after the dialog is showing, so progress callbacks always find a
        // visible dialog to update.
        SyncPhotoManager.get().syncPhotos(mDsHelper, mUpload, mDownload, listener);
    }
}
