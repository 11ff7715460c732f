/*
 * Represents a row of the program table together with operations on its days and their exercises.
 * Constructors follow the same pattern as the other row classes, with a blank program counted as
 * user-added. Days are kept in order by order_num: addDay inserts a day under this program's _id,
 * new days get the current time in milliseconds so they sort last, and changeDayPosition swaps two
 * orders. addDayWithContentFromTraining and cloneDayWithContent first insert the day, then add
 * exercises through Day.addExercise, which needs the new day _id. getXmlContent walks the days in
 * order and each day's exercises to build an export string.
 */
package com.torlaria.gymup_train;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlaria.gymup.R;
import com.torlaria.gymup_sys.GlblStatic;

import java.util.Calendar;

	/**
	 * Класс, представляющий программу тренировок.
	 * 
	 */
public class Program {
		/** Ссылка на контекст */
	private Context cntxt;
	private SQLiteDatabase sqdb;
	public long _id;
	public String name, comment, info;
	/**
	 * Read as true only when the stored integer is exactly 1.
	 */
	public boolean isPaid;		// куплена или нет? 
	/**
	 * Also decides how getXmlContent refers to exercises in this model; here it only marks the
	 * program.
	 */
	public boolean isAddedByUser; 	// 1-добавлена пользователем, 0-поставляется с программой
	public int destPlace;		// где тренируется
	public int destGender;		// для кого создана
	/**
	 * -1 when the column is NULL.
	 */
	public int destFreqMin, destFreqMax;	// пунктов в диапазоне частоты тренировок в неделю	
			
	public Program(Context cntxt, SQLiteDatabase sqdb, long _id) {
		// Expects the id to exist; moveToFirst's result is not checked.
		String strSQL = "SELECT * FROM program WHERE _id = "+ _id +";";
		Cursor c = sqdb.rawQuery(strSQL, null);
		c.moveToFirst();
		constr_program( cntxt, sqdb, c);
		c.close();
	}
	/**
	 * The cursor must be on a row and stays open for the caller.
	 */
	public Program(Context cntxt, SQLiteDatabase sqdb, Cursor c) {				
		constr_program( cntxt, sqdb, c);
	}
	/*
	 * Пустое поле устанавливаем как пользовательская программа.
	 */
	public Program(Context cntxt, SQLiteDatabase sqdb) {		
		// A blank program starts unpaid and user-added, with every other field unset.
		constr_program(cntxt, sqdb, -1, null, null, null, false, true, -1, -1, -1, -1);
	}
	public Program(Context cntxt, SQLiteDatabase sqdb, long id, String name, String comment, 
			String info, boolean isPaid, boolean isAddedByUser,
			int destPlace, int destGender, int destFreqMin, int destFreqMax) {
		constr_program(cntxt, sqdb, id, name, comment, info, isPaid, isAddedByUser, 
				destPlace, destGender, destFreqMin, destFreqMax);
	}
	private void constr_program( Context cntxt, SQLiteDatabase sqdb, Cursor c) {
		// isPaid and isAddedByUser are read with getInt without an isNull check, unlike the other
		// columns.
		constr_program(cntxt, sqdb,
				c.isNull(c.getColumnIndex("_id")) ? -1 : c.getLong(c.getColumnIndex("_id")),
				c.isNull(c.getColumnIndex("name")) ? null : c.getString(c.getColumnIndex("name")),
				c.isNull(c.getColumnIndex("comment")) ? null : c.getString(c.getColumnIndex("comment")),
				c.isNull(c.getColumnIndex("info")) ? null : c.getString(c.getColumnIndex("info")),
				c.getInt(c.getColumnIndex("isPaid")) == 1,
				c.getInt(c.getColumnIndex("isAddedByUser")) == 1,
				c.isNull(c.getColumnIndex("destPlace")) ? -1 : c.getInt(c.getColumnIndex("destPlace")),
				c.isNull(c.getColumnIndex("destGender")) ? -1 : c.getInt(c.getColumnIndex("destGender")),
				c.isNull(c.getColumnIndex("destFreqMin")) ? -1 : c.getInt(c.getColumnIndex("destFreqMin")),
				c.isNull(c.getColumnIndex("destFreqMax")) ? -1 : c.getInt(c.getColumnIndex("destFreqMax"))
		);
	}
	private void constr_program( Context cntxt, SQLiteDatabase sqdb,
			long id, String name, String comment, String info, boolean isPaid, boolean isAddedByUser,
			int destPlace, int destGender, int destFreqMin, int destFreqMax) {
		this.cntxt = cntxt;
		this.sqdb = sqdb;
		this._id = id;
		this.name = name;
		this.comment = comment;
		this.info = info;
		this.isPaid = isPaid;
		this.isAddedByUser = isAddedByUser;
		this.destPlace = destPlace;
		this.destGender = destGender;
		this.destFreqMin = destFreqMin;
		this.destFreqMax = destFreqMax;
	}
	
