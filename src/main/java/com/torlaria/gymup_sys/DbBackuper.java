/*
 * Copies the app's SQLite file gymup.db between internal storage and a backups folder on external
 * storage, and lists the copies found there. Before each copy-out, the default SharedPreferences
 * are dumped into the shared_prefs table so the file carries the settings. After a copy-in, that
 * table is read back into preferences. The three public backup methods differ only in the
 * file-name suffix, which the listing methods then use to tell backup kinds apart.
 */
package com.torlaria.gymup_sys;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.torlaria.gymup.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Контроллер для создания и восстановления бэкапов.
 */
public class DbBackuper{
	private Context			cntxt;				// конект для обращения к ресурсам
	private SQLiteDatabase	sqdb;			// БД 
	
	public DbBackuper(Context cntxt, SQLiteDatabase sqdb){
		this.cntxt = cntxt;
		this.sqdb = sqdb;
	}
	
	public void backupAfterFinTraining() throws IOException{
		// The name is a timestamp plus a kind suffix; getAutoBackups_afterFinTrain finds these
		// files by matching "_fintrain.db".
		backup( GlblStatic.getDate(Calendar.getInstance().getTimeInMillis(), "yyyy.MM.dd-HH.mm.ss")+"_fintrain.db");
	}
	
	public void backupBeforeUpdateDB(int oldVersion, int newVersion) throws IOException{
		// Both version numbers go into the name, so an upgrade from 5 to 6 ends in
		// "_5to6_autobackup.db".
		backup( GlblStatic.getDate(Calendar.getInstance().getTimeInMillis(), "yyyy.MM.dd-HH.mm.ss")+"_"
				+ oldVersion+"to"+newVersion+"_autobackup.db");
	}
	
	public void backupManual() throws IOException{
		backup( GlblStatic.getDate(Calendar.getInstance().getTimeInMillis(), "yyyy.MM.dd-HH.mm.ss")+"_backup.db");
	}
	
	/** Создает бэкап БД в указанный файл. */
	private void backup(String backupFileName) throws IOException{
		File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        // Without mounted external storage, the user gets a toast and the method returns without
        // copying or throwing.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	Toast.makeText(cntxt, cntxt.getString(R.string.prs_toa_noCardError), Toast.LENGTH_LONG).show();
        	return;
        }
        // Database file path relative to the data directory, built from the package name.
        String currentDBPath = "//data//"+ GlblStatic.APP_PNAME +"//databases//gymup.db";
        File currentDB = new File(data, currentDBPath);
		File backupDB = new File(sd+File.separator+ GlblStatic.BACKUPS_FOLDER, backupFileName);
		
		// перед копированием сохраним shared prefs в БД
		try{
			// Any failure while saving preferences is swallowed, so the database copy still
			// happens.
			new DbBackuper(cntxt, sqdb).saveAllSharedPrefsInDB();
		} catch (Exception e) {}
		
