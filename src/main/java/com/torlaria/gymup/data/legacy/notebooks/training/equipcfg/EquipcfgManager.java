/*
 * Adds, lists, copies and deletes equipment configurations in the equip_cfg table. Deleting also
 * removes the photo file once no other row refers to it. Inserts leave out unset fields, and the
 * new row id is written back into the passed Equipcfg. Listing builds one Equipcfg for each row of
 * an exercise's cursor. The single instance is created lazily by get().
 */
package com.torlaria.gymup.data.legacy.notebooks.training.equipcfg;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;
import com.torlaria.gymup.data.legacy.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EquipcfgManager {
	@SuppressLint("StaticFieldLeak")
	private static EquipcfgManager sEquipcfgManager;
	private final GymupApp mApp = GymupApp.get();

	public static EquipcfgManager get() {
		if (sEquipcfgManager == null) {
			synchronized (EquipcfgManager.class) {
				if (sEquipcfgManager == null) sEquipcfgManager = new EquipcfgManager();
			}
		}
		return sEquipcfgManager;
	}

	/**
	 * Добавляет новую конфигурацию в БД.
	 * Присваивает записи идентификатор _id из БД.
	 */
	public void add(Equipcfg equipcfg){
		// Only fields that are set are added, so absent columns are left out of the insert and
		// take the table defaults.
		ContentValues cv = new ContentValues();
		if (equipcfg.th_exercise_id != -1)
			cv.put("th_exercise_id", equipcfg.th_exercise_id);
		if (equipcfg.comment != null)
			cv.put("description", equipcfg.comment);
		if (equipcfg.photo != null)
			cv.put("photo", equipcfg.photo);
		if (equipcfg.photoNameOnSD != null)
            cv.put("photoNameOnSD", equipcfg.photoNameOnSD);
        if (equipcfg.addDateTime != -1)
            cv.put("addDateTime", equipcfg.addDateTime);
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and that value becomes the
        // object's _id.
        equipcfg._id = DbManager.getDb().insert("equip_cfg", null, cv);		
	}
	/**
	 * Удаляет конфигурацию из БД.
	 */		
	public void delete(Equipcfg equipcfg){
		// A shared photo file is kept while any other row names it. If two configurations use the
		// same file, deleting the first keeps the file and deleting the second removes it.
		DbManager.getDb().execSQL("DELETE FROM equip_cfg WHERE _id=" + equipcfg._id);
		// Удаляет файл изображения, если отсутствуют другие конфигурации с использованием того же фото
		if (equipcfg.photoNameOnSD!=null){
			Cursor cursor = DbManager.getDb().rawQuery(
					"SELECT * FROM equip_cfg "
					+ "WHERE photoNameOnSD=?"
					+ " AND _id<>" + equipcfg._id + ";", 
					new String[]{equipcfg.photoNameOnSD});
			if (!cursor.moveToFirst()) {	
				// File errors are logged and not thrown, so the database delete stays in effect.
				try {
					File fileNew = new File(StorageHelper.NEW_PHOTOS_DIR, equipcfg.photoNameOnSD);
					if (fileNew.exists())
						fileNew.delete();
				} catch (Exception e) {
					Timber.e(e);
				}
			}
			cursor.close();
		}
	}
	
	/**
	 * Удаляет конфигурацию из БД.
	 */	
	public void delete(long cfgId){
		// An unknown id is logged and the method returns without changing anything.
		Equipcfg equipcfg;
		try {
			equipcfg = new Equipcfg(cfgId);
		} catch (NoEntityException e) {
			Timber.e(e);
			return;
		}
		delete(equipcfg);
	}
	
	/**
	 * Возвращает список конфигурация снаряда указанного упражнения.
	 */
	public List<Equipcfg> getEquipCfgs(long thExerciseId){
		List<Equipcfg> list = new ArrayList<>();	
		// Rows are ordered newest first; in SQLite, rows with a NULL addDateTime sort last in
		// descending order.
		String rawQueryStr = "SELECT * FROM equip_cfg WHERE th_exercise_id=" + thExerciseId			+ " ORDER BY addDateTime DESC;";	
		Cursor cursor = DbManager.getDb().rawQuery(rawQueryStr, null);

		// An empty result gives an empty list.
		cursor.moveToFirst();		
		while (cursor.isAfterLast() == false) {
			// Each Equipcfg copies the cursor's current row before the cursor moves on.
			Equipcfg equipcfg = new Equipcfg(cursor);	
			list.add(equipcfg);	
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Клонирует конфигурацию (добавляет копию)
	 */
	public void clone(Equipcfg equipcfg) {
		// Changes the passed object itself: it gets the current time, and add() overwrites its _id
		// with the copy's id, so the caller's object then refers to the new row. The original row
		// is unchanged, and both rows share photoNameOnSD, which delete() accounts for.
		equipcfg.addDateTime = System.currentTimeMillis();
		add(equipcfg);
	}
}
