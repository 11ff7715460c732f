package com.torlaria.gymup.data.legacy.handbooks.exercise.image;

import android.graphics.Bitmap;

import com.torlaria.gymup.common.utils.MediaHelper;
import com.torlaria.gymup.data.legacy.MyEntity;
import com.torlaria.gymup.data.legacy.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * Contains exercise photos data.
 * Manage photo's view on SD-storage.
 * Thumbnail is saved in THUMB dir under the same name as origin.
 * <p>
 * ID is GUID.
 */
public class ThExPhoto extends MyEntity {
    private final String mGuid;
    private Bitmap mOrigin;
    private Bitmap mThumb;

    public ThExPhoto() {
        mGuid = UUID.randomUUID().toString();
    }

    /**
     * File names are derived from the GUID, so two instances with the same GUID share the same
     * origin and thumb files.
     */
    public ThExPhoto(String guid) {
        this.mGuid = guid;
    }

    public String getGuid() {
        return mGuid;
    }

    /**
     * Return thumb photo.
     * First from cache, second from SD-storage.
     * If thumb photo is absent on SD-storage, then method compresses origin photo.
     */
    public Bitmap getThumb() {
        if (mThumb != null) {
            return mThumb;
        }

        String thumbPath = getSdThumbPath();
        File thumbFile = new File(thumbPath);
        // Thumb files of 50000 bytes or more are ignored and rebuilt from the origin, which
        // overwrites them.
        if (thumbFile.exists() && thumbFile.length() < 50000) {
            mThumb = MediaHelper.getBitmapSmart(thumbPath);
            return mThumb;
        }

        String originPath = getExistOriginPath();
        if (originPath != null) {
            mThumb = MediaHelper.getBitmapSmart(originPath);
            if (mThumb == null) return null;
            mThumb = MediaHelper.getThumbnail(mThumb, 200);
            // Rotation is applied after shrinking, so the EXIF orientation is read from the origin
            // path and not from the new thumb.
            mThumb = MediaHelper.getRotatedImg(mThumb, originPath); // image may be rotated by exif.

            // If the write fails, the error is only logged and the in-memory thumb is still
            // returned. The next instance will try to rebuild it again.
            try {
                FileOutputStream outStream = new FileOutputStream(thumbFile);
                mThumb.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mThumb;
    }

    /**
     * Return origin photo.
     * First from cache, second from SD-storage.
     * .gif has a priority.
     */
    public Bitmap getOrigin() {
        if (mOrigin != null) {
            return mOrigin;
        }

        String originPath = getExistOriginPath();
        if (originPath != null) {
            mOrigin = MediaHelper.decodeSampledBitmapFromSD(originPath, 1280, 720);
            mOrigin = MediaHelper.getRotatedImg(mOrigin, originPath); // image may be rotated by exif.
        }

        return mOrigin;
    }

    /**
     * Return path of origin photo on SD-storage. May be absent.
     */
    public String getSdOriginPath() {
        return String.format("%s/%s.jpg",
                StorageHelper.NEW_PHOTOS_DIR, mGuid);
    }

    /**
     * Return path of origin photo for gif on SD-storage. May be absent.
     */
    public String getSdOriginPathForGif() {
        return String.format("%s/%s.gif",
                StorageHelper.NEW_PHOTOS_DIR, mGuid);
    }

    /**
     * Return path of thumb photo on SD-storage. May be absent.
     */
    public String getSdThumbPath() {
        return String.format("%s/%s.jpg",
                StorageHelper.NEW_PHOTOS_THUMB_DIR, mGuid);
    }

    /**
     * Return path of existing origin on SD-storage, or null.
     */
    public String getExistOriginPath() {
        // The .gif file is checked first, so when both .gif and .jpg origins exist, the .gif one
        // is used.
        String origPath = getSdOriginPathForGif();
        if (StorageHelper.isFileExists(origPath)) return origPath;
        origPath = getSdOriginPath();
        if (StorageHelper.isFileExists(origPath)) return origPath;
        return null;
    }

    /**
     * Return path of origin/thumb on SD-storage. May be absent.
     */
    public String getExistPhotoPath() {
        String origPath = getExistOriginPath();
        if (origPath != null) return origPath;

        String thumbPath = getSdThumbPath();
        if (StorageHelper.isFileExists(thumbPath)) return thumbPath;

        return null;
    }

    /**
     * Save photo to file - thumbnail.
     */
    public boolean setThumbAndSave(Bitmap bitmap) {
        // The cache is set before writing, so getThumb returns this bitmap even if saving fails.
        mThumb = bitmap;
        String thumbPath = getSdThumbPath();
        File thumbFile = new File(thumbPath);
        try {
            FileOutputStream outStream = new FileOutputStream(thumbFile);
            mThumb.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
            outStream.flush();
            outStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Save origin photo on SD-storage in app storage.
     */
    public boolean setOriginAndSave(String imgSdPath) {
        // The copy is always stored under the .jpg name, whatever the source's extension, so
        // getExistOriginPath finds it only if no .gif exists.
        String filePath = getSdOriginPath();
        boolean photoOk = StorageHelper.copyFileIfPossible(imgSdPath, filePath);
        if (!photoOk) {
            return false;
        }
        mOrigin = MediaHelper.decodeSampledBitmapFromSD(getSdOriginPath(), 1280, 720);
        // Orientation is read from the source file, not from the copy.
        mOrigin = MediaHelper.getRotatedImg(mOrigin, imgSdPath); // image may be rotated by exif.
        return true;
    }

}