		FileInputStream fsrc = new FileInputStream(currentDB);
		FileOutputStream fdst = new FileOutputStream(backupDB);
		// Copies the whole file in one channel transfer starting at offset 0.
		fdst.getChannel().transferFrom(fsrc.getChannel(), 0, fsrc.getChannel().size());
		fsrc.close();
		fdst.close();
	}

	/**
	 * Восстанавливает БД из резервной копии с указанным backupFileName.
	 * 
	 * @return 1 - бэкап восстановлен
	 * 		   2 - бэкап поврежден (отсутствуют настройки)
	 * @throws IOException 
	 */
	public int restore(String backupFileName) throws IOException{
		// копируем все из файла бэкапа в текущую БД
		File data = Environment.getDataDirectory();
		String currentDBPath = "//data//"+ GlblStatic.APP_PNAME +"//databases//";
		File currentDBFolder = new File(data, currentDBPath);
		// The databases folder may not exist yet, so it is created before gymup.db is written into
		// it.
		if (!currentDBFolder.exists()){
			currentDBFolder.mkdir();
		}

		File currentDB = new File(currentDBFolder, "gymup.db");
		File sd = Environment.getExternalStorageDirectory();
		File backupDB = new File(sd+File.separator+ GlblStatic.BACKUPS_FOLDER, backupFileName);

		FileInputStream fsrc = new FileInputStream(backupDB);
		FileOutputStream fdst = new FileOutputStream(currentDB);
		// Overwrites gymup.db with the bytes of the backup file.
		fsrc.getChannel().transferTo(0, fsrc.getChannel().size(), fdst.getChannel());
		fsrc.close();
		fdst.close();

		// Returns 1 if the backup's shared_prefs table had rows and 2 if it was empty.
		return restoreAllSharedPrefsFromDB()? 1 : 2;
	}

	public ArrayAdapter<String> getManualBackups(){
		return getBackups("_backup.db");
	}

	public ArrayAdapter<String> getAutoBackups_afterFinTrain(){
		return getBackups("_fintrain.db");
	}

	public ArrayAdapter<String> getAutoBackups_beforeUpdateDB(){
		return getBackups("_autobackup.db");
	}

	public ArrayAdapter<String> getAllBackups(){
		// Every backup kind ends in ".db", so this lists all of them.
		return getBackups(".db");
	}

	/** Каркасный метод для получения списка бэкапов (таким образом, чтоб в начале списка
	 * были самые новые */
	private ArrayAdapter<String> getBackups(String substr){
		File sd = Environment.getExternalStorageDirectory();
		List<String> backupsList = new ArrayList<String>();
		File backupsDir = new File(sd+File.separator+ GlblStatic.BACKUPS_FOLDER);
		File[] files = backupsDir.listFiles();
		// listFiles returns null when the folder is missing or unreadable; an empty array then
		// yields an empty adapter.
		if (files == null){
			files = new File[0];
		}
		Arrays.sort(files, new Comparator<File>(){
			public int compare(File f1, File f2){
				// The arguments are swapped so that newer files (larger lastModified) sort first.
				return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
			} 
		});
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			String filePath = file.getName();
			// Only names ending in the given suffix are kept, in the sorted order.
			if (filePath.endsWith(substr)){
				backupsList.add(filePath);
			}
		} // for
		ArrayAdapter<String> backupsAdapter =  
				new ArrayAdapter<String>(cntxt, R.layout.list_backup, R.id.lb_tv_backup, backupsList);
		return backupsAdapter;
	}
	
	/** Сохранить все sharedPrefs в таблице БД shared_prefs. */
	private void saveAllSharedPrefsInDB(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		Map<String, ?> keys = settings.getAll();
		// The table is cleared first so preferences removed since the last backup do not linger in
		// it.
		sqdb.execSQL("DELETE FROM shared_prefs;");
		// One ContentValues is reused; each pass overwrites both keys before inserting.
		ContentValues newValues = new ContentValues();
		for(Map.Entry<String, ?> entry : keys.entrySet()){
			newValues.put("name", entry.getKey());
			// Every value is stored as its toString text, so the original type is not kept.
			newValues.put("value", entry.getValue().toString());
			sqdb.insert("shared_prefs", null, newValues);
		}
	}

	/**
	 * Восстановить все sharedPrefs из таблицы БД shared_prefs.
	 * 
	 * @return false - таблица вообще была пустой т.е. бэкап поврежден
	 */
	private boolean restoreAllSharedPrefsFromDB(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
		SharedPreferences.Editor editor = settings.edit();
		Cursor c = sqdb.rawQuery("SELECT * FROM shared_prefs;", null);
		c.moveToFirst();
		Boolean isThereSettingsInBackup = false;
		// Current preferences are wiped only when the backup has settings; an empty table leaves
		// them as they are.
		if (c.getCount() != 0){
			settings.edit().clear().commit();
			isThereSettingsInBackup = true;
		}
		while (!c.isAfterLast()) {
			String prefName = c.getString(c.getColumnIndex("name"));
			String prefValue = c.getString(c.getColumnIndex("value"));
			// Only "true" or "false" (any case, after trimming) come back as booleans. Every other
			// value, numbers included, is restored as a string.
			if (prefValue.trim().equalsIgnoreCase("false") || prefValue.trim().equalsIgnoreCase("true")){
				editor.putBoolean(prefName, Boolean.parseBoolean(prefValue));
			}
			else{
		  		editor.putString(prefName, prefValue);					
			}
			c.moveToNext();
		}
		editor.commit();
		
		c.close();
		
		return isThereSettingsInBackup;
	}

	/** Возвращает имя файла самого последнего бэкапа (любого типа). Если бэкапов нет, то null. */
	public String getLastBackupFileName(){
	 	String recentBackupFileName = null;
		long date = -1;
		File sd = Environment.getExternalStorageDirectory();
		File backupsDir = new File(sd+File.separator+GlblStatic.BACKUPS_FOLDER);
		File[] files = backupsDir.listFiles();
		if (files != null){
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Every file in the folder counts, whatever its suffix, and the one with the
				// greatest lastModified wins. An empty folder also returns null.
				if (file.lastModified() > date) {
					date = file.lastModified();
					recentBackupFileName = file.getName();
				}
			}		
			return recentBackupFileName;
		}
		else { // папка с бэкапами отсутствует
			return null;
		}
	}	
}
