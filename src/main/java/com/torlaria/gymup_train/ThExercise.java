/*
 * Models one exercise from the th_exercise table, built from a database row, from explicit values
 * or as an empty object. Every constructor ends in the private field-filling method. That method
 * also takes the display name from a string resource keyed by the id, unless the exercise was
 * added by the user. Getters turn the stored integer codes into localized text by looking up a
 * resource name made of a prefix and the code. Image helpers read pictures from assets, external
 * storage or the network; the network loader depends on parseImgsLine having filled bbImgNum
 * first.
 */
package com.torlaria.gymup_train;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.torlaria.gymup_sys.GlblStatic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ThExercise {
	private Context cntxt;
	/**
	 * The three image counters stay at -1 until parseImgsLine finds a non-null bbImgs.
	 */
	public long _id, bbImgNum = -1, bbImgMaleAmount = -1, bbImgFemaleAmount = -1;	
	/**
	 * Set by loadPhotoFromInternet, not by the storage readers.
	 */
	public Bitmap imgFromSD;
	private SQLiteDatabase sqdb;
	
	public String name, otherMuscles, bbImgs;
	public int mainMuscleWorked, mechanicsType,type, equipment, force, level;
	public String alternativeExercises;
	public boolean isAddedByUser;
	
	
	// конструктор для создания объекта с намерением внести его в table
	public ThExercise (Context cntxt, SQLiteDatabase db) {
		// The empty object passes isAddedByUser as true, so name stays null instead of being
		// looked up by the -1 id.
		constr_thExercise (cntxt, db, -1, null, 
				true, -1,null, -1, -1,-1, -1, -1,null,null);	
	}
	
	// конструктор для получения существующего из таблицы объекта
	public ThExercise (Context cntxt, SQLiteDatabase db, long _id) {
		// The id must exist: with no matching row, moveToFirst returns false and the column reads
		// in the cursor constructor throw.
		Cursor c = db.rawQuery("SELECT * FROM th_exercise WHERE _id = "+_id+";", null);
		c.moveToFirst();
		constr_thExercise (cntxt, db, c);
		c.close();		
	}		
	
	// конструктор копирования данных 
	public ThExercise (Context cntxt, SQLiteDatabase db, long _id, String name, Boolean isAddedByUser, 
			int mainMuscleWorked, String otherMuscles, int mechanicsType, int type, 
			int equipment, int force, int level,
			String alternativeExercises, String bbImgs) {
		
		constr_thExercise (cntxt, db, _id, name, isAddedByUser, 
				mainMuscleWorked,otherMuscles, mechanicsType, type,
				equipment, force, level,
				alternativeExercises, bbImgs);
	}
	
	// конструктор для получения объекта из курсора
	public ThExercise (Context cntxt, SQLiteDatabase db, Cursor c) {
		constr_thExercise (cntxt, db, c);
	}	
	
	
	public void constr_thExercise (Context cntxt, SQLiteDatabase db, Cursor c) { 
		// Null numeric columns become -1 and null text columns become null; isAddedByUser has no
		// null check, so only a stored 1 counts as true.
		constr_thExercise (cntxt, db,
				c.isNull(c.getColumnIndex("_id"))?-1:c.getLong(c.getColumnIndex("_id")), 
				c.isNull(c.getColumnIndex("name"))?null:c.getString(c.getColumnIndex("name")),
				c.getInt(c.getColumnIndex("isAddedByUser"))==1,
				c.isNull(c.getColumnIndex("mainMuscleWorked"))?-1:c.getInt(c.getColumnIndex("mainMuscleWorked")), 
				c.isNull(c.getColumnIndex("otherMuscles"))?null:c.getString(c.getColumnIndex("otherMuscles")), 
				c.isNull(c.getColumnIndex("mechanicsType"))?-1:c.getInt(c.getColumnIndex("mechanicsType")), 
				c.isNull(c.getColumnIndex("type"))?-1:c.getInt(c.getColumnIndex("type")), 
				c.isNull(c.getColumnIndex("equipment"))?-1:c.getInt(c.getColumnIndex("equipment")), 
				c.isNull(c.getColumnIndex("force"))?-1:c.getInt(c.getColumnIndex("force")),
				c.isNull(c.getColumnIndex("level"))?-1:c.getInt(c.getColumnIndex("level")),
				c.isNull(c.getColumnIndex("alternativeExercises"))?null:c.getString(c.getColumnIndex("alternativeExercises")),
				c.isNull(c.getColumnIndex("bbImgs"))?null:c.getString(c.getColumnIndex("bbImgs")));
	}
	
	
	// заполняет поля объекта
	private void constr_thExercise (Context cntxt, SQLiteDatabase db, long _id, String name, boolean isAddedByUser, 
		int mainMuscleWorked, String otherMuscles, int mechanicsType, int type, int equipment, int force, int level,
		String alternativeExercises, String bbImgs) {
		this.cntxt = cntxt;
		this.sqdb = db;
		this._id = _id;
		this.isAddedByUser = isAddedByUser;
		// For built-in exercises the stored name is ignored, for example id 12 reads resource
		// res_thExName12.
		this.name = isAddedByUser?name: GlblStatic.getStringResSafely("res_thExName"+this._id, cntxt);
		this.mainMuscleWorked = mainMuscleWorked;
		this.otherMuscles = otherMuscles;
		this.mechanicsType = mechanicsType;	
		this.type = type;
		this.equipment = equipment;
		this.force = force;
		this.level = level;
		this.alternativeExercises = alternativeExercises;
		this.bbImgs = bbImgs;
	}
	
	// мышцы, дополнительно прорабатываемые во время упражнения
	public String getOtherMuscles() {
		String otherMusclesNapms = null;
		
		if (otherMuscles != null) {
			// For example "3;7" looks up res_muscle3 and res_muscle7 and joins them with a comma,
			// while a null field makes the method return null.
			String muscles[] = otherMuscles.split(";");				
			for (String str:muscles){		
				String value = GlblStatic.getStringResSafely("res_muscle"+str, cntxt);		    				
				if (otherMusclesNapms == null)
					otherMusclesNapms = value;
				else
					otherMusclesNapms = otherMusclesNapms+", "+value;
			} // for muscles
		}					
		return otherMusclesNapms;
	}	
	
	// основная прорабатываемая мышца
	public String getMainMuscleWorked() {
		// An unset code of -1 looks up res_muscle-1, and the other code getters below work the
		// same way.
		return GlblStatic.getStringResSafely ("res_muscle"+mainMuscleWorked, cntxt);
	}
	// тип механики
	public String getMechanicsType() {
		return GlblStatic.getStringResSafely("res_mechanicsType"+mechanicsType, cntxt);
	}
	// тип
	public String getType() {
		return GlblStatic.getStringResSafely("res_type"+type, cntxt);
	}
	// снаряд оборудования
	public String getEquipment() {
		return GlblStatic.getStringResSafely("res_equipment"+equipment, cntxt);
	}
	// тип силы
	public String getForce() {
		return GlblStatic.getStringResSafely("res_force"+force, cntxt);
	}
	// уровень
	public String getLevel() {
		return GlblStatic.getStringResSafely("res_level"+level, cntxt);
	}
	// гайд
	public String getGuide() {
		return GlblStatic.getStringResSafely("res_thExGuide"+this._id, cntxt);
	}
	
	
	/**
	 * Only the name is written back, and the row is chosen by _id, so an object still holding -1
	 * updates no row.
	 */
	public void save() {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		sqdb.update("th_exercise", cv, "_id="+_id, null);
	}
	
	// возвращает полный путь до изображения на SDkарте
	public String getFullPathOnSD(int imgNum) {
		// For example id 12 and image 2 give the external storage root, then THEX_MALE_FOLDER,
		// then 12_2.jpg.
		return Environment.getExternalStorageDirectory()
				+File.separator+GlblStatic.THEX_MALE_FOLDER+File.separator+_id+"_"+imgNum+".jpg";		
	}
	
	// есть ли изображение на sd-карте
	public boolean isImgExistOnSD (int imgNum) {
		boolean result;
		File file = new File(getFullPathOnSD(imgNum));
		if (file.exists())
			result = true;
		else
			result = false;
		return result;
	}
	
	// удаляет изображение с SD карты
	public void deleteImgFromSD(int imgNum) {
		File file = new File(getFullPathOnSD(imgNum));
		// The boolean result of delete is ignored, so a missing file passes silently.
		file.delete();
	}
	
	// загружает изображение из Интернета в imgFromSD
	public void loadPhotoFromInternet(int imgNum) throws IOException {
		// With bbImgNum 55 and image 1 the path ends in 55/Male/l/55_1.jpg; if parseImgsLine has
		// not run, -1 is used in the path.
		URL newURL = new URL("http://www.bodybuilding.com/exercises/exerciseImages/sequences/"+
				bbImgNum+"/Male/l/"+bbImgNum+"_"+imgNum+".jpg");
		URLConnection connection = newURL.openConnection();
		InputStream is = connection.getInputStream();
		// decodeStream returns null when the data is not a decodable image, leaving imgFromSD
		// null.
		imgFromSD = BitmapFactory.decodeStream(is);
	}
	
	// возвращает изображение из папки assets
	public Drawable getImg(int imgNum) throws IOException {
		Drawable img;
		AssetManager manager = cntxt.getAssets();
		// The asset file name is the id passed through GlblStatic.addZeros plus the image number;
		// a missing asset raises IOException.
		InputStream istr = manager.open("th_exercises/man/"+
				GlblStatic.addZeros(_id)+"_"+imgNum+".jpg");
		img = Drawable.createFromStream(istr, null);
		return img;
	}
	
	// возвращает изображение с SD
	public Bitmap getImgFromSD(int imgNum) {
		// decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(getFullPathOnSD(imgNum));
	}
	
	// разбирает строку хранения параметра bbImgs на составляющие
	// (номер;количество мужских изображений;количество женских изображений)
	public void parseImgsLine() {
		if (bbImgs != null) {
			// Expects at least three numeric parts, for example "120;2;0" gives number 120, two
			// male and zero female images; fewer parts or non-numeric text throw.
			String values[] = bbImgs.split(";");
			bbImgNum = Long.parseLong(values[0]);
			bbImgMaleAmount = Long.parseLong(values[1]);
			bbImgFemaleAmount = Long.parseLong(values[2]);
		}	
	}
} // class ThExercise
