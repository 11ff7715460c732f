/*
 * Holds one body-parameter row from th_bparam: its id, its display name, and whether the user
 * created it. Every constructor ends in the five-argument constr_th_bparam, either directly or
 * after reading a row by id or from a given cursor. save writes the name and flag back to the row
 * with the same id.
 */
package com.torlaria.gymup_body;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlaria.gymup_sys.GlblStatic;

/**
 * Параметр тела
 *
 */
public class ThBparam{
	public long _id;
	public String	name; // для уже имеющихся параметров это не имя ресурса
	public boolean isAddedByUser; // true, если добавлено пользователем
	
	private Context			cntxt;
	private SQLiteDatabase	sqdb;
		
	public ThBparam(Context cntxt, SQLiteDatabase sqdb, long _id){
		Cursor c = sqdb.rawQuery("SELECT * FROM th_bparam WHERE _id = " +_id +";", null);
		// Assumes the id exists; the cursor is moved onto its only row before the fields are read.
		c.moveToFirst();
		constr_th_bparam( cntxt, sqdb, c);
		c.close();
	}
	
	public ThBparam(Context cntxt, SQLiteDatabase sqdb, Cursor c ){
		constr_th_bparam( cntxt, sqdb, c);
	}

	public ThBparam(Context cntxt, SQLiteDatabase sqdb){
		// Creates a blank parameter with id -1 and no title, treated as built-in.
		constr_th_bparam( cntxt, sqdb, -1, null, false);
	}
	
	public ThBparam(Context cntxt, SQLiteDatabase sqdb, long _id, String title, boolean isAddedByUser){
		constr_th_bparam( cntxt, sqdb, _id, title, isAddedByUser);
	}
	
	/** Заполняет данный объект th_bparam значениями из полученого курсора. */
	public void constr_th_bparam( Context cntxt, SQLiteDatabase sqdb, Cursor c ){
		// A null _id becomes -1. isAddedByUser counts as true only when the column holds exactly
		// 1.
		constr_th_bparam( cntxt, sqdb,
				c.isNull(c.getColumnIndex("_id"))? -1 : c.getLong(c.getColumnIndex("_id")),
				c.isNull(c.getColumnIndex("title"))? null: c.getString(c.getColumnIndex("title")),
				c.getInt(c.getColumnIndex("isAddedByUser"))==1);
	}

	public void constr_th_bparam(Context cntxt, SQLiteDatabase sqdb, long _id, String title, boolean isAddedByUser){
		this.cntxt = cntxt;
		this.sqdb = sqdb;
		
		this._id = _id;
		this.isAddedByUser = isAddedByUser;
		
		// Built-in parameters ignore the stored title. Their name is looked up by a resource name
		// built from the id, so _id 3 gives "res_thBParam3".
		if (!isAddedByUser){ // если именован не пользователем, возьмем читаемое название из ресурсов
			this.name = GlblStatic.getStringResSafely("res_thBParam"+this._id, cntxt);
		} else {
			this.name = title;
		}
	}
	
	public void save(){
		ContentValues newValues = new ContentValues();
		// For built-in parameters, name holds the resource text, so that text is what gets stored
		// in title.
		newValues.put("title", this.name);
		newValues.put("isAddedByUser", this.isAddedByUser);
		sqdb.update( "th_bparam", newValues, "_id=" + this._id, null );
	}
}
