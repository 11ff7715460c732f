package com.torlaria.gymup_train;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.torlaria.gymup_sys.GlblStatic;

import java.io.File;

/**
 * Класс, инкапсулирующий интерфейс работы со множеством конфигурации оборудования.
 * 
 */
public class Equipcfgs {
	private Context cntxt;
	private SQLiteDatabase	sqdb;
		
	public Equipcfgs( Context cntxt, SQLiteDatabase sqdb){
		this.cntxt = cntxt;
		this.sqdb = sqdb;
	}
	/**
	 * Добавляет и сохраняет <i>equipcfg</i> в соответствующую таблицу. После этой операции 
	 * <i>equipcfg</i> имеет _id, установленное автоматическим инкрементированием.
	 */
	public void addEquipcfg( Equipcfg equipcfg ){
		// Only set fields are put, so columns left at -1 or null keep the table defaults. insert
		// returns -1 on failure, and that -1 becomes the _id.
		ContentValues args = new ContentValues();
		if (equipcfg.th_exercise_id != -1) args.put("th_exercise_id", equipcfg.th_exercise_id);
		if (equipcfg.comment != null) args.put("description", equipcfg.comment);
		if (equipcfg.photo != null) args.put("photo", equipcfg.photo);
		if (equipcfg.photoNameOnSD != null) args.put("photoNameOnSD", equipcfg.photoNameOnSD);
		if (equipcfg.addDateTime != -1) args.put("addDateTime", equipcfg.addDateTime);
		equipcfg._id = sqdb.insert("equip_cfg", null, args);
	}
	
	/**
	 * Удаляет <i>equipcfg</i> из базы.
	 */
	public void deleteEquipcfg( Equipcfg equipcfg ){
		// The row is deleted before the file. Errors while deleting the file are swallowed, so a
		// missing card does not affect the row deletion.
		sqdb.execSQL("DELETE FROM equip_cfg WHERE _id="+equipcfg._id );
		// удаляем файл на SD, если он существует
		if (equipcfg.photoNameOnSD != null){
			try {
				File sd = Environment.getExternalStorageDirectory();
				File ephoto_img = new File(sd +File.separator +GlblStatic.PHOTOS_FOLDER +File.separator +equipcfg.photoNameOnSD);
				if (ephoto_img.exists()) ephoto_img.delete();
			} catch (Exception e) {}
		}
	}

	/**
	 * Возвращает cursor для оборудования по упражнению <i>thEx</i>.
	 */
	public Cursor getEquipcfgsByThExercise( ThExercise thEx ){
		// Newest first by addDateTime. The caller must close the returned cursor.
		return sqdb.rawQuery("SELECT * FROM equip_cfg "
				+"WHERE th_exercise_id="+thEx._id
				+" ORDER BY addDateTime DESC;", null);
	}

	/**
	 * Counts the rows by running the full query of getEquipcfgsByThExercise.
	 */
	public int getEquipcfgsAmountByThExercise( ThExercise thEx ){
		Cursor c = getEquipcfgsByThExercise(thEx);
		int amount = c.getCount();
		c.close();
		return amount;
	}
}
