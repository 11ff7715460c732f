/*
 * Synchronizes photos between the local photos directory and a "photos" folder inside
 * "gymup_backups" on Drive, copying each file that exists on only one side. syncPhotos stores the
 * helper, direction flags and listener in fields, then a chain of asynchronous callbacks runs:
 * find or create the Drive folders, list both folders, compute the differences by file name, then
 * transfer one file at a time. Each step reads fields filled by the step before it, so the steps
 * work only in this order. cancelOperation sets a flag that the success callbacks check, so the
 * chain stops after the current request.
 */
package com.torlaria.gymup.backup.model;

import com.torlaria.gymup.backup.ui.BackupDbHelper;
import com.torlaria.gymup.common.model.StorageHelper;
import com.torlaria.gymup.common.model.gdrive_gfit.gdriverest.DriveServiceHelper;
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used for photo synchronize between certain local folder and predefined Drive folder.
 * There are 2 public methods:
 *              syncPhotos - begining
 *              cancelOperation
 */
public class SyncPhotoManager {
    private static final String GOOGLE_DRIVE_ROOT_FOLDER = "gymup_backups";
    private static final String GOOGLE_DRIVE_PHOTOS_FOLDER = "photos";

    private DriveServiceHelper mDsHelper;
    private SyncListener mListener;
    private boolean mUpload; // whether need upload or not
    private boolean mDownload; // whether need download or not
    /**
     * Reset by each syncPhotos call. Only the success callbacks read it, so a cancelled run ends
     * without OnSuccess or progress events.
     */
    private boolean mIsSyncPhotosCancelled = false;

    private GoogleDriveFileHolder mDriveFolder;
    private List<GoogleDriveFileHolder> mDrivePhotos;
    private File mLocalFolder;
    private File[] mLocalPhotos;
    private List<File> mPhotosForUploading;
    /**
     * Captured before any transfer starts, because the queue lists shrink as files are taken from
     * them; progress is computed against these totals.
     */
    private int mPhotosForUploadingAmount; // amount of photos for uploading at start
    private List<GoogleDriveFileHolder> mPhotosForDownloading;
    private int mPhotosForDownloadingAmount; // amount of photos for downloading at start

    private static SyncPhotoManager sSyncPhotoManager;

    public interface SyncListener {
        public void OnProgressChange(int done, int total);
        public void OnError(String errorMessage);
        public void OnSuccess(int uploadedAmount, int downloadedAmount);
    }

    /**
     * Lazy creation with a second null check inside the lock, so the lock is taken only while no
     * instance exists yet.
     */
    public static SyncPhotoManager get() {
        if (sSyncPhotoManager == null) {
            synchronized (BackupDbHelper.class) {
                if (sSyncPhotoManager == null) {
                    sSyncPhotoManager = new SyncPhotoManager();
                }
            }
        }
        return sSyncPhotoManager;
    }

    private SyncPhotoManager() {
    }

    /**
     * @param upload - need upload or not
     * @param download - need download of photos or not
     */
    public void syncPhotos(DriveServiceHelper dsHelper, boolean upload, boolean download,
                           SyncListener listener) {
        // These fields are shared by every step of the chain, so a new call replaces the listener
        // and flags that an earlier run's pending callbacks will also read.
        mDsHelper = dsHelper;
        mUpload = upload;
        mDownload = download;
        mListener = listener;
        mIsSyncPhotosCancelled = false;

        prepareFoldersAndContinue();
    }

    public void cancelOperation() {
        mIsSyncPhotosCancelled = true;
    }

    private void prepareFoldersAndContinue() {
        mLocalFolder = new File(StorageHelper.NEW_PHOTOS_DIR);
        mDsHelper.searchOrCreate2Folders(GOOGLE_DRIVE_ROOT_FOLDER, GOOGLE_DRIVE_PHOTOS_FOLDER, new DriveServiceHelper.SearchFolderListener() {
            @Override
            public void OnSuccess(GoogleDriveFileHolder folder) {
                if (mIsSyncPhotosCancelled) return;
                mDriveFolder = folder;
                getFoldersContentAndContinue();
            }

            @Override
            public void OnError(String errorMessage) {
                mListener.OnError(errorMessage);
            }
        });
    }

