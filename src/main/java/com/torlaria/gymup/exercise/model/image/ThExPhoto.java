/*
 * Manages one exercise photo identified by a GUID, which fixes its original and thumbnail file
 * names in the new-photos directories. The thumbnail and a downscaled original are decoded on
 * demand and cached in fields, so once a bitmap is loaded later calls return it without touching
 * storage. A GIF original is preferred over a JPEG one when both exist. setThumbAndSave and
 * setOriginAndSave write files and fill the caches at the same time.
 */
package com.torlaria.gymup.exercise.model.image;

import android.graphics.Bitmap;

import com.torlaria.gymup.common.model.MyEntity;
import com.torlaria.gymup.common.model.StorageHelper;
import com.torlaria.gymup.common.utils.MediaHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class ThExPhoto extends MyEntity {
    private Bitmap mThumb = null;
    private Bitmap mOrigin = null;
    /**
     * Set once at construction; every storage path is built from it, so two instances with the
     * same GUID read and write the same files.
     */
    private final String mGuid;

    public ThExPhoto() {
        mGuid = UUID.randomUUID().toString();
    }

    public ThExPhoto(String guid) {
        mGuid = guid;
    }

    public String getGuid(){
        return mGuid;
    }

    /**
     * Tries, in order, the cached bitmap, a thumbnail file under 50000 bytes, then a thumbnail
     * built from the original, which is written back as JPEG quality 70 so a later instance finds
     * it on the second path.
     */
    public Bitmap getThumb() {
        if (mThumb != null) {
            return mThumb;
        }

        String thumbPath = getSdThumbPath();
        File thumbFile = new File(thumbPath);
        // A thumbnail file of 50000 bytes or more is ignored and rebuilt from the original,
        // overwriting it.
        if (thumbFile.exists() && thumbFile.length() < 50000) {
            mThumb = MediaHelper.getBitmapSmart(thumbPath);
            return mThumb;
        }

        String originPath = getExistOriginPath();
        // No original on storage: mThumb is still null here, so null is returned and nothing is
        // cached.
        if (originPath == null){
            return mThumb;
        }

        mThumb = MediaHelper.getBitmapSmart(originPath);
        if (mThumb == null) {
            return null;
        }
        // Reduced with the value 200 before rotation; getRotatedImg is given the original's path,
        // not the thumbnail's.
        mThumb = MediaHelper.getThumbnail(mThumb, 200);
        mThumb = MediaHelper.getRotatedImg(mThumb, originPath);
        try {
            FileOutputStream fos = new FileOutputStream(thumbFile);
            mThumb.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mThumb;
    }

    public Bitmap getOrigin() {
        if (mOrigin != null) {
            return mOrigin;
        }
        String originPath = getExistOriginPath();
        if (originPath != null){
            // Sampled with 1280 and 720 as the requested size, then passed through getRotatedImg
            // with the same source path.
            mOrigin = MediaHelper.decodeSampledBitmapFromSD(originPath, 1280, 720);
            mOrigin = MediaHelper.getRotatedImg(mOrigin, originPath);
        }
        return mOrigin;
    }

    public String getSdOriginPath(){
        return String.format("%s/%s.jpg", StorageHelper.NEW_PHOTOS_DIR, mGuid);
    }

    public String getSdOriginPathForGif(){
        return String.format("%s/%s.gif", StorageHelper.NEW_PHOTOS_DIR, mGuid);
    }

    public String getSdThumbPath(){
        return String.format("%s/%s.jpg", StorageHelper.NEW_PHOTOS_THUMB_DIR, mGuid);
    }

    /**
     * The GIF path is checked first, so if both "<guid>.gif" and "<guid>.jpg" exist the GIF is
     * returned; null when neither exists.
     */
    public String getExistOriginPath(){
        String oPath = getSdOriginPathForGif();
        if (StorageHelper.isFileExists(oPath)){
            return oPath;
        }
        oPath = getSdOriginPath();
        if (StorageHelper.isFileExists(oPath)){
            return oPath;
        }
        return null;
    }

    /**
     * Falls back to the thumbnail file when no original exists, and returns null when neither is
     * on storage.
     */
    public String getExistPhotoPath(){
        String path = getExistOriginPath();
        if (path != null){
            return path;
        }
        path = getSdThumbPath();
        return StorageHelper.isFileExists(path) ? path : null;
    }

    public boolean setThumbAndSave(Bitmap thumb) {
        // The cache is replaced before the write, so it holds the new bitmap even when saving
        // fails and false is returned.
        mThumb = thumb;

        String thumbPath = getSdThumbPath();
        File thumbFile = new File(thumbPath);
        try {
            FileOutputStream fos = new FileOutputStream(thumbFile);
            mThumb.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setOriginAndSave(String originPath) {
        // The copy always targets the .jpg origin path; on copy failure nothing is cached and
        // false is returned.
        if (!StorageHelper.copyFileIfPossible(originPath, getSdOriginPath())) {
            return false;
        }
        mOrigin = MediaHelper.decodeSampledBitmapFromSD(getSdOriginPath(), 1280, 720);
        // The bitmap is decoded from the copy, but getRotatedImg receives the source path passed
        // in.
        mOrigin = MediaHelper.getRotatedImg(mOrigin, originPath);
        return true;
    }
}
