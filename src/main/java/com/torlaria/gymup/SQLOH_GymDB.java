/*
 * Opens the app's SQLite file through SQLiteOpenHelper. The helper calls onCreate when the file is
 * new and onUpgrade when its stored version is below DB_VERSION. onCreate lays down every table in
 * one pass. onUpgrade only hands the open database and both version numbers to DbBackuper, which
 * is why the Context is kept. Child tables point to their parents through <parent>_id columns, and
 * most of those links declare ON DELETE CASCADE.
 */
package com.torlaria.gymup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlaria.gymup_sys.DbBackuper;
import com.torlaria.gymup_sys.GlblStatic;

/**
 * The database of the oldest screens (ABA_*, F_*, PA_*): the tables and columns that the classes of
 * gymup_train, gymup_body, gymup_fact and gymup_sys read and write, at the version their program
 * export names (db_ver 23).
 */
public class SQLOH_GymDB extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files with the old and
	 * new numbers.
	 */
	private static final int DB_VERSION = 23;
	private Context cntxt;

	public SQLOH_GymDB(Context cntxt) {
		super(cntxt, GlblStatic.DB_FILE_NAME, null, DB_VERSION);
		this.cntxt = cntxt;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS skips a table that is already present and leaves its columns as they are.
		db.execSQL("CREATE TABLE IF NOT EXISTS program (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR, "
				+ "comment VARCHAR, info VARCHAR, isPaid INTEGER, isAddedByUser INTEGER DEFAULT 0, destPlace INTEGER, "
				+ "destGender INTEGER, destFreqMin INTEGER, destFreqMax INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS day (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, program_id INTEGER, "
				+ "name VARCHAR, comment VARCHAR, order_num INTEGER, "
				+ "FOREIGN KEY(program_id) REFERENCES program(_id) ON DELETE CASCADE);");
		db.execSQL("CREATE TABLE IF NOT EXISTS th_exercise (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR, "
				+ "isAddedByUser INTEGER DEFAULT 0, mainMuscleWorked INTEGER, otherMuscles VARCHAR, mechanicsType INTEGER, "
				+ "type INTEGER, equipment INTEGER, force INTEGER, level INTEGER, alternativeExercises VARCHAR, bbImgs VARCHAR);");
		// th_exercise_id2 and th_exercise_id3 sit beside th_exercise_id without any foreign key,
		// so only the first column declares a cascade from th_exercise.
		db.execSQL("CREATE TABLE IF NOT EXISTS exercise (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, day_id INTEGER, "
				+ "th_exercise_id INTEGER, th_exercise_id2 INTEGER, th_exercise_id3 INTEGER, rule VARCHAR, order_num INTEGER, "
				+ "measure INTEGER, FOREIGN KEY(day_id) REFERENCES day(_id) ON DELETE CASCADE, "
				+ "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE);");
		db.execSQL("CREATE TABLE IF NOT EXISTS training (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, day_id INTEGER, "
				+ "landmark VARCHAR, startDateTime INTEGER, finishDateTime INTEGER, comment VARCHAR, hard_sense INTEGER);");
		// photo can hold the image itself as a BLOB, while photoNameOnSD holds a file name; bphoto
		// uses the same pair.
		db.execSQL("CREATE TABLE IF NOT EXISTS equip_cfg (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, th_exercise_id INTEGER, "
				+ "description VARCHAR, photo BLOB, photoNameOnSD VARCHAR, addDateTime INTEGER, "
				+ "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE);");
		// A workout declares cascades from its training and from its first exercise only.
		// equip_cfg_id, equip_cfg_id2 and equip_cfg_id3 are plain integers with no reference.
		db.execSQL("CREATE TABLE IF NOT EXISTS workout (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, training_id INTEGER, "
				+ "th_exercise_id INTEGER, th_exercise_id2 INTEGER, th_exercise_id3 INTEGER, measure INTEGER, order_num INTEGER, "
				+ "rule VARCHAR, equip_cfg_id INTEGER, equip_cfg_id2 INTEGER, equip_cfg_id3 INTEGER, finishDateTime INTEGER, "
				+ "hard_sense INTEGER, comment VARCHAR, FOREIGN KEY(training_id) REFERENCES training(_id) ON DELETE CASCADE, "
				+ "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE);");
		// An approach holds up to three weight, reps and hard_sense values side by side. Weight
		// and reps are REAL columns, so decimals are kept, while time and distance are INTEGER.
		db.execSQL("CREATE TABLE IF NOT EXISTS approach (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, workout_id INTEGER, "
				+ "weight REAL, reps REAL, weight2 REAL, reps2 REAL, weight3 REAL, reps3 REAL, time INTEGER, distance INTEGER, "
				+ "hard_sense INTEGER, hard_sense2 INTEGER, hard_sense3 INTEGER, finishDateTime INTEGER, "
				+ "FOREIGN KEY(workout_id) REFERENCES workout(_id) ON DELETE CASCADE);");
		db.execSQL("CREATE TABLE IF NOT EXISTS exIndividualSettings (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "th_exercise_id INTEGER, measure INTEGER, restTime INTEGER, step REAL, "
				+ "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE);");
		db.execSQL("CREATE TABLE IF NOT EXISTS fixday (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, fixDateTime INTEGER, "
				+ "comment VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS th_bparam (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title VARCHAR, "
				+ "isAddedByUser INTEGER);");
		// A bparam row declares a cascade from its fixday, but its link to th_bparam has no ON
		// DELETE action.
		db.execSQL("CREATE TABLE IF NOT EXISTS bparam (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, th_bparam_id INTEGER, "
				+ "size REAL, comment VARCHAR, fixday_id INTEGER, FOREIGN KEY(fixday_id) REFERENCES fixday(_id) ON DELETE CASCADE, "
				+ "FOREIGN KEY(th_bparam_id) REFERENCES th_bparam(_id));");
		db.execSQL("CREATE TABLE IF NOT EXISTS bphoto (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, photo BLOB, "
				+ "photoNameOnSD VARCHAR, fixday_id INTEGER, FOREIGN KEY(fixday_id) REFERENCES fixday(_id) ON DELETE CASCADE);");
		db.execSQL("CREATE TABLE IF NOT EXISTS fact (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, is_opened INTEGER);");
		// shared_prefs keeps name/value pairs as text inside the database itself.
		db.execSQL("CREATE TABLE IF NOT EXISTS shared_prefs (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR, "
				+ "value VARCHAR);");
	}

	/**
	 * No earlier version of this schema is known here: the database is only copied aside first
	 * (DbBackuper), as the backups named "..._autobackup.db" tell.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			new DbBackuper(cntxt, db).backupBeforeUpdateDB(oldVersion, newVersion);
		} catch (Exception e) {}
	}
}
