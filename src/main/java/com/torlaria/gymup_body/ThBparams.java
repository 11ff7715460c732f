package com.torlaria.gymup_body;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Контроллер параметров тела.
 *
 */
public class ThBparams{
	private Context			cntxt;				// конект для обращения к ресурсам
	private SQLiteDatabase	sqdb;			// БД
	
	public ThBparams(Context cntxt, SQLiteDatabase sqdb){
		this.cntxt = cntxt;
		this.sqdb = sqdb;
	}
	
	/** Добавление параметра тела. После успешного добавления заполняется свойство _id аргумента. */
	public void add( ThBparam b_param ) {
		ContentValues newValues = new ContentValues();
		if (b_param.name != null){
			newValues.put("title", b_param.name);
		}
		// The flag is written only when true; otherwise the column default is used.
		if (b_param.isAddedByUser){
			newValues.put("isAddedByUser", 1);
		}
	    // Set to -1 if the insert fails.
	    b_param._id = sqdb.insert( "th_bparam", null, newValues);
	}
	
	/** Удаление параметра тела */
	public void delete( ThBparam th_bparam ){
		sqdb.execSQL("DELETE FROM th_bparam WHERE _id="+th_bparam._id);
	}
	
	/** Возвращает список всех параметров тела. */
	public Cursor getThBParams(){
		// Sorted by the stored title, which for built-in parameters can differ from the shown
		// resource name.
		return sqdb.rawQuery("SELECT * FROM th_bparam ORDER BY title;", null);
	}
	
}
