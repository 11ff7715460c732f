/*
 * Maps one row of the bphoto table. The image can be stored as a blob in the photo column or as a
 * file name resolved inside GlblStatic.PHOTOS_FOLDER on external storage. As in the other row
 * classes, every constructor ends in the value form of constr_bphoto, with -1 and null standing
 * for NULL. save updates the existing row. The remaining methods build the file path, check that
 * the file exists and decode it into photoFromSD.
 */
package com.torlaria.gymup_body;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.torlaria.gymup_sys.GlblStatic;

import java.io.File;
import java.io.IOException;

public class Bphoto {
	private Context cntxt;
	private SQLiteDatabase sqdb;
	
	public long _id;
	public long fixday_id;
	/**
	 * Image bytes stored directly in the database; null when the column is NULL.
	 */
	public byte[] photo;
	/**
	 * Only a file name; getFullPathOnSD joins it to the storage folder.
	 */
	public String photoNameOnSD;
	/**
	 * Filled only by loadPhotoFromSD and never saved.
	 */
	public Bitmap photoFromSD;
	
	public Bphoto (Context cntxt, SQLiteDatabase sqdb, long bphoto_id) {
		Cursor c;
		c = sqdb.rawQuery("SELECT * FROM bphoto " +
				"WHERE _id = " + bphoto_id + ";", null);
		c.moveToFirst();
		constr_bphoto (cntxt, sqdb, c);
		c.close();
	}
	
	public Bphoto (Context cntxt, SQLiteDatabase sqdb, Cursor c) {
		constr_bphoto (cntxt, sqdb, c);
	}
	
	public Bphoto(Context cntxt, SQLiteDatabase sqdb, long _id,
			long fixday_id, byte[] photo, String photoNameOnSD) {
		constr_bphoto (cntxt, sqdb, _id, fixday_id, photo, photoNameOnSD);
	}

	 public void constr_bphoto (Context cntxt, SQLiteDatabase sqdb, Cursor c) {
		 // NULL columns become -1 or null, the same markers save writes back as NULL.
		 constr_bphoto (
				 cntxt, 
				 sqdb, 
				 c.isNull(c.getColumnIndex("_id")) ? -1:c.getLong(c.getColumnIndex("_id")),
				c.isNull(c.getColumnIndex("fixday_id")) ? -1:c.getLong(c.getColumnIndex("fixday_id")),
				c.isNull(c.getColumnIndex("photo")) ? null:c.getBlob(c.getColumnIndex("photo")),
				c.isNull(c.getColumnIndex("photoNameOnSD")) ? null:c.getString(c.getColumnIndex("photoNameOnSD"))
				);
	}
	
	public void constr_bphoto (Context cntxt, SQLiteDatabase sqdb, long _id,
			long fixday_id, byte[] photo, String photoNameOnSD) {
		this.cntxt = cntxt;
		this.sqdb = sqdb;
		
		this._id = _id;
		this.fixday_id = fixday_id;
		this.photo = photo;
		this.photoNameOnSD = photoNameOnSD;
	}

	public void save() {
		ContentValues newValues = new ContentValues();	
		if (fixday_id != -1)
	    	newValues.put("fixday_id", fixday_id);
		else
			newValues.putNull("fixday_id");
		if (photo != null)
			newValues.put("photo", photo);
		else
	    	newValues.putNull("photo");
		if (photoNameOnSD != null)
			newValues.put("photoNameOnSD", photoNameOnSD);
		else
			newValues.putNull("photoNameOnSD");
		
		// Updates only; new rows are inserted by Fixday.addBPhoto.
		sqdb.update("bphoto", newValues, "_id=" + _id, null); 
	}

	public String getFullPathOnSD() {
		// For example, the name "a.jpg" gives external storage dir + "/" + PHOTOS_FOLDER +
		// "/a.jpg"; a null name gives a path ending in "null".
		return  Environment.getExternalStorageDirectory() + File.separator +
				GlblStatic.PHOTOS_FOLDER + File.separator + photoNameOnSD;
	}
	
	public void loadPhotoFromSD() throws IOException {
		// The path is built twice, once for decoding and once more for getRotatedImg.
		// BitmapFactory.decodeFile returns null for a file it cannot decode.
		photoFromSD = GlblStatic.getRotatedImg(
				BitmapFactory.decodeFile(getFullPathOnSD()), 
				getFullPathOnSD());
	}
	
	public boolean isPhotoExistOnSD() {
		boolean result = true;
		
		// The null check comes first, so no path is built from a missing name.
		if (photoNameOnSD == null)
			result = false;
		else {
			File file = new File(getFullPathOnSD());
			if (!file.exists())
				result = false;
		}
		
		return result;
	}
}
