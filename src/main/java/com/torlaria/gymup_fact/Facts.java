package com.torlaria.gymup_fact;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlaria.gymup_train.Training;

/**
 * Контроллер интересных фактов.
 *
 */
public class Facts{
	private Context			cntxt;
	private SQLiteDatabase	sqdb;				

	public Facts(Context cntxt, SQLiteDatabase sqdb){
		this.cntxt = cntxt;
		this.sqdb = sqdb;
	}
	
	/**
	 * Возвращает новый факт. В следующих случаях будет возвращено null:
	 * + пользователь уже получил факт в указанной тренировке
	 * + все факты уже открыты
	 * + тренировка слишком короткая или слишком длинная
	 */
	public Fact getNewFact(Training training){
		Fact fact = null;
		
		// слишком короткие и слишком длинные тренировки игнорируем
		long duration = training.getResultDurationInMillis();
		// Both bounds are exclusive; 10800000 ms is 3 hours.
		if (duration > Training.MIN_REAL_TRAINING_DURATION && duration < 10800000L) {
			
			// если в указанной тренировке факт ещё не был открыт
			Cursor c = sqdb.rawQuery("SELECT * FROM fact WHERE is_opened="+training._id+";", null);
			// A matching row means this training already got its fact, so at most one fact is
			// given per training.
			if (c.getCount() == 0){ 
				c.close();
				c = sqdb.rawQuery("SELECT * FROM fact WHERE is_opened IS NULL", null); // notopened
				if (c.getCount() > 0) { // если есть неоткрытые факты
					// There is no ORDER BY, so the fact picked is simply the first row SQLite
					// returns.
					c.moveToFirst();
					fact = new Fact(cntxt, sqdb, c);
					fact.setOpened(training._id); 
					// Saved at once, so calling again for the same training returns null.
					fact.save();				
				}
			} 
			c.close();

		} // if

		return fact;
	}
	
	
	public Cursor getOpenedFacts(){
		return sqdb.rawQuery("SELECT _id FROM fact WHERE is_opened IS NOT NULL ORDER BY _id DESC;", null);
	}
	
}
