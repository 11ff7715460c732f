/*
 * Manages body-measurement sessions stored in the fixday table and their measurements in bparam,
 * all through the SQLiteDatabase passed to the constructor. Sessions are inserted, deleted and
 * listed newest first. The CSV export walks that list and, for each session, its bparam rows
 * wrapped as Bparam objects. The other queries look up bparam rows by their th_bparam_id, either
 * alone or joined to fixday to get the session time.
 */
package com.torlaria.gymup_body;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlaria.gymup.R;
import com.torlaria.gymup_sys.GlblStatic;

import java.util.Locale;

/**
 * Контроллер фиксаций замеров тела.
 *
 */
public class Fixdays{
	private Context			cntxt;				// конект для обращения к ресурсам
	private SQLiteDatabase	sqdb;			// БД
	
	public Fixdays(Context cntxt, SQLiteDatabase sqdb){
		this.cntxt = cntxt;
		this.sqdb = sqdb;
	}
	
	/** Добавление fixday. После успешного добавления заполняется свойство _id аргумента. */
	public void add( Fixday fixday ){
		ContentValues newValues = new ContentValues();
		// A time of -1 means unset, so the column is left out of the insert instead of storing -1.
		if (fixday.fixDateTime != -1){
			newValues.put("fixDateTime", fixday.fixDateTime);
		}
		if (fixday.comment != null){
			newValues.put("comment", fixday.comment);
		}
    // insert returns the new row id, or -1 if the insert failed, so _id is -1 on failure.
    fixday._id = sqdb.insert("fixday", null, newValues);
	}

	/** Удаление fixday */
	public void delete(Fixday fixday){
		// SQLite keeps foreign-key enforcement off for a connection until it is turned on, so it
		// is set before the delete to make constraints on tables that reference fixday apply.
		sqdb.execSQL("PRAGMA foreign_keys=ON;");
		sqdb.execSQL("DELETE FROM fixday WHERE _id="+fixday._id);
	}
	
	/** Возвращает все fixdays, по убыванию даты */
	public Cursor getFixdays(){
		return sqdb.rawQuery("SELECT * FROM fixday ORDER BY fixDateTime DESC;", null);
	}
	
	/**
	 * Получить экспорт всей истории замеров в формате CSV.
	 */
	public String getAllForExcel(){
		// Cells are joined with this placeholder while the text is built. At the end, semicolons
		// already in names or comments become commas, and only then does the placeholder become
		// the real ';' separator, so user text cannot add columns.
		String lSym = "^"; // для последующей замены на ";"
		
		Locale locale = cntxt.getResources().getConfiguration().locale;
		
		String res = cntxt.getString(R.string.fds_tv_title).toUpperCase(locale)+"\n";
		Cursor c = getFixdays();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			Fixday fixday = new Fixday(cntxt, sqdb, c); 
			res += "\n";
			// Each session block starts with an empty line, followed by a date row of the form
			// "<date title>;dd.MM.yyyy".
			res += cntxt.getString(R.string.dfd_tv_dateTitle)+lSym+GlblStatic.getDate(fixday.fixDateTime,"dd.MM.yyyy")+"\n";
			if (!fixday.isEmptyComment())
				res += cntxt.getString(R.string._comment)+lSym+fixday.comment+"\n";

			// Measurement rows begin with one empty cell, so they sit one column to the right of
			// the session rows.
			String nestingLevel = lSym;
			res += nestingLevel+cntxt.getString(R.string.excel_measuresTitile)+"\n";
			String healineStr = null;
			String measuresStr = null;
			Cursor bparamsCursor = fixday.getBParams();
			// Header and value rows are built in step. The first parameter starts each string with
			// the indent cell, and later ones append a separator plus the name or size. Sizes use
			// a decimal comma, so a formatted "72.5" becomes "72,5".
			for (bparamsCursor.moveToFirst(); !bparamsCursor.isAfterLast(); bparamsCursor.moveToNext()) {
				Bparam bparam = new Bparam(cntxt, sqdb, bparamsCursor);
				// Measurements whose body parameter could not be resolved are skipped, which keeps
				// the header and value rows aligned cell by cell.
				if (bparam.th_bparam == null)
					continue;
				
				// заголовок
				if (healineStr == null)
					healineStr = nestingLevel+bparam.th_bparam.name;
				else
					healineStr += lSym+bparam.th_bparam.name;
           
				// измерения
				if (measuresStr == null)
					measuresStr = nestingLevel+GlblStatic.getLookWellNumber(bparam.size).replace(".", ",");
				else
					measuresStr += lSym+GlblStatic.getLookWellNumber(bparam.size).replace(".", ",");
           
			}
			bparamsCursor.close();
			res += healineStr+"\n"+measuresStr+"\n";
		}
		c.close();

		// Order matters: a comment "a;b" first becomes "a,b", and only after that does every
		// placeholder turn into ';'.
		res = res.replace(";", ",");
		res = res.replace(lSym, ";");
		return res;
	}
	
	/** Проверяет, есть ли замеры с данным парам. тела. */
	public boolean isThBParamInUse(ThBparam th_bparam){
		Cursor c = sqdb.rawQuery("SELECT * FROM bparam WHERE th_bparam_id="+th_bparam._id+";", null);
		// True as soon as at least one bparam row references this parameter.
		boolean res =  c.getCount() ==0? false : true; 
		c.close();
		return res;
	}
	
	/** Возвращает количество замеров «размеров тела», сделанных для данного th_bparam._id */
	public int getMeasAmountForThBparam(ThBparam th_bparam){
		int res = 0; 
		Cursor c = sqdb.rawQuery("SELECT * FROM bparam WHERE th_bparam_id="+th_bparam._id+";", null);
		// The row count is the number of measurements taken for this parameter.
		res = c.getCount();
		c.close();
		return res;
	}
	
	/** Возвращает список замеров «параметр тела» с указанным th_bparam._id. */
	public Cursor getBodyMeasuresForThBparam(ThBparam th_bparam, Boolean isRightOrder){
		// Joins each measurement to its session to get fixDateTime. isRightOrder true gives ASC
		// (oldest first) and false gives DESC. The cursor is returned open, and the caller must
		// close it.
		String sqlStr = "SELECT bparam.*, fixday.fixDateTime FROM bparam INNER JOIN fixday ON fixday._id = bparam.fixday_id"+
				" WHERE th_bparam_id = " +	th_bparam._id+" ORDER BY fixday.fixDateTime " +(isRightOrder? "ASC" : "DESC") +";";
		Cursor res = sqdb.rawQuery(sqlStr, null);
		return res;
	}

}
