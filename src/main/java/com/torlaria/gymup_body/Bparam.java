/*
 * Maps one row of the bparam table to public fields. The three constructors (by id, from a cursor
 * row, or from plain values) all end in the value form of constr_bparam. The same rule is used
 * when loading and when saving: -1 stands for a NULL number and null for a NULL string. The
 * referenced ThBparam is loaded as soon as the object is built, and save only updates an existing
 * row.
 */
package com.torlaria.gymup_body;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Bparam  {
	private Context cntxt;
	private SQLiteDatabase sqdb;
	
	public long _id;
	public long fixday_id;
	public ThBparam th_bparam;
	public float size;
	public String comment; 
	
	public Bparam (Context cntxt, SQLiteDatabase sqdb, long bparam_id) {
		Cursor c;
		// A row with this id must exist, because the cursor is read right after moveToFirst.
		c = sqdb.rawQuery("SELECT * FROM bparam " +
				"WHERE _id = " + bparam_id + ";", null);
		c.moveToFirst();
		constr_bparam (cntxt, sqdb, c);
		c.close();
	}
	
	/**
	 * The cursor must already sit on a row; the caller keeps ownership of it and must close it.
	 */
	public Bparam (Context cntxt, SQLiteDatabase sqdb, Cursor c) {
		constr_bparam (cntxt, sqdb, c);
	}
	
	public Bparam(Context cntxt, SQLiteDatabase sqdb, long _id,
			long fixday_id, long th_bparam_id, float size, String comment) {
		constr_bparam (cntxt, sqdb, _id, fixday_id, th_bparam_id, size, comment);
	}
	
	public void constr_bparam (Context cntxt, SQLiteDatabase sqdb, Cursor c) {
		// Each NULL column becomes -1, or null for comment, before being forwarded.
		constr_bparam (
				cntxt, 
				sqdb, 
				c.isNull(c.getColumnIndex("_id")) ? -1:c.getLong(c.getColumnIndex("_id")),
				c.isNull(c.getColumnIndex("fixday_id")) ? -1:c.getLong(c.getColumnIndex("fixday_id")),
				c.isNull(c.getColumnIndex("th_bparam_id")) ? -1:c.getLong(c.getColumnIndex("th_bparam_id")),
				c.isNull(c.getColumnIndex("size")) ? -1:c.getFloat(c.getColumnIndex("size")),
				c.isNull(c.getColumnIndex("comment")) ? null:c.getString(c.getColumnIndex("comment")) 
				);
	}
	
	public void constr_bparam (Context cntxt, SQLiteDatabase sqdb, long _id,
			long fixday_id, long th_bparam_id, float size, String comment) {
		this.cntxt = cntxt;
		this.sqdb = sqdb;
		
		this._id = _id;
		this.fixday_id = fixday_id;
		// Loads the referenced ThBparam immediately, which costs another query for each Bparam
		// built.
		th_bparam = (th_bparam_id == -1 ? null : new ThBparam(cntxt, sqdb, th_bparam_id));
		this.size = size;
		this.comment = comment;
	}
	
	public void save() {
		ContentValues newValues = new ContentValues();	
		if (fixday_id != -1)
	    	newValues.put("fixday_id", fixday_id);
		else
			newValues.putNull("fixday_id");
		if (th_bparam != null)
	    	newValues.put("th_bparam_id", th_bparam._id);
		else
			newValues.putNull("th_bparam_id");		
		// -1 is the NULL marker, so a real size of -1.0 would be saved as NULL.
		if (size != -1)
	    	newValues.put("size", size);
		else
			newValues.putNull("size");
		if (comment != null)
	    	newValues.put("comment", comment);
		else
			newValues.putNull("comment");
	    
	    // Only updates the row matching _id; new rows are inserted by Fixday.addBParam.
	    sqdb.update("bparam", newValues, "_id=" + _id, null);
	}
	
	public boolean isEmptyComment() { 
		// A comment of only whitespace, such as "  ", also counts as empty.
		return (comment == null || comment.trim().equals(""));
	}
}
