/*
 * Holds one equipment configuration that mirrors a row of equip_cfg: an exercise link, a
 * description, an inline photo blob, an optional photo file name and the time it was added. It is
 * filled from the row with a given id or from a cursor already on a row. The values -1 and null
 * stand for SQL NULL both when reading and when writing. save() writes every field back to the row
 * with the same _id. The photo helpers build the file path under StorageHelper.NEW_PHOTOS_DIR and
 * decode the image into photoFromSD.
 */
package com.torlaria.gymup.data.legacy.notebooks.training.equipcfg;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.MediaHelper;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.StorageHelper;

import java.io.File;

public class Equipcfg {

	/**
	 * Stays -1 until an insert or a loaded row sets it; save() targets the row with this id, so
	 * the record must be loaded or inserted first.
	 */
	public long _id = -1;
	public long th_exercise_id = -1;
	/**
	 * Read from and written to the description column, not a column named comment.
	 */
	public String comment = null;
	public byte[] photo = null;		// хранится как BLOB
	public String photoNameOnSD = null;
	/**
	 * -1 means the time is unknown and is stored as NULL.
	 */
	public long addDateTime = -1;

	/**
	 * Загруженное из photoNameOnSD изображение. Изначально - null.
	 */
	public Bitmap photoFromSD = null;
	private final GymupApp mApp;

	public Equipcfg() {
        mApp = GymupApp.get();
    }
	
	/**
	 * Throws NoEntityException when no row has this id; the cursor is closed on both paths.
	 */
	public Equipcfg(long equipCfgId) throws NoEntityException {
		mApp = GymupApp.get();
		Cursor cursor = DbManager.getDb().rawQuery(
			"SELECT * FROM equip_cfg WHERE _id = " + equipCfgId + ";", null);
		if (cursor.moveToFirst())
			init(cursor);
		else {
			cursor.close();
			throw new NoEntityException();
		}
		cursor.close();

	}
	public Equipcfg(Cursor cursor) {
        mApp = GymupApp.get();
        init(cursor);
	}

	/**
	 * Reads by column name from the cursor's current row; getColumnIndexOrThrow throws if any of
	 * the six columns is missing from the query.
	 */
	public void init(Cursor c) {
		long _id = c.isNull(c.getColumnIndexOrThrow("_id")) ? -1 : c.getLong(c.getColumnIndexOrThrow("_id"));
		long th_exercise_id = c.isNull(c.getColumnIndexOrThrow("th_exercise_id")) ? -1 : c.getLong(c.getColumnIndexOrThrow("th_exercise_id"));
		String comment = c.isNull(c.getColumnIndexOrThrow("description")) ? null : c.getString(c.getColumnIndexOrThrow("description"));
		byte[]  photo = c.isNull(c.getColumnIndexOrThrow("photo")) ? null : c.getBlob(c.getColumnIndexOrThrow("photo"));
		String photoNameOnSD = c.isNull(c.getColumnIndexOrThrow("photoNameOnSD")) ? null : c.getString(c.getColumnIndexOrThrow("photoNameOnSD"));
		long add_datetime = c.isNull(c.getColumnIndexOrThrow("addDateTime")) ? -1 : c.getLong(c.getColumnIndexOrThrow("addDateTime"));

		init(_id, th_exercise_id, comment, photo, photoNameOnSD, add_datetime);
	}

	private void init(long _id, long th_exercise_id, String comment, byte[] photo, String photoNameOnSD, long addDateTime) {
		this._id = _id;
		this.th_exercise_id = th_exercise_id;
		this.comment = comment;
		this.photo = photo;
		this.photoNameOnSD = photoNameOnSD;
		this.addDateTime = addDateTime;
	}

	/**
	 * Обновляет данные о конфигурации в БД.
	 */
	public void save() {
        // Every column is written, so setting a field to null or -1 in memory clears that column
        // in the row.
        ContentValues cv = new ContentValues();
        if (th_exercise_id != -1)
			cv.put("th_exercise_id", th_exercise_id);
		else
			cv.putNull("th_exercise_id");
		if (comment != null)
			cv.put("description", comment);
		else
			cv.putNull("description");
		if (photo != null)
			cv.put("photo", photo);
		else
			cv.putNull("photo");
        if (photoNameOnSD != null)
            cv.put("photoNameOnSD", photoNameOnSD);
        else
            cv.putNull("photoNameOnSD");
        if (addDateTime != -1)
            cv.put("addDateTime", addDateTime);
        else
            cv.putNull("addDateTime");

        // photoFromSD is not stored; only the file name is saved.
        DbManager.getDb().update("equip_cfg", cv, "_id=" + _id, null);
    }

	public String getFullPathOnSD(){
		// Only joins strings, so a null file name produces a path ending in "/null".
		return StorageHelper.NEW_PHOTOS_DIR + "/" + photoNameOnSD;
	}

	public void loadPhotoFromSD() {
		int maxWidth = 1280;
		int maxHeight = 720;
		// Decoding is bounded by 1280x720 to limit the bitmap's size; the result and the same path
		// are then passed to getRotatedImg.
		Bitmap bitmap = MediaHelper.decodeSampledBitmapFromSD(getFullPathOnSD(), maxWidth, maxHeight);
		photoFromSD = MediaHelper.getRotatedImg(bitmap, getFullPathOnSD());
	}

	public boolean isPhotoExistOnSD() {
		// The null check comes first, so no path is built for a record without a file.
		return photoNameOnSD != null && new File(getFullPathOnSD()).exists();
	}
}