	/**
	 * Выполняет подгрузку значений для полей объекта, если они имеют шаблонное значение---т.е.
	 * писаны на случай другого языка.
	 */
	public void updateFieldsFromResources(){
		String res_id;

		// The old name is kept first because name is overwritten on the next line, while comment
		// and info must still be looked up with the old value; name "X" gives keys
		// res_programNameX, res_programCommentX and res_programInfoX.
		res_id = name;
		name = GlblStatic.getStringResSafely("res_programName" +res_id, cntxt);
		comment = GlblStatic.getStringResSafely("res_programComment" +res_id, cntxt);
		info = GlblStatic.getStringResSafely("res_programInfo" +res_id, cntxt);
	}
	
	/**
	 * Возвращает XML-содержимое программы. Для создания содержимого используются значения полей
	 * соответствующих объектов.
	 */
	public String getXmlContent() throws Exception{		
		// Double quotes in text are replaced by two single quotes so an attribute value cannot end
		// early; for example a name He said "go" is written as He said ''go''. The comment
		// attribute is left out when isEmptyComment is true.
		String xmlContent = "<?xml version='1.0' encoding='Utf-8' standalone='yes' ?>";
		// программа
		xmlContent += "\n" +
				"<Program db_ver=\""+ 23 +"\" " +
				"name=\""+ name.replace("\"", "''") +"\""+
				(isEmptyComment() ? "" : " comment=\""+ comment.replace("\"", "''") +"\"") +
				">";
		Day day;
		// Days come back in order_num order, so the exported days keep the program's order.
		Cursor c = getDays();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			day = new Day(cntxt, sqdb, c);
			xmlContent += "\n" +
					"<Day " +	
					"name=\""+ day.name.replace("\"", "''") +"\""+
					(day.isEmptyComment() ? "" : " comment=\""+ day.comment.replace("\"", "''") +"\"") +
					" order_num=\""+ day.order_num +"\"" +
					">";
			Cursor c2 = day.getExercises();
			c2.moveToFirst();
			while (!c2.isAfterLast()) {
				Exercise exercise = new Exercise(cntxt, sqdb, c2);
				// чьё название записываем в xml зависит от значения isAddedByUser опорного упр-ния
				String th_exercise_val;
				// An exercise added by the user is referenced by name, a built-in one by its id;
				// th_exercise must be non-null for every exported exercise.
				if (exercise.th_exercise.isAddedByUser)
					 th_exercise_val = "th_exercise_name=\""+ exercise.th_exercise.name.replace("\"", "''") +"\"";
				else th_exercise_val = "th_exercise_id=\""+ exercise.th_exercise._id +"\"";
				// The second and third links add an attribute only when present, again by name or
				// id according to isAddedByUser.
				String th_exercise_val2 = "";
				if (exercise.th_exercise2 != null) 
					if (exercise.th_exercise2.isAddedByUser)
						 th_exercise_val2 = "th_exercise_name2=\""+ exercise.th_exercise2.name.replace("\"", "''") +"\"";
					else th_exercise_val2 = "th_exercise_id2=\""+ exercise.th_exercise2._id +"\"";
				String th_exercise_val3 = "";
				if (exercise.th_exercise3 != null) 
					if (exercise.th_exercise3.isAddedByUser)
						 th_exercise_val3 = "th_exercise_name3=\""+ exercise.th_exercise3.name.replace("\"", "''") +"\"";
					else th_exercise_val3 = "th_exercise_id3=\""+ exercise.th_exercise3._id +"\"";				
					
				xmlContent += "\n" +
						"<Exercise " +
						th_exercise_val + th_exercise_val2 + th_exercise_val3 + 
						(exercise.isEmptyRule() ? "" : " rule=\""+ exercise.rule.replace("\"", "''") +"\"") +
						" measure=\""+ exercise.measure +"\""+
						" order_num=\""+ exercise.order_num +"\"" +
						"> " +
						"</Exercise>";				
				c2.moveToNext();
			}
			// The inner cursor is closed for each day before the outer cursor moves on.
			c2.close();
			xmlContent += "\n" +
					"</Day>";
			c.moveToNext();
		}
		xmlContent += "\n" +
				"</Program>";
		c.close();
		return xmlContent;
	}

	/* Сохраняет <i>this</i>. */
	public void save(){
		ContentValues newValues = new ContentValues();
			if (name != null) { newValues.put("name", name);
			} else { newValues.putNull("name"); }
			if (comment != null) { newValues.put("comment", comment);
			} else { newValues.putNull("comment"); }
		// Only name and comment are written; changes to the other fields are not stored by save.
		sqdb.update("program", newValues, "_id="+_id, null);
	}
	
	/* Удаляет day из базы. */
	public void deleteDay( Day day ){
		sqdb.execSQL("PRAGMA foreign_keys=ON;");
		sqdb.execSQL("DELETE FROM day WHERE _id="+day._id );
	}

	/* Добавляет и сохраняет в базе экземпляр дня тренировки, основанный на содержимом workout таблицы
	 * тренировки. После этой операции <i>day</i> имеет _id, установленное автоматическим инкрементированием. 
	 * */
	public void addDayWithContentFromTraining( Training training ){
		Day day = new Day(cntxt, sqdb, -1, -1, null, null, -1);
		// Numbered from the current day count: with 3 days already stored the new day gets number
		// 4 after the _day text.
		day.name = cntxt.getString(R.string._day) +" #" + String.valueOf(getDaysAmount()+1);
		day.comment = String.format(cntxt.getString(R.string.da_prefix),
				GlblStatic.getDate(training.startDateTime, "dd.MM.yyyy"));
		// The current time in milliseconds puts the new day after existing days with smaller order
		// values.
		day.order_num = Calendar.getInstance().getTimeInMillis();
		// Inserted before the loop so that day._id exists when addExercise runs.
		addDay(day);	// добавили день!
		
		Workout workout;
		Cursor c = training.getWorkoutsInRightOrder();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			workout = new Workout(cntxt, sqdb, c );
			
			// Each workout becomes an exercise with the same links, rule, order and measure; the
			// -1 ids let the insert assign fresh ids.
			Exercise exercise = new Exercise(cntxt, sqdb,
				-1, -1, workout.th_exercise == null ? -1 : workout.th_exercise._id,
				workout.th_exercise2 == null ? -1 : workout.th_exercise2._id,
				workout.th_exercise3 == null ? -1 : workout.th_exercise3._id,
				workout.rule, workout.order_num, workout.measure);
			day.addExercise( exercise );
			c.moveToNext();
		}
	}
	/* Добавляет и сохраняет в базе <i>day</i>. После этой операции <i>day</i> имеет _id, установленное автоматическим
	 * инкрементированием. 
	 * */
	public void addDay( Day day ){
		ContentValues args = new ContentValues();
		if (day.name != null) args.put("name", day.name);
		if (day.comment != null) args.put("comment", day.comment);
		if (day.order_num != -1) args.put("order_num", day.order_num);
		// Always overrides the day's program_id with this program's _id.
		day.program_id = _id;
		args.put("program_id", day.program_id);
		
		// The id returned by SQLiteDatabase.insert, which is -1 if the insert fails.
		day._id = sqdb.insert("day", null, args);
	}
	
	/* Возвращает cursor для дней программы. */
	public Cursor getDays(){		
		// Ascending order_num; getFirstDay and getXmlContent depend on this order.
		return sqdb.rawQuery("SELECT * FROM day WHERE " +
				"program_id="+_id +
				" ORDER BY order_num;", null); 
	}	
	/* Возвращает количество дней программы. */
	public int getDaysAmount(){		
		Cursor c = getDays();
		int amount = c.getCount();
		c.close();
		return amount;
	}	
	/**
	 * Меняет позиции дней. Требуются экземпляры дней, а не идентификаторы.
	 */
	public void changeDayPosition(Day day1, Day day2){
		// Both days must already be stored, because each one is saved with its new order_num right
		// after the swap.
		long bufOrder;

		// меняем местами ордера
		bufOrder = day1.order_num;
		day1.order_num = day2.order_num;
		day2.order_num = bufOrder;

		day1.save();
		day2.save();
	}

	/**
	 * Копирует <i>day</i> вместе с содержимым. После этой операции экземпляра дня-копии имеют 
	 * соответствующие _id, установленные автоматическим инкрементированием. 
	 */
	public void cloneDayWithContent( Day day ){
		// The copy name is the clone prefix text, a space and the original name; its order_num is
		// the current time, so the copy sorts after older days.
		String day_clone_name = cntxt.getString(R.string.prs_fld_clonePrefix) +" "
				+day.name;
		Day day_clone = new Day(cntxt, sqdb, -1, -1, day_clone_name,
				day.comment, Calendar.getInstance().getTimeInMillis());
		addDay(day_clone);	// добавили день-копию

		Exercise exercise, exercise_clone;
		Cursor c = day.getExercises();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			// Each exercise is loaded again by the _id from the cursor, which yields its full
			// ThExercise links.
			exercise = new Exercise(cntxt, sqdb, c.getLong( c.getColumnIndex("_id")) );
			// The copy takes the same links, rule, order and measure but id -1, so the insert
			// under day_clone gives it a new row.
			exercise_clone = new Exercise(cntxt, sqdb, 
				-1, -1, exercise.th_exercise == null ? -1 : exercise.th_exercise._id,
				exercise.th_exercise2 == null ? -1 : exercise.th_exercise2._id,
				exercise.th_exercise3 == null ? -1 : exercise.th_exercise3._id,
				exercise.rule, exercise.order_num, exercise.measure);
			day_clone.addExercise( exercise_clone );
			c.moveToNext();
		}
		c.close();
	}
	
	/**
	 * Возвращает следующий день по отношению к <i>day</i> или null, если таковой не существует.
	 */
	public Day getNextDay(Day day){
		Day next_day = null;

		// Strictly greater order: with days at 100, 200 and 300, day 200 gives 300 and day 300
		// gives null.
		Cursor c = sqdb.rawQuery("SELECT * FROM day WHERE " +
				"program_id="+_id +" " +
				"AND order_num >"+day.order_num +	// следующий дей имеет больший ордер
				" ORDER BY order_num ASC;", null);
		if ( c.moveToFirst() ) {
			next_day = new Day(cntxt, sqdb, c);
		}
		c.close();
		return next_day;
	}
	
	/**
	 * Возвращает первый день тренировки или null, если таковой не существует.
	 */
	public Day getFirstDay(){
		Day day = null;
		Cursor c = getDays();
		
		// Empty program: moveToFirst fails and null is returned.
		if ( c.moveToFirst() ) {
			day = new Day(cntxt, sqdb, c);
		}
		
		return day;
	}
	
	/* Возвращает cursor для всех упражнений всех дней. */
	public Cursor getAllExercisesOfAllDays(){		
		// Exercises of every day of this program in one cursor, ordered by exercise _id and not
		// grouped by day.
		return sqdb.rawQuery("SELECT * FROM exercise WHERE " +
				"day_id IN (SELECT _id FROM day WHERE program_id="+_id +") " +
				"ORDER BY _id;", null); 
	}	
	
	public boolean isEmptyComment(){
		boolean rc;
		// Whitespace-only text counts as empty; getXmlContent uses this to leave out the comment
		// attribute.
		if (comment == null || comment.trim().equals("")) rc = true;
		else rc = false;
		return rc;
	}
	
}