    private void getFoldersContentAndContinue() {
        mLocalPhotos = mLocalFolder.listFiles();
        // listFiles gives null when the directory is missing or unreadable; an empty array makes
        // the diff treat that as having no local photos.
        if (mLocalPhotos == null) mLocalPhotos = new File[0];

        mDsHelper.queryNotRemovedFiles(mDriveFolder.getId())
                .addOnSuccessListener(drivePhotos -> {
                    if (mIsSyncPhotosCancelled) return;
                    mDrivePhotos = drivePhotos;
                    searchDiffPhotosAndContinue();
                })
                .addOnFailureListener(e -> mListener.OnError(e.getMessage()));
    }

    /**
     * Matches files by name only. Example: local a.jpg and b.jpg, Drive b.jpg and c.gif, both
     * flags set: a.jpg is queued for upload and c.gif for download, while b.jpg is skipped even if
     * its contents differ. Only .jpg and .gif names take part; duplicate Drive names keep the last
     * one seen.
     */
    private void searchDiffPhotosAndContinue() {
        // fill photos from Google Drive
        Map<String, GoogleDriveFileHolder> drivePhotosMap = new HashMap<>();
        for (GoogleDriveFileHolder df : mDrivePhotos) {
            if(df.getName().endsWith(".jpg") || df.getName().endsWith(".gif")){
                drivePhotosMap.put(df.getName(), df);
            }
        }

        // fill photos from local folder
        Map<String, File> localImagesMap = new HashMap<>();
        for (File f : mLocalPhotos) {
            // Directories are skipped even when their name ends in .jpg or .gif.
            if(f.isDirectory()) continue;
            if(f.getName().endsWith(".jpg") || f.getName().endsWith(".gif")){
                localImagesMap.put(f.getName(), f);
            }
        }

        mPhotosForUploading = new ArrayList<>();
        if (mUpload) {
            for (File file: localImagesMap.values()) {
                if (!drivePhotosMap.containsKey(file.getName())) {
                    mPhotosForUploading.add(file);
                }
            }
        }

        mPhotosForDownloading = new ArrayList<>();
        if (mDownload) {
            for (GoogleDriveFileHolder file: drivePhotosMap.values()) {
                if (!localImagesMap.containsKey(file.getName())) {
                    mPhotosForDownloading.add(file);
                }
            }
        }

        mPhotosForUploadingAmount = mPhotosForUploading.size();
        mPhotosForDownloadingAmount = mPhotosForDownloading.size();

        uploadAndDownload();
    }

    /**
     * Uploads are drained before downloads. Each success callback calls this method again, so only
     * one transfer is in flight at a time. Once both queues are empty, the listener gets the
     * totals.
     */
    private void uploadAndDownload() {
        if (mPhotosForUploading.size() > 0) {
            final File file = mPhotosForUploading.remove(0);
            mDsHelper.uploadFile(file, DriveServiceHelper.EXPORT_TYPE_IMAGE_JPEG, mDriveFolder.getId(), file.getName())
                    .addOnSuccessListener(newFile -> {
                        if (mIsSyncPhotosCancelled) return;
                        int totalCount = mPhotosForUploadingAmount+mPhotosForDownloadingAmount;
                        // The file was removed from its queue before the request, so it already
                        // counts as done. Example: 3 uploads and 2 downloads queued; after the
                        // first upload, total is 5, queued is 2+2=4, and done is 1.
                        int doneCount = totalCount - mPhotosForUploading.size() - mPhotosForDownloading.size();
                        mListener.OnProgressChange(doneCount, totalCount);
                        uploadAndDownload();
                    })
                    .addOnFailureListener(e -> mListener.OnError(e.getMessage()));
            return;
        }
        if (mPhotosForDownloading.size() > 0) {
            final GoogleDriveFileHolder file = mPhotosForDownloading.remove(0);
            // Saved under its Drive name in the local photos directory, so the next sync finds it
            // on both sides and skips it.
            File localFile = new File(StorageHelper.NEW_PHOTOS_DIR + "/" + file.getName());
            mDsHelper.downloadFile(localFile, file.getId())
                    .addOnSuccessListener(result -> {
                        if (mIsSyncPhotosCancelled) return;
                        int totalCount = mPhotosForUploadingAmount+mPhotosForDownloadingAmount;
                        int doneCount = totalCount - mPhotosForUploading.size() - mPhotosForDownloading.size();
                        mListener.OnProgressChange(doneCount, totalCount);
                        uploadAndDownload();
                    })
                    .addOnFailureListener(e -> mListener.OnError(e.getMessage()));
            return;
        }

        // Reports the planned counts captured at the start; both are zero when nothing differed.
        mListener.OnSuccess(mPhotosForUploadingAmount, mPhotosForDownloadingAmount);
    }
}
