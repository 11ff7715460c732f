/*
 * Syncs photos with Google Drive behind a progress dialog, uploading, downloading or both as the
 * caller asks. syncPhotosWithDialog stores the activity and direction flags, checks storage,
 * connects to Drive, and on success opens the dialog and starts SyncPhotoManager. Listener
 * callbacks update the dialog, then show the created and downloaded counts or an error. A Cancel
 * button sets a shared flag that silences any later callbacks.
 */
package com.torlaria.gymup.backup.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.torlaria.gymup.R;
import com.torlaria.gymup.backup.model.SyncPhotoManager;
import com.torlaria.gymup.common.model.gdrive_gfit.GoogleApiManager;
import com.torlaria.gymup.common.model.gdrive_gfit.gdriverest.DriveServiceHelper;
import com.torlaria.gymup.common.ui.base.activity.My2Activity;

public class SyncPhotoHelper {
    @SuppressLint("StaticFieldLeak")
    private static SyncPhotoHelper sSyncPhotoHelper = null;

    private DriveServiceHelper mDsHelper;
    private My2Activity mAct;
    /**
     * Reset at the start of each run and checked first in every listener callback, so nothing
     * reaches the UI after Cancel.
     */
    private boolean mOperationCancelled;
    private boolean mUpload, mDownload;


    public static SyncPhotoHelper get() {
        if (sSyncPhotoHelper == null) {
            // Locks the BackupDbHelper class, the same lock MigrateDataHelper.get uses.
            synchronized (BackupDbHelper.class) {
                if (sSyncPhotoHelper == null) {
                    sSyncPhotoHelper = new SyncPhotoHelper();
                }
            }
        }
        return sSyncPhotoHelper;
    }

    private SyncPhotoHelper() {}


    /**
     * The upload and download flags go to SyncPhotoManager.syncPhotos unchanged.
     */
    public void syncPhotosWithDialog(My2Activity act, boolean upload, boolean download) {
        this.mAct = act;
        this.mUpload = upload;
        this.mDownload = download;
        mAct.checkSdMounted(() -> GoogleApiManager.get().driveConnect(mAct, isConnected -> {
            if (!isConnected) return;
            mDsHelper = GoogleApiManager.get().driveServiceHelper;
            showDialogAndContinue();
        }));
    }

    private void showDialogAndContinue() {
        mOperationCancelled = false;
        // A local dialog, so each run has its own, while the cancel flag is shared through the
        // instance.
        ProgressDialog pDialog = new ProgressDialog(mAct);
        pDialog.setTitle(R.string.backup_syncPhoto_title);
        pDialog.setMessage(mAct.getString(R.string.msg_operationInProgress));
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        pDialog.setButton(DialogInterface.BUTTON_POSITIVE, mAct.getString(R.string.action_cancel),
                (dialogInterface, which) -> {
                    mOperationCancelled = true;
                    SyncPhotoManager.get().cancelOperation();
                    pDialog.dismiss();
                });

        pDialog.setProgressNumberFormat(null);
        pDialog.setIndeterminate(true); //бесконечный "бегунок"
        pDialog.show();

        SyncPhotoManager.SyncListener syncListener = new SyncPhotoManager.SyncListener() {

            @Override
            public void OnSuccess(int created, int dowloaded) {
                if (mOperationCancelled) return;
                // Shows both counts from the sync result: files created and files downloaded.
                String msg = mAct.getString(R.string.backup_syncPhotoResult_msg, created, dowloaded);
                mAct.showSuccessResultDialog(msg);
                pDialog.dismiss();
            }

            @Override
            public void OnError(String errMsg) {
                if (mOperationCancelled) return;
                mAct.showErrorGoogleDriveDialog(); // show error dialog
                pDialog.dismiss();
            }

            @Override
            public void OnProgressChange(int progress, int max) {
                if (mOperationCancelled) return;
                // Switches to a determinate bar on the first progress event, setting max once;
                // later events only move the bar.
                if (pDialog.isIndeterminate()) {
                    pDialog.setIndeterminate(false);
                    pDialog.setProgressNumberFormat("%1d/%2d");
                    pDialog.setMax(max);
                }
                pDialog.setProgress(progress);
            }
        };

        // Starts the sync only after the dialog is visible, so early progress events have a dialog
        // to update.
        SyncPhotoManager.get().syncPhotos(mDsHelper, mUpload, mDownload, syncListener);
    }
}
