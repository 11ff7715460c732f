package com.torlaria.gymup_fact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlaria.gymup_sys.GlblStatic;

/**
 * Интересный факт.
 *
 */
public class Fact{
	public long _id;
	public String question; // вопрос
	public String answer; // ответ
	/**
	 * Kept in column is_opened. -1 means not opened, and NULL in the database.
	 */
	private long training_id; // id тренировки, когда факт был открыт.

	private Context			cntxt;
	private SQLiteDatabase	sqdb;		
	
	/** Создает новый объект Fact, читая значения из строки БД с указанным _id */
	public Fact(Context cntxt, SQLiteDatabase sqdb, long _id){
		Cursor c = sqdb.rawQuery("SELECT * FROM fact WHERE _id = " +_id +";", null);
		c.moveToFirst();
		constr_fact( cntxt, sqdb, c);
		c.close();
	}
	
	/** Создает новый объект Fact, заполняет поля сообветствующими полями строки из курсора c */
	public Fact(Context cntxt, SQLiteDatabase sqdb, Cursor c ){
		constr_fact( cntxt, sqdb, c);
	}

	/** Создает новый объект Fact, всем полям которого задано указанное знанчение */
	public Fact(Context cntxt, SQLiteDatabase sqdb, long _id, String question, String answer, long training_id){
		constr_fact( cntxt, sqdb, _id, question, answer, training_id);
	}
	
	/** Заполняет данный объект Fact значениями из полученого курсора. */
	public void constr_fact( Context cntxt, SQLiteDatabase sqdb, Cursor c ){
		constr_fact( cntxt, sqdb,   
				c.isNull(c.getColumnIndex("_id"))? -1: c.getLong(c.getColumnIndex("_id")),
				GlblStatic.getStringResSafely("res_factQuestion"+c.getLong(c.getColumnIndex("_id")), cntxt),
				GlblStatic.getStringResSafely("res_factAnswer"+c.getLong(c.getColumnIndex("_id")), cntxt),
				c.isNull(c.getColumnIndex("is_opened"))? -1: c.getLong(c.getColumnIndex("is_opened"))
				);
	}

	private void constr_fact(Context cntxt, SQLiteDatabase sqdb, long _id, String question, String answer, long training_id){
		this.cntxt = cntxt;
		this.sqdb = sqdb;
		this._id = _id;
		this.question = question;
		this.answer = answer;
		this.training_id = training_id;
	}

	/** Возвращает true, если факт открыт (т.е. пользователь "узнал" его). */
	public boolean isOpened() {
		return (this.training_id != -1);
	}

	/** Устанавливает, что факт открыт (т.е. пользователь "узнал" его). */
	 public void setOpened(long training_id) {
		this.training_id = training_id;
	}

	/** Сохраняет в БД текущий Fact. */
	public void save(){
		ContentValues newValues = new ContentValues();
		// -1 is saved as NULL, which Facts.getNewFact looks for as "not opened".
		if (this.training_id != -1){ 
			newValues.put("is_opened", this.training_id);
		} else {
			newValues.putNull("is_opened");
		}
		// Only is_opened is written; the text always comes from resources.
		sqdb.update( "fact", newValues, "_id=" + this._id, null );
	}

}
