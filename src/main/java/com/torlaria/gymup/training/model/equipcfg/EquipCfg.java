/*
 * Holds one row of the equip_cfg table as public fields and moves it between the database and the
 * app. Rows come in through the id constructor, which runs its own query, or through a cursor the
 * caller has already positioned. Both paths end in init, which maps SQL NULL to -1 or null. save
 * writes the fields back with the reverse mapping and then reports the id to EquipCfgManager. A
 * photo may be kept in the photo blob or as a file under StorageHelper.NEW_PHOTOS_DIR named by
 * photoNameOnSD, and that file is decoded only when loadPhotoFromSD is called.
 */
package com.torlaria.gymup.training.model.equipcfg;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.model.StorageHelper;
import com.torlaria.gymup.common.utils.MediaHelper;

import java.io.File;

/**
 * Equipment configuration of an exercise, stored in the equip_cfg table.
 */
public class EquipCfg {
    /**
     * -1 stands for no id; save builds its WHERE clause from this value.
     */
    public long _id;
    public long th_exercise_id;
    public String comment;
    public byte[] photo;
    public String photoNameOnSD;
    public long addDateTime;

    /**
     * Filled only by loadPhotoFromSD; init and save never touch it.
     */
    public Bitmap photoFromSD;

    public EquipCfg() {
        _id = -1;
        th_exercise_id = -1;
        comment = null;
        photo = null;
        addDateTime = -1;

        photoNameOnSD = null;
        photoFromSD = null;
    }

    /**
     * Creates equipment configuration from the database.
     *
     * @param id The id in the database
     * @throws NoEntityException if there is no such entry in the database
     */
    public EquipCfg(long id) throws NoEntityException {
        // Only the first row is used, and the cursor is closed on both the found and the not-found
        // path.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM equip_cfg WHERE _id = " + id + ";", null);

        if (c.moveToFirst()) {
            init(c);
        } else {
            c.close();
            throw new NoEntityException();
        }
        c.close();
    }

    /**
     * Creates equipment configuration from cursor.
     */
    public EquipCfg(Cursor c) {
        init(c);
    }

    /**
     * Each column is looked up by name, so a cursor lacking any of the six columns makes
     * getColumnIndexOrThrow throw; the comment field is read from the description column.
     */
    public void init(Cursor c) {
        init(
                c.isNull(c.getColumnIndexOrThrow("_id")) ? -1 : c.getLong(c.getColumnIndexOrThrow("_id")),
                c.isNull(c.getColumnIndexOrThrow("th_exercise_id")) ? -1 : c.getLong(c.getColumnIndexOrThrow("th_exercise_id")),
                c.isNull(c.getColumnIndexOrThrow("description")) ? null : c.getString(c.getColumnIndexOrThrow("description")),
                c.isNull(c.getColumnIndexOrThrow("photo")) ? null : c.getBlob(c.getColumnIndexOrThrow("photo")),
                c.isNull(c.getColumnIndexOrThrow("photoNameOnSD")) ? null : c.getString(c.getColumnIndexOrThrow("photoNameOnSD")),
                c.isNull(c.getColumnIndexOrThrow("addDateTime")) ? -1 : c.getLong(c.getColumnIndexOrThrow("addDateTime"))
        );
    }

    private void init(long id, long th_exercise_id, String comment, byte[] photo, String photoNameOnSD, long addDateTime) {
        _id = id;
        this.th_exercise_id = th_exercise_id;
        this.comment = comment;
        this.photo = photo;
        this.photoNameOnSD = photoNameOnSD;
        this.addDateTime = addDateTime;
    }

    /**
     * Saves changes to the entity in the database.
     */
    public void save() {
        ContentValues cv = new ContentValues();
        // This is the reverse of init: -1 and null become SQL NULL, so a field set to -1 clears
        // the column rather than keeping its old value.
        if (th_exercise_id != -1) {
            cv.put("th_exercise_id", th_exercise_id);
        } else {
            cv.putNull("th_exercise_id");
        }
        if (comment != null) {
            cv.put("description", comment);
        } else {
            cv.putNull("description");
        }
        if (photo != null) {
            cv.put("photo", photo);
        } else {
            cv.putNull("photo");
        }
        if (photoNameOnSD != null) {
            cv.put("photoNameOnSD", photoNameOnSD);
        } else {
            cv.putNull("photoNameOnSD");
        }
        if (addDateTime != -1) {
            cv.put("addDateTime", addDateTime);
        } else {
            cv.putNull("addDateTime");
        }

        // This is an update, not an insert, so the row must already exist with this _id.
        DbManager.getDb().update("equip_cfg", cv, "_id=" + _id, null);

        // Registering changes
        EquipCfgManager.INSTANCE.registerEquipCfgChanged(_id);
    }

    /**
     * @return The path of the photo on the SD card
     */
    public String getFullPathOnSD() {
        // The name is joined as plain text, so a null photoNameOnSD gives a path ending in
        // "/null"; isPhotoExistOnSD checks for null before building the path.
        return StorageHelper.NEW_PHOTOS_DIR + "/" + photoNameOnSD;
    }

    /**
     * Loads the photo from the SD card into the field {@link #photoFromSD}
     */
    public void loadPhotoFromSD() {
        // The path is passed twice: first to decode the bitmap with 1280 and 720 as the requested
        // size, then to getRotatedImg together with the decoded bitmap.
        Bitmap bmp = MediaHelper.decodeSampledBitmapFromSD(getFullPathOnSD(), 1280, 720);
        photoFromSD = MediaHelper.getRotatedImg(bmp, getFullPathOnSD());
    }

    public boolean isPhotoExistOnSD() {
        return photoNameOnSD != null && new File(getFullPathOnSD()).exists();
    }

}
