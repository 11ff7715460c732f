/*
 * Maps one row of the fixday table, a dated entry that owns bparam and bphoto rows through their
 * fixday_id column. It is loaded and built like the other row classes, and save updates the row in
 * place. The child query methods return open cursors that the caller must close. addBParam and
 * addBPhoto insert a child row linked to this _id and write the new row id back into the passed
 * object, so its later save() hits that row. deleteBphoto also removes the image file from
 * external storage.
 */
package com.torlaria.gymup_body;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.torlaria.gymup_sys.GlblStatic;

import java.io.File;

public class Fixday {
	private Context cntxt;
	private SQLiteDatabase sqdb;
	
	public long _id;
	public long fixDateTime;
	public String comment;
	
//--------------- constructors ---------------------------------------
	
	public Fixday (Context cntxt, SQLiteDatabase sqdb, long fixday_id) {
		Cursor c;
		c = sqdb.rawQuery("SELECT * FROM fixday WHERE _id = " + fixday_id + ";", null);
		c.moveToFirst();
		constr_day (cntxt, sqdb, c);
		c.close();
	}
	
	public Fixday (Context cntxt, SQLiteDatabase sqdb, Cursor c) {
		constr_day (cntxt, sqdb, c);
	}
	
	/**
	 * Builds an unsaved day with -1 for _id and fixDateTime and a null comment.
	 */
	public Fixday(Context cntxt, SQLiteDatabase sqdb) {
		constr_fixday (cntxt, sqdb, -1, -1, null);
	}
	
	public Fixday(Context cntxt, SQLiteDatabase sqdb, long _id, long fixDateTime,
			String comment) {
		constr_fixday (cntxt, sqdb, _id, fixDateTime, comment);
	}
	
	public void constr_day (Context cntxt, SQLiteDatabase sqdb, Cursor c) {
		// NULL columns become -1 or null, the markers save writes back as NULL.
		constr_fixday (
				cntxt, 
				sqdb, 
				c.isNull(c.getColumnIndex("_id")) ? -1:c.getLong(c.getColumnIndex("_id")),
				c.isNull(c.getColumnIndex("fixDateTime")) ? -1:c.getLong(c.getColumnIndex("fixDateTime")),
				c.isNull(c.getColumnIndex("comment")) ? null:c.getString(c.getColumnIndex("comment"))
				);
	}
	
	public void constr_fixday (Context cntxt, SQLiteDatabase sqdb, long _id, long fixDateTime, String comment) {
		this.cntxt = cntxt;
		this.sqdb = sqdb;
		
		this._id = _id;
		this.fixDateTime = fixDateTime;
		this.comment = comment;
	}
	
	public void save() {
		ContentValues newValues = new ContentValues();	
		if (fixDateTime != -1)
	    	newValues.put("fixDateTime", fixDateTime);
		else
			newValues.putNull("fixDateTime");
		if (comment != null)
	    	newValues.put("comment", comment);
		else
			newValues.putNull("comment");
		
		// Updates only; this class has no insert for a Fixday itself.
		sqdb.update("fixday", newValues, "_id=" + _id, null);
	}
	
	public boolean isEmptyComment() { 
		return (comment == null || comment.trim().equals(""));
	}
	
	public Cursor getBParams() {
		// The caller owns the returned cursor and must close it.
		return sqdb.rawQuery("SELECT * FROM bparam " + 
    			" WHERE fixday_id=" + _id + ";", null);
	}
	
	public Cursor getBPhotos() {
		return sqdb.rawQuery("SELECT * FROM bphoto " + 
    			" WHERE fixday_id=" + _id + ";", null);
	}
	
	public int getBParamsAmount() {
		Cursor c = getBParams();
		// Counts by loading every matching row, then closes the cursor at once.
		int result = c.getCount(); 
		c.close();
		return result;
	}
	
	public int getBPhotosAmount() {
		Cursor c = getBPhotos();
		int result = c.getCount(); 
		c.close();
		return result;
	}
	
	public void delete (Bparam bparam) {
    	// Removes the row only; a bparam has no file to clean up.
    	sqdb.execSQL("DELETE FROM bparam WHERE _id=" + bparam._id);
	}
	
	public void deleteBphoto (Bphoto bphoto) {
    	sqdb.execSQL("DELETE FROM bphoto WHERE _id=" + bphoto._id);
    	// The row is deleted first, and any file error is swallowed, so a failed file delete still
    	// leaves the row gone.
    	try {
    		File sd = Environment.getExternalStorageDirectory();
    		File bphoto_img = new File(sd + File.separator + GlblStatic.PHOTOS_FOLDER 
    				+ File.separator + bphoto.photoNameOnSD);
    		if (bphoto_img.exists())
    			bphoto_img.delete();
    	}
    	catch (Exception e) {}
	}
	
	public void addBParam(Bparam bparam) {
		ContentValues args = new ContentValues();
		// Fields at their -1 or null markers are left out, so those columns take their table
		// defaults.
		if (bparam.th_bparam != null)
			args.put("th_bparam_id", bparam.th_bparam._id);
		if (bparam.size != -1)
			args.put("size", bparam.size);
		if (bparam.comment != null)
	    	args.put("comment", bparam.comment);
		
		// The object is linked to this day before the insert, so the object and its row agree.
		bparam.fixday_id = _id;		
		args.put("fixday_id", bparam.fixday_id);
		
		// insert returns the new row id, or -1 on failure, and it becomes bparam._id, which a
		// later save() uses.
		bparam._id = sqdb.insert("bparam", null, args);
	}
	
	public void addBPhoto(Bphoto bphoto) {
		ContentValues args = new ContentValues();
		if (bphoto.photo != null)
			args.put("photo", bphoto.photo);
		if (bphoto.photoNameOnSD != null)
			args.put("photoNameOnSD", bphoto.photoNameOnSD);
		
		bphoto.fixday_id = _id;		
		args.put("fixday_id", bphoto.fixday_id);
		
		// Same as addBParam: the new row id, or -1 on failure, goes back into the object.
		bphoto._id = sqdb.insert("bphoto", null, args);
	}
	
}
