/*
 * Stores, looks up and removes rows of the th_exercise table, and redirects references to an
 * exercise in other tables to a different exercise. Filtered queries append the WHERE clause built
 * by the inner filter object after "FROM th_exercise". That filter is shared, public state:
 * getThExercises_bySubstring clears it, and the grouping method briefly overrides its muscle
 * field. The filter can be saved to and loaded from the default SharedPreferences. Cursors
 * returned by public methods are left open, so the caller must close them.
 */
package com.torlaria.gymup_train;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.torlaria.gymup_sys.GlblStatic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ThExercises {
	
	private SQLiteDatabase sqdb;
	private Context cntxt;
	/**
	 * Shared by every filtered query in this class; -1 in an int field or false in a boolean field
	 * means that criterion adds no condition.
	 */
	public ThExsFilter filter;
	
	public ThExercises(Context context, SQLiteDatabase sqLiteDatabase){
		cntxt = context;
		sqdb = sqLiteDatabase;
		filter = new ThExsFilter(context);
	}	
    
	/** Заменяет во всех упражнениях, тренировках и настройках Тех. упражнение th_exercise_from на th_exercise_to */
    public void ReplaceThExercise(ThExercise th_exercise_from, ThExercise th_exercise_to){
    	// Six updates run one after another across four tables; exercise and workout each have two
    	// reference columns, and both are remapped. The th_exercise_from row itself is left in
    	// th_exercise.
    	sqdb.execSQL("UPDATE exercise SET th_exercise_id="+th_exercise_to._id +" WHERE th_exercise_id="+th_exercise_from._id);
    	sqdb.execSQL("UPDATE exercise SET th_exercise_id2="+th_exercise_to._id +" WHERE th_exercise_id2="+th_exercise_from._id);
    	sqdb.execSQL("UPDATE workout SET th_exercise_id="+th_exercise_to._id +" WHERE th_exercise_id="+th_exercise_from._id);
    	sqdb.execSQL("UPDATE workout SET th_exercise_id2="+th_exercise_to._id +" WHERE th_exercise_id2="+th_exercise_from._id);
    	sqdb.execSQL("UPDATE exIndividualSettings SET th_exercise_id="+th_exercise_to._id +" WHERE th_exercise_id="+th_exercise_from._id);
    	sqdb.execSQL("UPDATE equip_cfg SET th_exercise_id="+th_exercise_to._id +" WHERE th_exercise_id="+th_exercise_from._id);
    }
    
	/** Удаляет упражнение th_exercise из БД */
	public void delete(ThExercise th_exercise){
		// Turns on foreign key enforcement for this connection before the delete, so any foreign
		// key actions declared in the schema run on referencing rows. The setting stays on for
		// later statements on the same connection.
		sqdb.execSQL("PRAGMA foreign_keys=ON;");
		sqdb.execSQL("DELETE FROM th_exercise WHERE _id="+th_exercise._id);
	}
		
	/** Функция добавляет упражнение в БД. Id назначается автоматически,
	 * если id не определен (-1). */
	public void add(ThExercise th_exercise){
		// Columns whose field is null or -1 are left out, so SQLite fills in the column default
		// for them.
		ContentValues newValues=new ContentValues();
        long free_id;
        if (th_exercise._id!=-1){//если id определен
        	newValues.put("_id", th_exercise._id);
        } else {
        	// An unset id is replaced by max(_id)+1. On an empty table max(_id) is NULL and
        	// getLong reads it as 0, giving 1001.
        	Cursor c = sqdb.rawQuery("SELECT max(_id) as max_id FROM th_exercise;",null);
        	c.moveToFirst();
    		long max_id = c.getLong(c.getColumnIndex("max_id"));
    		c.close();
    		//id - начиная с 1001
    		if (max_id<=1000)
    			free_id = 1001;
    		else
    			free_id = max_id+1;
    		newValues.put("_id", free_id);
        }
        if (th_exercise.name!=null) newValues.put("name", th_exercise.name);
        // Stored as 1 or NULL, never 0. getUserThExercises matches isAddedByUser == 1.
        if (th_exercise.isAddedByUser) newValues.put("isAddedByUser", 1);
        else {
        	newValues.putNull("isAddedByUser");
        }
        if (th_exercise.mainMuscleWorked!=-1) newValues.put("mainMuscleWorked", th_exercise.mainMuscleWorked);
        if (th_exercise.otherMuscles!=null) newValues.put("otherMuscles", th_exercise.otherMuscles);
        if (th_exercise.mechanicsType!=-1) newValues.put("mechanicsType", th_exercise.mechanicsType);
        if (th_exercise.type!=-1) newValues.put("type", th_exercise.type);
        if (th_exercise.equipment!=-1) newValues.put("equipment", th_exercise.equipment);
        if (th_exercise.force!=-1) newValues.put("force", th_exercise.force);
        if (th_exercise.level!=-1) newValues.put("level", th_exercise.level);
        if (th_exercise.alternativeExercises!=null) newValues.put("alternativeExercises", th_exercise.alternativeExercises);
        if (th_exercise.bbImgs!=null) newValues.put("bbImgs", th_exercise.bbImgs);
        // insert returns the new row id, or -1 if the insert fails, and that value is written back
        // into the object.
        th_exercise._id = sqdb.insert("th_exercise", null, newValues);
	}
       
    public ThExercise getThExerciseByName(String eName){
    	ThExercise th_exercise = null;
    	// Bound as a parameter rather than concatenated. Only the first matching row is returned,
    	// and the result is null when nothing matches.
    	Cursor c = sqdb.rawQuery("SELECT * FROM th_exercise WHERE name=?", new String[]{String.valueOf(eName)});
        if(c.moveToFirst()){ 
        	th_exercise = new ThExercise(cntxt, sqdb, c);
        }
		return th_exercise;
    }
    
	/** Возвращает список всех используемых значений основных групп
	 * мышц, значение может быть null */
	private Cursor getAllMainMuscleWorkedWithNull(){
		// DISTINCT keeps NULL as its own row, and in ascending order SQLite puts NULL first. The
		// grouping method treats that row as the group of exercises added by the user.
		return sqdb.rawQuery("SELECT DISTINCT mainMuscleWorked FROM th_exercise ORDER BY mainMuscleWorked ASC;",null);
    }
	
	/** Возвращает список добавленных пользователем Тех. Упражнений */
    public Cursor getUserThExercises(){
    	return sqdb.rawQuery("SELECT * FROM th_exercise WHERE isAddedByUser == 1 ORDER BY name;", null);
	}
    
    /**
	 * Возвращает массив id упражнений, у которых нашлось вхождение в часть наименования,
	 * сравнение происходит без учета регистра
	 * @param namePart часть наименования
	 * @return массив найденных id
	 */
	public String[] getThExercises_bySubstring(String namePart){		
		// Splits on single spaces, and every piece must occur in the lower-cased name. For
		// example, "bench press" gives ["bench","press"] and matches "Incline Bench Press".
		// Consecutive spaces or an empty namePart yield empty pieces, which contains() always
		// matches.
		String[] items = namePart.toLowerCase().split(" ");
		Vector<String> v = new Vector<String>();
        boolean isFound;
        String th_ex_name;
        ThExercise th_exercise;
        // Clears the shared filter so that every row is searched, and leaves it cleared, so filter
        // settings made earlier are discarded.
        filter.reset();
        Cursor c = getThExercises_withFilter();			// получаем все th_exercise
        for (c.moveToFirst();!c.isAfterLast();c.moveToNext()) {
        	th_exercise = new ThExercise(cntxt, sqdb, c);
        	th_ex_name = th_exercise.name.toLowerCase();
        	isFound = true;
        	for(String item : items){				// идем по частям namePart
        		if (!th_ex_name.contains(item)){// проверить на вхождение
        			isFound = false;				
        			break;
        		}
        	}
        	if (isFound) {
        		v.add(String.valueOf(th_exercise._id));
        	}
		}
		c.close();
		// Copies the matched ids, in the cursor's sort order, into a plain array.
		String[] result = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			result[i] = v.get((i));
		}
		return result;
	}
	
	/** Возвращает курсор на записи th_exercise с учетом заданного фильтра. */
	public Cursor getThExercises_withFilter(){
		return sqdb.rawQuery("SELECT * FROM th_exercise"+ 
				this.filter.getWhereConditions() + 
				" ORDER BY mainMuscleWorked, type, mechanicsType, force, level;", null);        		
	}
	
	/** Заполнение списков (groupData и childData) упражнениями th_exercise с учетом заданного фильтра. 
	 * Возвращает true если в списке присутствуют упражнения, добавленные пользователем */
	public boolean getThExercisesByGroups_withFilter(ArrayList<Map<String, String>> groupData, ArrayList<ArrayList<Map<String, String>>> childData) {
		// groupData and childData stay parallel: for each distinct muscle value one group map is
		// appended, and at the same index a list of child maps, one per th_exercise_id.
		Cursor c_muscles = getAllMainMuscleWorkedWithNull();	// получаем все группы мышц
    	Cursor c_ths;
        Map<String, String> m;
        int muscle_id;
        boolean isFoundUserExercise = false;
		for (c_muscles.moveToFirst(); !c_muscles.isAfterLast(); c_muscles.moveToNext()) {
			m = new HashMap<String, String>();					// готовим new group
			// A NULL muscle becomes group -1 and lists every user-added exercise, ignoring all
			// filter criteria. It also makes the method return true.
			if (c_muscles.isNull(c_muscles.getColumnIndex("mainMuscleWorked"))) {
	            muscle_id = -1;
	            // группа без основной мышцы - упражнения, добавленные пользователем
	            isFoundUserExercise = true;
	            c_ths = getUserThExercises();
	        } else {
	            muscle_id = c_muscles.getInt(c_muscles.getColumnIndex("mainMuscleWorked"));
	            // There are three cases. If the filter's muscle is this group's, the filter is
	            // used as it is. If the filter names another muscle, the group gets an empty child
	            // list. If the filter has no muscle, it is set to this group's id for one query
	            // and then restored, so filter force=9 and group 5 give WHERE mainMuscleWorked=5
	            // AND force=9.
	            if (muscle_id == filter.mainMuscleWorked) {
	                c_ths = getThExercises_withFilter();
	            } else if (this.filter.mainMuscleWorked != -1) {
	                c_ths = null;
	            } else {
	                int temp = this.filter.mainMuscleWorked;
	                this.filter.mainMuscleWorked = muscle_id;
	                c_ths = getThExercises_withFilter();
	                this.filter.mainMuscleWorked = temp;
	            }
	        }
	        m.put("muscle_id", String.valueOf(muscle_id));
	        // The group is added even when it ends up with no children, which keeps indexes
	        // aligned with childData.
	        groupData.add(m);	// добавляем группу

	        ArrayList<Map<String, String>> childDataItem = new ArrayList<Map<String, String>>();
	        if (c_ths != null) {
	        	for (c_ths.moveToFirst(); !c_ths.isAfterLast(); c_ths.moveToNext()) {
	                m = new HashMap<String, String>();	// готовим new child
	                m.put("th_exercise_id", c_ths.getString(c_ths.getColumnIndex("_id")));
	                childDataItem.add(m);
	            }
	            c_ths.close();
	        }
	        // Appended for every group, including an empty list when c_ths is null, so
	        // childData.get(i) belongs to groupData.get(i).
	        childData.add(childDataItem);
		}		
		c_muscles.close();
		return isFoundUserExercise;
	}	
			
	/** Возвращает количество записей упражнений с учетом установленного фильтра */
	public int getThExercisesAmount_withFilter() {
		Cursor c = getThExercises_withFilter();
		// Counts the rows of the full filtered query, which uses the same WHERE clause as
		// getThExercises_withFilter.
		int amount = c.getCount();
		c.close();
		return amount;
	}
			
	public Cursor getList_mainMuscleWorked(){//не с учетом фильтра
    	// The constant "1 AS _id" supplies the _id column a CursorAdapter needs. DISTINCT over (1,
    	// value) still gives one row per distinct value. Exercises whose main muscle is NULL are
    	// left out.
    	return sqdb.rawQuery("SELECT DISTINCT 1 as _id, "+ 		// 1 AS _id нужно для курсора и адаптера
	            		"mainMuscleWorked FROM th_exercise WHERE mainMuscleWorked IS NOT NULL ORDER BY mainMuscleWorked ASC;",null);
	}
	
	public Cursor getList_mechanicsType(){//не с учетом фильтра
    	// Distinct mechanicsType values among exercises that have a main muscle set, with the same
    	// constant _id column; the current filter is not applied.
    	return sqdb.rawQuery("SELECT DISTINCT 1 as _id, "+ 		// 1 AS _id нужно для курсора и адаптера
	            		"mechanicsType FROM th_exercise WHERE mainMuscleWorked IS NOT NULL ORDER BY mainMuscleWorked ASC;",null);
	}
	
	public Cursor getList_type(){//не с учетом фильтра
    	// Distinct type values, restricted and given an _id like the lists above.
    	return sqdb.rawQuery("SELECT DISTINCT 1 as _id, "+ 		// 1 AS _id нужно для курсора и адаптера
	            		"type FROM th_exercise WHERE mainMuscleWorked IS NOT NULL ORDER BY mainMuscleWorked ASC;",null);
	}
	
	public Cursor getList_equipment(){//не с учетом фильтра
    	// Distinct equipment values, restricted and given an _id like the lists above.
    	return sqdb.rawQuery("SELECT DISTINCT 1 as _id, "+ 		// 1 AS _id нужно для курсора и адаптера
	            		"equipment FROM th_exercise WHERE mainMuscleWorked IS NOT NULL ORDER BY mainMuscleWorked ASC;",null);
	}
	
	public Cursor getList_force(){//не с учетом фильтра
    	// Distinct force values, restricted and given an _id like the lists above.
    	return sqdb.rawQuery("SELECT DISTINCT 1 as _id, "+ 		// 1 AS _id нужно для курсора и адаптера
	            		"force FROM th_exercise WHERE mainMuscleWorked IS NOT NULL ORDER BY mainMuscleWorked ASC;",null);
	}
	
	public Cursor getList_level(){//не с учетом фильтра
    	// Distinct level values, restricted and given an _id like the lists above.
    	return sqdb.rawQuery("SELECT DISTINCT 1 as _id, "+ 		// 1 AS _id нужно для курсора и адаптера
	            		"level FROM th_exercise WHERE mainMuscleWorked IS NOT NULL ORDER BY mainMuscleWorked ASC;",null);
	}
	
	/** Существует ли такое th_exercise? */
	public boolean isThExerciseExist(ThExercise th_exercise){
		// The id is concatenated as a number, and any count other than zero yields true.
		Cursor c = sqdb.rawQuery("SELECT count(*) FROM th_exercise WHERE _id="+th_exercise._id+";",null);
		c.moveToFirst();
		boolean result = c.getInt(0)!=0;
		c.close();
		return result;
	} 
	
	/** Класс для хранения текущего фильтра th_exercise */
	public class ThExsFilter{
		private Context cntxt;
		public int mainMuscleWorked;
		public int mechanicsType;
		public int type;
		public int equipment;
		public int force;
		public int level;
		public boolean isKnown;
		public boolean isPopular;
		
		public ThExsFilter(Context context) {		// пустой фильтр
			// Every criterion starts unset, which matches the state reset() produces.
			constr_thExsFilter(context, -1, -1, -1, -1, -1, -1, false, false, true);
		}
		
		public ThExsFilter(Context context, int mainMuscleWorked, int mechanicsType, int type, int equipment, int force, int level, boolean isKnown, boolean isPopular,
				boolean isGroupByMuscle) {		// фильтр. isGroupByMuscle игнорируем
			// isGroupByMuscle is passed along, but constr_thExsFilter never stores it.
			constr_thExsFilter(context, mainMuscleWorked, mechanicsType, type, equipment, force, level, isKnown, isPopular, isGroupByMuscle);
		}
		
		public void constr_thExsFilter(Context context, int mainMuscleWorked, int mechanicsType, int type, int equipment, int force, int level, boolean isKnown, boolean isPopular,
				boolean isGroupByMuscle) {		// фильтр. isGroupByMuscle игнорируем
			// The context is kept for reading preferences and looking up string resources.
			this.cntxt = context;
			this.mainMuscleWorked = mainMuscleWorked;
			this.mechanicsType = mechanicsType;
			this.type = type;
			this.equipment = equipment;
			this.force = force;
			this.level = level;
			this.isKnown = isKnown;
			this.isPopular = isPopular;	
		}		
		
		/** Загрузка сохраненного фильтра thExs */
		public void loadFromSavedFilter(){
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
			// Each int criterion is read with -1 as the fallback. That matches save(), which
			// removes the key for -1.
			this.mainMuscleWorked = GlblStatic.getIntPrefSafely(cntxt, settings, "fltr_thexs_mainMuscleWorked", -1);
			this.mechanicsType = GlblStatic.getIntPrefSafely(cntxt, settings, "fltr_thexs_mechanicsType", -1);
			this.type = GlblStatic.getIntPrefSafely(cntxt, settings, "fltr_thexs_type", -1);
			this.equipment = GlblStatic.getIntPrefSafely(cntxt, settings, "fltr_thexs_equipment", -1);
			this.force = GlblStatic.getIntPrefSafely(cntxt, settings, "fltr_thexs_force", -1);
			this.level = GlblStatic.getIntPrefSafely(cntxt, settings, "fltr_thexs_level", -1);
			this.isKnown = GlblStatic.getBooleanPrefSafely(cntxt, settings, "fltr_thexs_isKnown", false);
			this.isPopular = GlblStatic.getBooleanPrefSafely(cntxt, settings, "fltr_thexs_isPopular", false);			
		}
		
		/** Сохранение фильтра thExs */
		public void save(){
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
			SharedPreferences.Editor editor = settings.edit();
			// Ints are stored as strings, and unset (-1) values are removed instead of stored. The
			// two booleans are always written.
			if (this.mainMuscleWorked==-1)
				editor.remove("fltr_thexs_mainMuscleWorked");
			else
				editor.putString("fltr_thexs_mainMuscleWorked", String.valueOf(this.mainMuscleWorked));
			if (this.mechanicsType==-1)
				editor.remove("fltr_thexs_mechanicsType");
			else
				editor.putString("fltr_thexs_mechanicsType", String.valueOf(this.mechanicsType));
			if (this.type==-1)
				editor.remove("fltr_thexs_type");
			else
				editor.putString("fltr_thexs_type", String.valueOf(this.type));
			if (this.equipment==-1)
				editor.remove("fltr_thexs_equipment");
			else
				editor.putString("fltr_thexs_equipment", String.valueOf(this.equipment));
			if (this.force==-1)
				editor.remove("fltr_thexs_force");
			else
				editor.putString("fltr_thexs_force", String.valueOf(this.force));
			if (this.level==-1)
				editor.remove("fltr_thexs_level");
			else
				editor.putString("fltr_thexs_level", String.valueOf(this.level));
			editor.putBoolean("fltr_thexs_isKnown", this.isKnown);
			editor.putBoolean("fltr_thexs_isPopular", this.isPopular);
			// commit() writes synchronously and returns whether the write succeeded; the result is
			// ignored here.
			editor.commit();
		}
		
		public boolean isEmpty(){	// если фильтр ничего не содержит
			// True exactly when getWhereConditions() would return an empty string.
			return this.mainMuscleWorked==-1 && this.mechanicsType==-1 &&this.type==-1 && this.equipment==-1 &&this.force==-1 && this.level==-1 &&
					this.isKnown == false && this.isPopular == false;
		}
		
		public String getMainMuscleWorked(){ 
		    // The resource name is a prefix plus the number, so 5 gives "res_muscle5" and an unset
		    // value gives "res_muscle-1".
		    return GlblStatic.getStringResSafely("res_muscle"+this.mainMuscleWorked, cntxt);
		}
		
		public String getMechanicsType(){
			return GlblStatic.getStringResSafely("res_mechanicsType"+this.mechanicsType, cntxt);
		}
		public String getType(){
			return GlblStatic.getStringResSafely("res_type"+this.type, cntxt);
		}
		public String getEquipment(){
			return GlblStatic.getStringResSafely("res_equipment"+this.equipment, cntxt);
		}
		public String getForce(){
			return GlblStatic.getStringResSafely("res_force"+this.force, cntxt);
		}
		public String getLevel(){
			return GlblStatic.getStringResSafely("res_level"+this.level, cntxt);
		}
		
		/** Возвращается строка условий в формате " WHERE mainMuscleWorked=5 AND force=9" и подобном. При пустом фильтре строка содержит "" */
		public String getWhereConditions() {
			// Conditions are joined with AND in a fixed order, and the int values are inlined
			// directly. For example, muscle 5 and force 9 give " WHERE mainMuscleWorked=5 AND
			// force=9".
			String whereArgs="";
			String cond;
			if (mainMuscleWorked != -1) whereArgs = "mainMuscleWorked=" + mainMuscleWorked;
			if (mechanicsType != -1) {
				cond = "mechanicsType=" + mechanicsType;
				if (whereArgs.equals("")) whereArgs = cond;
				else whereArgs += " AND " + cond;
			}
			if (type != -1) {
				cond = "type=" + type;
				if (whereArgs.equals("")) whereArgs = cond;
				else whereArgs += " AND " + cond;
			}
			if (equipment != -1) {
				cond = "equipment=" + equipment;
				if (whereArgs.equals("")) whereArgs = cond;
				else whereArgs += " AND " + cond;
			}
			if (force != -1) {
				cond = "force=" + force;
				if (whereArgs.equals("")) whereArgs = cond;
				else whereArgs += " AND " + cond;
			}
			if (level != -1) {
				cond = "level=" + level;
				if (whereArgs.equals("")) whereArgs = cond;
				else whereArgs += " AND " + cond;
			}
			if (isKnown == true) {
				// Known means the id appears in either reference column of a workout whose
				// finishDateTime is not 0.
				cond = "_id IN (SELECT DISTINCT th_exercise_id FROM workout WHERE finishDateTime <> 0" +
						" UNION SELECT DISTINCT th_exercise_id2 FROM workout WHERE finishDateTime <> 0)";
				if (whereArgs.equals(""))
					whereArgs = cond;
				else
					whereArgs += " AND " + cond;
			}
			if (isPopular == true) {
				// Popular means the id is used by an exercise in a day of a program not added by
				// the user, where isAddedByUser is NULL or not 1.
				cond = "_id IN (SELECT DISTINCT th_exercise_id FROM exercise WHERE day_id IN (SELECT _id FROM day WHERE "
						+ "program_id IN (SELECT _id FROM program WHERE isAddedByUser IS NULL OR isAddedByUser <> 1)))";
				if (whereArgs.equals(""))
					whereArgs = cond;
				else
					whereArgs += " AND " + cond;
			}
			// The leading space is needed because the result is appended straight after "FROM
			// th_exercise". An empty filter adds nothing.
			if (!whereArgs.equals("")) whereArgs = " WHERE " + whereArgs;
			return whereArgs;
		}
		
		/** Сбрасывает фильтр, делая его пустым (все вернуть -1) */
		public void reset() {
			// Restores the same state as the empty constructor, so isEmpty() returns true
			// afterwards.
			mainMuscleWorked = -1;
			mechanicsType = -1;
			type = -1;
			equipment = -1;
			force = -1;
			level = -1;
			isKnown = false;
			isPopular = false;
		}
	}
}
