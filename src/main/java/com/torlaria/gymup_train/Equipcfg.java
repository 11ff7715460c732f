/*
 * Holds one row of the equip_cfg table: the linked exercise id, a description kept in the comment
 * field, an optional photo blob, a photo file name on external storage and an add time. Each
 * constructor funnels into one private assigner, either straight from values or after reading a
 * cursor row, where SQL NULL becomes -1 for numbers and null for objects. save writes the fields
 * back to the row with the same _id; creating the row is left to Equipcfgs.addEquipcfg, which
 * fills in _id. The photo helpers build paths under the external storage directory plus
 * GlblStatic.PHOTOS_FOLDER and load or check the file found there.
 */
package com.torlaria.gymup_train;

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

	/**
	 * Класс, представляющий конфигурация оборудования.
	 * 
	 */
public class Equipcfg {
	private Context cntxt;
	public String comment;
	private SQLiteDatabase sqdb;
	/**
	 * -1 in any of these marks an unset value and is written as SQL NULL by save; _id stays -1
	 * until the row is inserted.
	 */
	public long _id, th_exercise_id, addDateTime;
	public byte[] photo;
	public String photoNameOnSD;
	/**
	 * Filled only by loadPhotoFromSD; it is never written to the database.
	 */
	public Bitmap photoFromSD;
	
	
	public Equipcfg(Context cntxt, SQLiteDatabase sqdb, long _id) {
		// Expects the id to exist in equip_cfg, because the result of moveToFirst is not checked
		// before the columns are read.
		String strSQL = "SELECT * FROM equip_cfg WHERE _id = "+ _id +";";
		Cursor c = sqdb.rawQuery(strSQL, null);
		c.moveToFirst();
		constr_equipcfg( cntxt,  sqdb, c);
		c.close();
	}
	/**
	 * The cursor must already sit on a row; it is left open and stays owned by the caller.
	 */
	public Equipcfg(Context cntxt, SQLiteDatabase sqdb, Cursor c) {				
		constr_equipcfg( cntxt,  sqdb, c);
	}
	public Equipcfg(Context cntxt, SQLiteDatabase sqdb) {				
		constr_equipcfg(cntxt, sqdb, -1, -1, null, null, null, -1);
	}
	public Equipcfg(Context cntxt, SQLiteDatabase sqdb,
			long id, long th_exercise_id, String comment, byte[] photo, String photoNameOnSD, long addDateTime) {
		constr_equipcfg(cntxt, sqdb, id, th_exercise_id, comment, photo, photoNameOnSD, addDateTime);
	}
	/**
	 * Columns are looked up by name, so any SELECT that returns these six columns works; the
	 * description column lands in the comment field.
	 */
	public void constr_equipcfg( Context cntxt, SQLiteDatabase sqdb, Cursor c) {		
		constr_equipcfg(cntxt, sqdb, 
				c.isNull(c.getColumnIndex("_id")) ? -1 : c.getLong(c.getColumnIndex("_id")),
				c.isNull(c.getColumnIndex("th_exercise_id")) ? -1 : c.getLong(c.getColumnIndex("th_exercise_id")),
				c.isNull(c.getColumnIndex("description")) ? null : c.getString(c.getColumnIndex("description")),
				c.isNull(c.getColumnIndex("photo")) ? null : c.getBlob(c.getColumnIndex("photo")),
				c.isNull(c.getColumnIndex("photoNameOnSD")) ? null : c.getString(c.getColumnIndex("photoNameOnSD")),
				c.isNull(c.getColumnIndex("addDateTime")) ? -1 : c.getLong(c.getColumnIndex("addDateTime"))
		);
	}
	private void constr_equipcfg(Context cntxt, SQLiteDatabase sqdb,
			long id, long th_exercise_id, String comment, byte[] photo, String photoNameOnSD, long addDateTime) {
		this.cntxt = cntxt;
		this.sqdb = sqdb;
		this._id = id;
		this.th_exercise_id = th_exercise_id;
		this.comment = comment;
		this.photo = photo;
		this.photoNameOnSD = photoNameOnSD;
		this.addDateTime = addDateTime;
	}
	
	/**
	 * Every column is written, so a field set to null or -1 in memory clears the stored value; for
	 * example th_exercise_id = -1 becomes NULL. _id itself is only the WHERE key and is never
	 * changed.
	 */
	public void save(){
		ContentValues newValues = new ContentValues();
			if (th_exercise_id != -1) { newValues.put("th_exercise_id", th_exercise_id);
			} else { newValues.putNull("th_exercise_id"); }
			if (comment != null) { newValues.put("description", comment);
			} else { newValues.putNull("description"); }
			if (photo != null) { newValues.put("photo", photo);
			} else { newValues.putNull("photo"); }
			if (photoNameOnSD != null) { newValues.put("photoNameOnSD", photoNameOnSD);
			} else { newValues.putNull("photoNameOnSD"); }
			if (addDateTime != -1) { newValues.put("addDateTime", addDateTime);
			} else { newValues.putNull("addDateTime"); }
		sqdb.update("equip_cfg", newValues, "_id="+_id, null);
	}

	/**
	 * Возвращает полный путь к фотографии на SD при условии, что она установлена.
	 */
	public String getFullPathOnSD(){
		// With photoNameOnSD "a.jpg" the result is <storage root>/<PHOTOS_FOLDER>/a.jpg; when
		// photoNameOnSD is null, string concatenation puts the text "null" in its place.
		return Environment.getExternalStorageDirectory() 
				+File.separator +GlblStatic.PHOTOS_FOLDER +File.separator +photoNameOnSD;
	}
	/**
	 * Возвращает полный путь к временному файлу изображения на SD.
	 */
	public String getTempFullPathOnSD(){
		// The name tmp.jpg is fixed, so every instance shares the same temporary file.
		return Environment.getExternalStorageDirectory() 
				+File.separator +GlblStatic.PHOTOS_FOLDER +File.separator +"tmp.jpg";
	}
	/**
	 * Подгружает фото с SD в поле класса. Если фотографии нет или не удалось доступиться до SD, то
	 * генерируется исключение.
	 */
	public void loadPhotoFromSD()  throws IOException{
		// The decoded bitmap and its path both go to GlblStatic.getRotatedImg, and whatever it
		// returns replaces photoFromSD.
		photoFromSD = GlblStatic.getRotatedImg(BitmapFactory.decodeFile( getFullPathOnSD() ), getFullPathOnSD());
	}
	/**
	 * Возвращает true если фотография существует на SD, false - в остальных случаях.
	 */
	public boolean isPhotoExistOnSD(){
		boolean rc;
		// A null name returns false without touching storage; otherwise the file at
		// getFullPathOnSD is checked.
		if (photoNameOnSD == null){ rc = false; }
		else {
			File ephoto_img = new File(getFullPathOnSD());
			rc = ephoto_img.exists();
		}
		return rc;
	}
}
