/*
 * Holds one row of the exercise table inside a training day, linking up to three ThExercise
 * objects: one for a single exercise, two for a superset, three for a triset. Constructors load by
 * id, read a positioned cursor, or take values, and all end in the private assigner, which builds
 * a ThExercise for each link id that is not -1. save writes the links, measure, rule and order
 * back to the row with the same _id, and getCommonTitle picks a title format from the number of
 * links. Program uses these objects to export XML, clone days and turn workouts into day
 * exercises.
 */
package com.torlaria.gymup_train;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlaria.gymup.R;
import com.torlaria.gymup_sys.GlblStatic;

	/**
	 * Класс, представляющий упражнение в дне тренировки.
	 * 
	 */
public class Exercise {
	private Context cntxt;
	private SQLiteDatabase sqdb;
	/**
	 * -1 marks an unset value; order_num 0 is also turned into -1 by the assigner.
	 */
	public long _id, order_num, day_id;
	/**
	 * -1 when unset, and then written as NULL by save.
	 */
	public int measure;
	public ThExercise th_exercise;					// ссылка на объект th_exercise
	/**
	 * Free text; blank or whitespace-only text counts as empty and is stored as NULL.
	 */
	public String rule;
	public ThExercise th_exercise2;					// ссылка на объект th_exercise
	public ThExercise th_exercise3;					// ссылка на объект th_exercise
	
	
	public Exercise( Context cntxt, SQLiteDatabase sqdb,  long _id) {
		// Expects the id to exist, since moveToFirst's result is not checked before the columns
		// are read.
		String strSQL = "SELECT * FROM exercise WHERE _id = "+ _id +";";
		Cursor c = sqdb.rawQuery(strSQL, null);
		c.moveToFirst();
		constr_exercise( cntxt, sqdb, c);
		c.close();
	}
	/**
	 * The cursor must be on a row and stays open for the caller to close.
	 */
	public Exercise(Context cntxt, SQLiteDatabase sqdb, Cursor c) {				
		constr_exercise( cntxt, sqdb, c);
	}
	public Exercise(Context cntxt, SQLiteDatabase sqdb) {				
		constr_exercise(cntxt, sqdb, -1, -1, -1, -1, -1, null, -1, -1);
	}
	public Exercise(Context cntxt, SQLiteDatabase sqdb,
			long id, long day_id, long thex_id, long thex_id2, long thex_id3, 
			String rule, long order_num, int measure) {
		constr_exercise(cntxt, sqdb, id, day_id, thex_id, thex_id2, thex_id3, rule, order_num, measure);
	}
	/**
	 * Each NULL column maps to -1, or to null for rule, so the assigner sees the same sentinels as
	 * the blank constructor.
	 */
	public void constr_exercise( Context cntxt, SQLiteDatabase sqdb, Cursor c) {		
		constr_exercise(cntxt, sqdb, 
				c.isNull(c.getColumnIndex("_id")) ? -1 : c.getLong(c.getColumnIndex("_id")),
				c.isNull(c.getColumnIndex("day_id")) ? -1 : c.getLong(c.getColumnIndex("day_id")),
				c.isNull(c.getColumnIndex("th_exercise_id")) ? -1 : c.getLong(c.getColumnIndex("th_exercise_id")),
				c.isNull(c.getColumnIndex("th_exercise_id2")) ? -1 : c.getLong(c.getColumnIndex("th_exercise_id2")),
				c.isNull(c.getColumnIndex("th_exercise_id3")) ? -1 : c.getLong(c.getColumnIndex("th_exercise_id3")),
				c.isNull(c.getColumnIndex("rule")) ? null : c.getString(c.getColumnIndex("rule")),
				c.isNull(c.getColumnIndex("order_num")) ? -1 : c.getLong(c.getColumnIndex("order_num")),
				c.isNull(c.getColumnIndex("measure")) ? -1 : c.getInt(c.getColumnIndex("measure"))
		);
	}
	private void constr_exercise(Context cntxt, SQLiteDatabase sqdb,
			long id, long day_id, long thex_id, long thex_id2, long thex_id3, 
			String rule, long order_num, int measure) {
		
		this.cntxt = cntxt;
		this.sqdb = sqdb;
		this._id = id;
		this.day_id = day_id;
		// A link id of -1 leaves the reference null; any other id becomes a new ThExercise built
		// from that id.
		this.th_exercise = thex_id == -1 ? null : new ThExercise(cntxt, sqdb, thex_id);
		this.th_exercise2 = thex_id2 == -1 ? null : new ThExercise(cntxt, sqdb, thex_id2);
		this.th_exercise3 = thex_id3 == -1 ? null : new ThExercise(cntxt, sqdb, thex_id3);
		this.measure = measure;
		this.rule = rule;
		this.order_num = order_num;
			// 0 is treated like unset, so a stored order 0 reads back as -1 and the next save
			// writes NULL.
			if (this.order_num == 0) this.order_num = -1;
	}

	/**
	 * Выполняет подгрузку значений для полей объекта, если они имеют шаблонное значение---т.е.
	 * писаны на случай другого языка.
	 */
	public void updateFieldsFromResources(){
		String res_id;

		// The current rule text is used as the key suffix: rule "X" looks up "res_exerciseRuleX",
		// and a null rule gives the suffix "null".
		res_id = rule;
		rule = GlblStatic.getStringResSafely("res_exerciseRule" +res_id, cntxt);
	}
	/* Сохраняет <i>this</i>. */
	public void save(){
		ContentValues newValues = new ContentValues();
			// th_exercise is written without a null check, so the main link must be set before
			// save; day_id is not written, so save never moves an exercise to another day.
			newValues.put("th_exercise_id", th_exercise._id);
			if (th_exercise2 != null) { newValues.put("th_exercise_id2", th_exercise2._id);
			} else { newValues.putNull("th_exercise_id2"); }
			if (th_exercise3 != null) { newValues.put("th_exercise_id3", th_exercise3._id);
			} else { newValues.putNull("th_exercise_id3"); }
			if (measure != -1) { newValues.put("measure", measure);
			} else { newValues.putNull("measure"); }
			// isEmptyRule decides the case here, so a rule of only spaces is stored as NULL.
			if (!isEmptyRule()) { newValues.put("rule", rule);
			} else { newValues.putNull("rule"); }
			if (order_num != -1) { newValues.put("order_num", order_num);
			} else { newValues.putNull("order_num"); }
		sqdb.update("exercise", newValues, "_id="+_id, null);
	}
	

	public boolean isEmptyRule(){
		boolean rc;
		// trim makes whitespace-only text count as empty; isEmptyRule is also used by
		// Program.getXmlContent to leave out the rule attribute.
		if (rule == null || rule.trim().equals("")) rc = true;
		else rc = false;
		return rc;
	}
	
	/**
	 * Возвращает общее название упражнения.
	 */
	public String getCommonTitle(){
		String result = "";
				
		// Checks the third link first and then uses th_exercise2.name, so a triset also needs the
		// second link set; with names A, B and C all three fill the trisetCommonName pattern.
		if (th_exercise3 != null) {	// трисет
			result = String.format(cntxt.getString(R.string.trisetCommonName), th_exercise.name, th_exercise2.name, 
					th_exercise3.name);
						
		} else if (th_exercise2 != null) {	// суперсет
			result = String.format(cntxt.getString(R.string.supersetCommonName), th_exercise.name, th_exercise2.name);
			
		} else {											// простое упражнение
			// With no second or third link the title is just the main exercise's name.
			result = th_exercise.name;
		}
		return result;
	}
}
