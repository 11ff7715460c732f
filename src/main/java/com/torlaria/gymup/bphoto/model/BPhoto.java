/*
 * Holds one row of the bphoto table. The object is filled from a row looked up by id or from a
 * cursor, and save writes it back by _id, pushes the linked ThBPose's last usage time forward and
 * reports the change to BPhotoManager. The thumbnail from the photo blob, the full image from a
 * file in StorageHelper.NEW_PHOTOS_DIR and the linked ThBPose are each loaded on first request and
 * then cached in fields.
 */
package com.torlaria.gymup.bphoto.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.torlaria.gymup.bpose.model.ThBPose;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.common.model.MyEntity;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.model.StorageHelper;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;
import com.torlaria.gymup.common.ui.base.list_common.Selectable;
import com.torlaria.gymup.common.utils.MediaHelper;
import com.torlaria.gymup.common.utils.MyLib;

import java.io.File;

import timber.log.Timber;

public class BPhoto extends MyEntity implements Combinable, Selectable {
    public long fixDateTime = -1;
    public long thBPoseId = -1;
    public byte[] photo = null; // миниатюра, отображается в списке
    public String photoNameOnSD = null; // имя файла с фото в папке StorageHelper.NEW_PHOTOS_DIR
    public String comment = null;

    private ThBPose mThBPose = null;
    private Bitmap mPhotoFromSD = null;
    private Bitmap mThumbnailPhoto = null;
    private final GymupApp mApp;

    public BPhoto() {
        mApp = GymupApp.get();
    }

    /**
     * Loads the row with this _id. When the query finds no row, the cursor is closed and
     * NoEntityException is thrown, so no object is returned.
     */
    public BPhoto(long id) throws NoEntityException {
        mApp = GymupApp.get();
        Cursor cursor = DbManager.getDb().rawQuery("SELECT * FROM bphoto WHERE _id = " + id + ";", null);
        if (cursor.moveToFirst()) {
            init(cursor);
        } else {
            cursor.close();
            throw new NoEntityException();
        }
        cursor.close();
    }

    public BPhoto(Cursor cursor) {
        mApp = GymupApp.get();
        init(cursor);
    }

    /**
     * The cursor must already sit on a row. The cursor constructor leaves closing it to its
     * caller; only the id constructor closes its own cursor.
     */
    private void init(Cursor cursor) {
        this._id = MyLib.getLongSafe(cursor, "_id");
        this.fixDateTime = MyLib.getLongSafe(cursor, "fixDateTime");
        this.thBPoseId = MyLib.getLongSafe(cursor, "th_bpose_id");
        this.photo = MyLib.getBlobSafe(cursor, "photo");
        this.photoNameOnSD = MyLib.getStringSafe(cursor, "photoNameOnSD");
        this.comment = MyLib.getStringSafe(cursor, "comment");
    }

    /**
     * Only updates the row whose _id matches and never inserts, so an object whose _id matches no
     * stored row changes nothing in the table.
     */
    public void save() {
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "fixDateTime", fixDateTime);
        MyLib.putValueOrNull(cv, "th_bpose_id", thBPoseId);
        MyLib.putValueOrNull(cv, "photo", photo);
        MyLib.putValueOrNull(cv, "photoNameOnSD", photoNameOnSD);
        MyLib.putValueOrNull(cv, "comment", comment);
        DbManager.getDb().update("bphoto", cv, "_id=" + _id, null);

        // Moves the ThBPose's last usage time forward only: a photo dated before the recorded time
        // leaves it as it is.
        if (getThBPose() != null && getThBPose().getLastUsageTime() < fixDateTime) {
            getThBPose().setLastUsageTime(fixDateTime);
        }

        BPhotoManager.INSTANCE.registerBPhotoChanged(_id);
    }

    public String getFullPathOnSD() {
        return StorageHelper.NEW_PHOTOS_DIR + "/" + photoNameOnSD;
    }

    public Bitmap getPhotoFromSD() {
        // The decoded image is cached, so later calls skip the file. With no mounted storage or no
        // file, the cached value is returned, which is null at first. The file is sampled against
        // 1280 by 720, then passed with its path to MediaHelper.getRotatedImg.
        if (StorageHelper.isSdMounted() && isPhotoExistOnSD() && mPhotoFromSD == null) {
            Bitmap photoRaw = MediaHelper.decodeSampledBitmapFromSD(getFullPathOnSD(), 1280, 720);
            mPhotoFromSD = MediaHelper.getRotatedImg(photoRaw, getFullPathOnSD());
        }
        return mPhotoFromSD;
    }

    public boolean isPhotoExistOnSD() {
        if (photoNameOnSD == null) {
            return false;
        }
        File photoFile = new File(getFullPathOnSD());
        return photoFile.exists();
    }

    public Bitmap getThumbnailPhotoFromDb() {
        if (mThumbnailPhoto == null && photo != null) {
            mThumbnailPhoto = MediaHelper.getBitmapSmart(photo, photo.length);
        }
        return mThumbnailPhoto;
    }

    public ThBPose getThBPose() {
        // Reloads when nothing is cached or when thBPoseId has changed since the last load. An id
        // of -1 gives null. If the lookup throws, the error is logged and the earlier cached value
        // is returned.
        if (mThBPose == null || mThBPose._id != thBPoseId) {
            if (thBPoseId != -1) {
                try {
                    mThBPose = new ThBPose(thBPoseId);
                } catch (NoEntityException e) {
                    Timber.e(e);
                }
            } else {
                return null;
            }
        }
        return mThBPose;
    }

    /**
     * Joins the shown fields and the selection flag into one string for
     * BPhotoDiffUtilCallback.areContentsTheSame. Neither _id nor the photo blob is part of it.
     */
    public String getFingerprint() {
        return "" + fixDateTime + thBPoseId + photoNameOnSD + comment + selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 7 makes BPhotoAdapter create a BPhotoHolder with the photo row layout.
     */
    @Override
    public int getItemType() {
        return 7;
    }
}
