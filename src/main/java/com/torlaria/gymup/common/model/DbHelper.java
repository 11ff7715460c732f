package com.torlaria.gymup.common.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlaria.gymup.backup.model.BackupDbManager;
import com.torlaria.gymup.bparam.model.ThBParamManager;
import com.torlaria.gymup.bpose.model.ThBPoseManager;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.exercise.model.ThExerciseManager;
import com.torlaria.gymup.fact.model.FactManager;
import com.torlaria.gymup.program.model.Program;

import timber.log.Timber;

/**
 * Opens gymup.db and keeps its schema at DATABASE_VERSION. onCreate builds the latest schema
 * directly, and onUpgrade replays the per-version steps below on an existing file.
 */
public class DbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "gymup.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. Each new number
	 * needs a matching step at the end of both branches of startUpgrading and the same change in
	 * onCreate, since fresh installs never run the steps.
	 */
	private static final int DATABASE_VERSION = 58;

	
	public DbHelper(GymupApp context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

    @Override
	public void onCreate(SQLiteDatabase db) {
        // Registers this handle first, so code that reaches the database through
        // DbManager.getDb(), as the superset migration does, writes into the database being
        // created or upgraded.
        DbManager.setDb(db);
		// Table order is free: exercise references th_exercise before it is declared, and SQLite
		// does not check the referenced table when a table is created.
		db.execSQL("CREATE TABLE IF NOT EXISTS program (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"manual_id INTEGER, " +
				"src_program_manual_id INTEGER, " +
				"name VARCHAR, " +
				"comment VARCHAR, " +
				"userComment VARCHAR, " +
				"info VARCHAR, " +
				"isAddedByUser INTEGER DEFAULT 0, " +
				"isPaid INTEGER, " +
				"place VARCHAR, " +
				"gender VARCHAR, " +
				"frequency VARCHAR, " +
				"level VARCHAR, " +
				"purpose VARCHAR, " +
				"color INTEGER, " +
				"addingTime INTEGER" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS day (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"program_id INTEGER, " +
				"name VARCHAR, " +
				"comment VARCHAR, " +
				"userComment VARCHAR, " +
				"order_num INTEGER DEFAULT 0, " +
				"color INTEGER, " +
				"FOREIGN KEY(program_id) REFERENCES program(_id) ON DELETE CASCADE" +
				");");
		// hasChild = 1 marks a superset parent. Its children point back through parent_id and
		// carry th_exercise_id, while the parent keeps th_exercise_id null, as trans43to44
		// enforces.
		db.execSQL("CREATE TABLE IF NOT EXISTS exercise (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "day_id INTEGER, " +
                "hasChild INTEGER, " +
                "parent_id INTEGER, " +
                "th_exercise_id INTEGER, " +
                "rule VARCHAR, " +
                "order_num INTEGER DEFAULT 0, " +
                "restTime INTEGER, " +
                "restTimeAfterWarming INTEGER, " +
                "restTimeAfterExercise INTEGER, " +
                "isMeasureWeight INTEGER, " +
                "isMeasureDistance INTEGER, " +
                "isMeasureTime INTEGER, " +
                "isMeasureReps INTEGER, " +
				"color INTEGER, " +
				"oneRepMax REAL, " +
				"FOREIGN KEY(day_id) REFERENCES day(_id) ON DELETE CASCADE, " +
                "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE" +
			");");
		db.execSQL("CREATE TABLE IF NOT EXISTS th_exercise (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "name VARCHAR, " +
                "guide VARCHAR, " +
                "mainMuscleWorked INTEGER, " +
                "otherMuscles VARCHAR, " +
                "mechanicsType INTEGER, " +
                "type INTEGER, " +
                "equipment INTEGER, " +
                "force INTEGER, " +
                "level INTEGER, " +
                "alternativeExercises VARCHAR, " +
                "videoUrl VARCHAR, " +
                "isAddedByUser INTEGER DEFAULT 0, " +
                "isFavorite INTEGER, " +
                "userComment VARCHAR, " +
                "lastUsageTime INTEGER, " +
				"photo BLOB, " +
				"photoNameOnSD VARCHAR, " +
				"photos VARCHAR" +
				");");
        db.execSQL("CREATE TABLE IF NOT EXISTS training (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "startDateTime INTEGER, " +
				"name VARCHAR, " +
				"comment VARCHAR, " +
                "landmark VARCHAR, " +
                "day_id INTEGER, " +
                "finishDateTime INTEGER DEFAULT 0, " +
                "hard_sense INTEGER, " +
                "hard_sense_auto1 REAL, " +
                "hard_sense_auto2 REAL, " +
                "exercisesAmount INTEGER, " +
                "setsAmount INTEGER, " +
                "repsAmount REAL, " +
                "tonnage REAL, " +
                "distance REAL, " +
                "time REAL, " +
				"avgPulse REAL, " +
				"calories REAL, " +
                "plannedFrom INTEGER, " +
                "plannedTo INTEGER, " +
				"color INTEGER" +
				");");
		// Same parent and child rule as exercise. Sets hang off the children; set_ rows cascade on
		// workout delete.
		db.execSQL("CREATE TABLE IF NOT EXISTS workout (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "training_id INTEGER, " +
                "hasChild INTEGER, " +
                "parent_id INTEGER, " +
                "th_exercise_id INTEGER, " +
                "equip_cfg_id INTEGER, " +
                "rule VARCHAR, " +
				"comment VARCHAR, " +
                "order_num INTEGER DEFAULT 0, " +
                "finishDateTime INTEGER DEFAULT 0, " +
                "restTime INTEGER, " +
                "restTimeAfterWarming INTEGER, " +
                "restTimeAfterExercise INTEGER, " +
                "hard_sense INTEGER, " +
                "isMeasureWeight INTEGER, " +
                "isMeasureDistance INTEGER, " +
                "isMeasureTime INTEGER, " +
                "isMeasureReps INTEGER, " +
				"color INTEGER, " +
				"oneRepMax REAL, " +
				"hard_sense_auto REAL, " +
                "avgRestTime INTEGER, " +
                "exercisesAmount INTEGER, " +
                "setsAmount INTEGER, " +
                "repsAmount REAL, " +
                "tonnage REAL, " +
                "distance REAL, " +
                "time REAL, " +
                "FOREIGN KEY(training_id) REFERENCES training(_id) ON DELETE CASCADE, " +
				"FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id)" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS set_ (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "workout_id INTEGER, " +
                "weight REAL, " +
                "reps REAL, " +
				"time REAL, " +
				"distance REAL, " +
                "hard_sense INTEGER, " +
                "finishDateTime INTEGER, " +
				"comment VARCHAR, " +
				"koef1 REAL, " +
				"koef2 REAL, " +
                "FOREIGN KEY(workout_id) REFERENCES workout(_id) ON DELETE CASCADE" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS fact (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"is_opened INTEGER" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS fixday (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"fixDateTime INTEGER, " +
				"comment VARCHAR" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS bparam (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"fixDateTime INTEGER, " +
				"th_bparam_id INTEGER, " +
				"size REAL, " +
				"comment VARCHAR, " +
				"fixday_id INTEGER, " +
				"FOREIGN KEY(th_bparam_id) REFERENCES th_bparam(_id)" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS bphoto (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"fixDateTime INTEGER, " +
				"photo BLOB, " +
				"fixday_id INTEGER, " +
				"photoNameOnSD VARCHAR, " +
				"th_bpose_id INTEGER, " +
				"comment VARCHAR, " +
				"FOREIGN KEY(th_bpose_id) REFERENCES th_bpose(_id)" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS th_bparam (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"title VARCHAR, " +
				"isAddedByUser INTEGER, " +
				"lastUsageTime INTEGER" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS exIndividualSettings (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "th_exercise_id INTEGER, " +
                "measure INTEGER, " +
				"step REAL, " +
				"FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE" +
				");");

		db.execSQL("CREATE TABLE IF NOT EXISTS equip_cfg (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"th_exercise_id INTEGER, " +
				"description VARCHAR, " +
				"photo BLOB, " +
				"addDateTime INTEGER, " +
				"photoNameOnSD VARCHAR, " +
				"FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE" +
			");");
		db.execSQL("CREATE TABLE IF NOT EXISTS shared_prefs (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"name VARCHAR, " +
				"value VARCHAR" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS sys (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"parName VARCHAR, " +
				"parValue VARCHAR" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS trmonth (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"yearmonth VARCHAR, " +
				"comment VARCHAR" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS th_bpose (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"title VARCHAR, " +
				"isAddedByUser INTEGER, " +
				"lastUsageTime INTEGER" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS note (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"title VARCHAR, " +
				"text VARCHAR, " +
				"addingTime INTEGER, " +
				"orderNum INTEGER DEFAULT 0, " +
				"color INTEGER" +
				");");
		db.execSQL("CREATE TABLE IF NOT EXISTS favoriteComment (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"comment VARCHAR, " +
				"type INTEGER" +
				");");

        // A failed catalog refill is logged and creation continues without it. The fill calls
        // below are not wrapped, so any exception they throw fails onCreate.
        try {
            ThExerciseManager.INSTANCE.refillThExerciseTable(false);
        } catch (Exception e) {
            Timber.e(e);
        }
		ThBParamManager.INSTANCE.fillThBParamTable();
		try {
			GymupApp.get().getProgramRepo().refillThProgramTable();
		} catch (Exception e) {
			Timber.e(e);
		}
		FactManager.get().fill_fact();
		ThBPoseManager.INSTANCE.fillThBPose();
		// Copies this catalog program into the user's programs only when it exists. If the refill
		// above failed or the id is absent, nothing is added.
		Program defaultProgram = GymupApp.get().getProgramRepo().getProgramById(53L);
		if( defaultProgram != null)
			GymupApp.get().getProgramRepo().addWithContentFromDB(defaultProgram, System.currentTimeMillis());
	}

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DbManager.setDb(db);
		// Only forward upgrades run; equal versions change nothing.
		if (newVersion > oldVersion) {
            // The backup is taken before any schema change. If it fails, the error is only logged
            // and the upgrade proceeds without a backup.
            try {
                BackupDbManager.get().doLocalBackupWhileDbUpgrading();
            } catch (Exception e) {
                Timber.e(e);
            }

			// запускаем транзакцию: если изменение не пройдет, все откатится
			db.beginTransaction();
			// An exception in any step skips setTransactionSuccessful. endTransaction then rolls
			// back all steps together, and the exception still propagates out of onUpgrade.
			try {
				startUpgrading(db, oldVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
        }
	}

	/**
	 * There are two upgrade paths. Databases at version 1 or 2 run every step unconditionally,
	 * using the _v2 variants of the 4→5 and 7→8 steps, and version 1 gets trans1to2 first.
	 * Databases at 3 or later run each step whose source version is at or above oldVersion, in
	 * ascending order; oldVersion 41, for example, runs trans41to42 through trans57to58.
	 */
	private void startUpgrading(SQLiteDatabase db, int oldVersion) {
		if (oldVersion <= 2){
			if (oldVersion == 1)
				trans1to2(db);
			trans3to4(db);
			trans4to5_v2(db);
			trans5to6(db);
            trans6to7(db);
			trans7to8_v2(db);
			trans8to9(db);
			trans10to11(db);
			trans11to12(db);
			trans12to13(db);
			trans14to15(db);
			trans15to16(db);
			trans17to18(db);
			trans18to19(db);
			trans19to20(db);
			trans20to22(db);
			trans22to23(db);
			trans23to24(db);
			trans24to25(db);
			trans25to26(db);
			trans26to27(db);
			trans27to28(db);
			trans28to29(db);
			trans29to30(db);
			trans30to31(db);
			trans31to32(db);
			trans32to33(db);
			trans34to35(db);
			trans35to36(db);
			trans36to37(db);
			trans37to38(db);
			trans38to39(db);
			trans39to40(db);
			trans40to41(db);
			trans41to42(db);
			trans42to43(db);
			trans43to44(db);
			trans44to45();
			trans45to46(db);
			trans46to47(db);
			trans47to48(db);
			trans48to49(db);
			trans49to50(db);
			trans50to51(db);
			trans51to52(db);
			trans52to53(db);
			trans53to54(db);
			trans54to55();
			trans55to56(db);
			trans56to57(db);
			trans57to58(db);
		}
		if (oldVersion >= 3){
			if (oldVersion == 3)
				trans3to4(db);
			if (oldVersion <= 4)
				trans4to5(db);
			if (oldVersion <= 5)
				trans5to6(db);
            if (oldVersion <= 6)
                trans6to7(db);
			if (oldVersion <= 7)
				trans7to8(db);
			if (oldVersion <= 8)
				trans8to9(db);
            if (oldVersion <= 10)
                trans10to11(db);
            if (oldVersion <= 11)
                trans11to12(db);
            if (oldVersion <= 12)
                trans12to13(db);
			if (oldVersion <= 14)
				trans14to15(db);
			if (oldVersion <= 15)
				trans15to16(db);
			if (oldVersion <= 17)
				trans17to18(db);
			if (oldVersion <= 18)
				trans18to19(db);
			if (oldVersion <= 19)
				trans19to20(db);
			if (oldVersion <= 20)
				trans20to22(db);
			if (oldVersion <= 22)
				trans22to23(db);
			if (oldVersion <= 23)
				trans23to24(db);
			if (oldVersion <= 24)
				trans24to25(db);
			if (oldVersion <= 25)
				trans25to26(db);
			if (oldVersion <= 26)
				trans26to27(db);
			if (oldVersion <= 27)
				trans27to28(db);
			if (oldVersion <= 28)
				trans28to29(db);
			if (oldVersion <= 29)
				trans29to30(db);
			if (oldVersion <= 30)
				trans30to31(db);
			if (oldVersion <= 31)
				trans31to32(db);
			if (oldVersion <= 32)
				trans32to33(db);
			if (oldVersion <= 34)
				trans34to35(db);
			if (oldVersion <= 35)
				trans35to36(db);
			if (oldVersion <= 36)
				trans36to37(db);
			if (oldVersion <= 37)
				trans37to38(db);
			if (oldVersion <= 38)
				trans38to39(db);
			if (oldVersion <= 39)
				trans39to40(db);
			if (oldVersion <= 40)
				trans40to41(db);
			if (oldVersion <= 41)
				trans41to42(db);
			if (oldVersion <= 42)
				trans42to43(db);
			if (oldVersion <= 43)
				trans43to44(db);
			if (oldVersion <= 44)
				trans44to45();
			if (oldVersion <= 45)
				trans45to46(db);
			if (oldVersion <= 46)
				trans46to47(db);
			if (oldVersion <= 47)
				trans47to48(db);
			if (oldVersion <= 48)
				trans48to49(db);
			if (oldVersion <= 49)
				trans49to50(db);
			if (oldVersion <= 50)
				trans50to51(db);
			if (oldVersion <= 51)
				trans51to52(db);
			if (oldVersion <= 52)
				trans52to53(db);
			if (oldVersion <= 53)
				trans53to54(db);
			if (oldVersion <= 54)
				trans54to55();
			if (oldVersion <= 55)
				trans55to56(db);
			if (oldVersion <= 56)
				trans56to57(db);
			if (oldVersion <= 57)
				trans57to58(db);
		}
	}


	/**
	 * Returns the next id for a user-made exercise, never below 1001. A maximum of 250 gives 1001
	 * and a maximum of 1500 gives 1501.
	 */
	private long getFreeIdForUserThEx(SQLiteDatabase db){
		Cursor c = db.rawQuery("SELECT max(_id) as max_id FROM th_exercise;", null);
		c.moveToFirst();
		long max = c.getLong(c.getColumnIndexOrThrow("max_id"));
		c.close();

		if(max<=1000)
			max=1000; //начинаем отсчет id для пользовательских упражнений с 1001
		return (max+1);
	}

	private void trans1to2(SQLiteDatabase db) {
		// Код для добавления нумерации элементам
		db.execSQL("ALTER TABLE day ADD COLUMN order_num INTEGER DEFAULT 0;");
		db.execSQL("ALTER TABLE exercise ADD COLUMN order_num INTEGER DEFAULT 0;");
		db.execSQL("ALTER TABLE workout ADD COLUMN order_num INTEGER DEFAULT 0;");
		// Seeding order_num from _id keeps existing rows in their insertion order.
		db.execSQL("UPDATE day SET order_num = _id;");
		db.execSQL("UPDATE exercise SET order_num = _id;");
		db.execSQL("UPDATE workout SET order_num = _id;");
	}

	/**
	 * Converts each old measure row into one fixday row, one bparam row per non-zero body value,
	 * and one bphoto row when a photo exists. measure is dropped only after every row is copied,
	 * so a failure leaves it in place under the rollback.
	 */
	private void trans3to4(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS fixday ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "fixDateTime INTEGER, "
				+ "comment VARCHAR"
				+ ");");
		db.execSQL("CREATE TABLE IF NOT EXISTS bparam ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "th_bparam_id INTEGER, "
                + "size REAL, "
				+ "comment VARCHAR, "
                + "fixday_id INTEGER, "
				+ "FOREIGN KEY(fixday_id) REFERENCES fixday(_id) ON DELETE CASCADE, "
				+ "FOREIGN KEY(th_bparam_id) REFERENCES th_bparam(_id)"
                + ");");
		db.execSQL("CREATE TABLE IF NOT EXISTS bphoto ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "photo BLOB, "
                + "fixday_id INTEGER,"
                + "FOREIGN KEY(fixday_id) REFERENCES fixday(_id) ON DELETE CASCADE"
                + ");");
		db.execSQL("CREATE TABLE IF NOT EXISTS th_bparam ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "title VARCHAR, "
                + "isAddedByUser INTEGER"
                + ");");
        // The bparam catalog is filled before the loop, which writes fixed th_bparam_id values
        // into bparam.
        ThBParamManager.INSTANCE.fillThBParamTable();

        long fixday_id;
        Cursor c;
		c = db.rawQuery("SELECT * FROM measure;", null);
        ContentValues cv1 = new ContentValues(); // for fixday
        // Reused across inserts. fixday_id, th_bparam_id and size are all overwritten before every
        // insert, so no value carries over from the previous one.
        ContentValues cv2 = new ContentValues(); // for bparam
        ContentValues cv3 = new ContentValues(); // for bphoto
        c.moveToFirst();
		while (!c.isAfterLast()){
            cv1.put("fixDateTime", c.getLong(c.getColumnIndexOrThrow("measureDateTime")));
            cv1.put("comment", c.getString(c.getColumnIndexOrThrow("comment")));
            // Every measure row yields a fixday row, even when all its values are empty.
            fixday_id = db.insert("fixday", null, cv1);

            // Null and zero both mean nothing was measured and produce no bparam row.
            if (!(c.isNull(c.getColumnIndexOrThrow("weight")) || c.getDouble(c.getColumnIndexOrThrow("weight")) == 0)) {
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 1);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("weight")));
                db.insert("bparam", null, cv2);
            }
            if (!(c.isNull(c.getColumnIndexOrThrow("height")) || c.getDouble(c.getColumnIndexOrThrow("height")) == 0)) {
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 2);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("height")));
                db.insert("bparam", null, cv2);
            }
            if (!(c.isNull(c.getColumnIndexOrThrow("fat")) || c.getDouble(c.getColumnIndexOrThrow("fat")) == 0)) {
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 3);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("fat")));
                db.insert("bparam", null, cv2);
            }
            // One old column fans out to several th_bparam ids, each getting the same size.
            if (!(c.isNull(c.getColumnIndexOrThrow("biceps")) || c.getDouble(c.getColumnIndexOrThrow("biceps")) == 0)) {
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 7);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("biceps")));
                db.insert("bparam", null, cv2);
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 8);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("biceps")));
                db.insert("bparam", null, cv2);
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 17);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("biceps")));
                db.insert("bparam", null, cv2);
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 18);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("biceps")));
                db.insert("bparam", null, cv2);
            }
            if (!(c.isNull(c.getColumnIndexOrThrow("chest")) || c.getDouble(c.getColumnIndexOrThrow("chest")) == 0)) {
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 4);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("chest")));
                db.insert("bparam", null, cv2);
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 16);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("chest")));
                db.insert("bparam", null, cv2);
            }
            if (!(c.isNull(c.getColumnIndexOrThrow("hip")) || c.getDouble(c.getColumnIndexOrThrow("hip")) == 0)) {
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 9);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("hip")));
                db.insert("bparam", null, cv2);
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 10);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("hip")));
                db.insert("bparam", null, cv2);
            }
            if (!(c.isNull(c.getColumnIndexOrThrow("shoulder")) || c.getDouble(c.getColumnIndexOrThrow("shoulder")) == 0)) {
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 6);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("shoulder")));
                db.insert("bparam", null, cv2);
            }
            if (!(c.isNull(c.getColumnIndexOrThrow("caviar")) || c.getDouble(c.getColumnIndexOrThrow("caviar")) == 0)) {
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 11);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("caviar")));
                db.insert("bparam", null, cv2);
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 12);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("caviar")));
                db.insert("bparam", null, cv2);
            }
            if (!(c.isNull(c.getColumnIndexOrThrow("waist")) || c.getDouble(c.getColumnIndexOrThrow("waist")) == 0)) {
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 5);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("waist")));
                db.insert("bparam", null, cv2);
            }
            if (!(c.isNull(c.getColumnIndexOrThrow("forearm")) || c.getDouble(c.getColumnIndexOrThrow("forearm")) == 0)) {
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 13);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("forearm")));
                db.insert("bparam", null, cv2);
                cv2.put("fixday_id", fixday_id);
                cv2.put("th_bparam_id", 14);
                cv2.put("size", c.getDouble(c.getColumnIndexOrThrow("forearm")));
                db.insert("bparam", null, cv2);
            }
            // Rows without a photo produce no bphoto row. A photo shares the fixday row with the
            // sizes above.
            if (!c.isNull(c.getColumnIndexOrThrow("bodyphoto"))) {
                cv3.put("fixday_id", fixday_id);
                cv3.put("photo", c.getBlob(c.getColumnIndexOrThrow("bodyphoto")));
                db.insert("bphoto", null, cv3);
            }
			c.moveToNext();
		}
		c.close();
		db.execSQL("DROP TABLE measure;");
	}

	/**
	 * Path for databases at version 3 or 4. SQLite's ALTER TABLE here cannot drop columns, so fact
	 * and th_bparam are rebuilt by create, copy, drop and rename. This keeps only the listed
	 * columns and their _id values.
	 */
	private void trans4to5(SQLiteDatabase db) {
		db.execSQL("DROP TABLE th_ex_variant;");

        String TABLE_FACT_new = "tmp_fact";
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FACT_new + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "question VARCHAR, "
				+ "description VARCHAR, "
				+ "is_opened INTEGER"
				+ ");");
		db.execSQL("INSERT INTO " + TABLE_FACT_new + " (_id, question, description, is_opened) SELECT _id, question, description, is_opened FROM fact;");
		db.execSQL("DROP TABLE fact;");
		db.execSQL("ALTER TABLE " + TABLE_FACT_new + " RENAME TO fact;");

        String TABLE_BPARAM_new = "tmp_th_bparam";
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BPARAM_new + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "title VARCHAR, "
                + "isAddedByUser INTEGER"
                + ");");
		db.execSQL("INSERT INTO " + TABLE_BPARAM_new + " (_id, title, isAddedByUser) SELECT _id, title, isAddedByUser FROM th_bparam;");
		db.execSQL("DROP TABLE th_bparam;");
		db.execSQL("ALTER TABLE " + TABLE_BPARAM_new + " RENAME TO th_bparam;");

		// Every program present at this point is marked user-added. trans31to32 later deletes
		// programs whose flag is 0 or null, so this marking is what keeps them.
		db.execSQL("ALTER TABLE program ADD COLUMN isAddedByUser INTEGER DEFAULT 0;");
		db.execSQL("UPDATE program SET isAddedByUser = 1;");
	}

    /**
     * Path for versions 1 and 2: it sets only the program flag, with the same effect on the later
     * trans31to32 delete, and leaves fact and th_bparam unchanged.
     */
    private void trans4to5_v2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE program ADD COLUMN isAddedByUser INTEGER DEFAULT 0;");
        db.execSQL("UPDATE program SET isAddedByUser = 1;");
    }

	private void trans5to6(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS timer_setting ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "th_exercise_id INTEGER, "
                + "restTime INTEGER, "
                + "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE"
                + ");");
	}

    private void trans6to7(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE workout ADD COLUMN comment VARCHAR;");
    }

	/**
	 * Gives every (exercise, feature) pair used by workouts, or by days of user programs, its own
	 * user exercise named "name (feature)". For example, "Squat" with "wide" becomes "Squat
	 * (wide)", and an empty feature keeps the plain name. The old catalog table is then replaced,
	 * so only these copies remain.
	 */
	private void trans7to8(SQLiteDatabase db) {
        String TABLE_THEX_new = "tmp_th_exercise";
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_THEX_new + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "name VARCHAR, "
                + "isAddedByUser INTEGER DEFAULT 0"
                + ");");

        Cursor c = db.rawQuery("SELECT table1._id, table1.name, table2.feature FROM " +
                "(SELECT DISTINCT th_exercise_id, feature FROM " +
                    "(SELECT DISTINCT th_exercise_id, feature FROM workout UNION " +
                    "SELECT DISTINCT th_exercise_id, feature FROM exercise WHERE day_id IN (SELECT _id FROM day WHERE program_id IN (SELECT _id FROM program WHERE isAddedByUser=1))" +
                    ")" +
                ") as table2 " +
                    "INNER JOIN " +
                    "(SELECT * FROM th_exercise) as table1 " +
                    "ON table2.th_exercise_id = table1._id;", null);

        // New ids start above the current maximum and rise by one per pair, so an assigned id
        // never equals an old id still waiting to be remapped. Otherwise a later UPDATE could move
        // rows that were already moved.
        long newThExId = getFreeIdForUserThEx(db);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            long oldThExId = c.getLong(0);
            String name = c.getString(1);
            String feature = c.getString(2);

            // record in new th_exercise
            ContentValues cv = new ContentValues();
            cv.put("_id", newThExId);
            if(feature.equals("")){
                cv.put("name", name);
            }else {
                cv.put("name", name + " (" + feature + ")");
            }
            cv.put("isAddedByUser", 1);
            db.insert(TABLE_THEX_new, null, cv);

            // update workout
            cv = new ContentValues();
            cv.put("th_exercise_id", newThExId);
            // Matching on feature as well is what splits one old exercise into several new ones.
            db.update("workout", cv, "th_exercise_id=? AND feature=?", new String[]{String.valueOf(oldThExId), feature});

            // update exercise
            cv = new ContentValues();
            cv.put("th_exercise_id", newThExId);
            db.update("exercise", cv, "th_exercise_id=? AND feature=?" +
                            " AND day_id IN (SELECT _id FROM day WHERE program_id IN (SELECT _id FROM program WHERE isAddedByUser=1))",
                    new String[]{String.valueOf(oldThExId), feature});

            // update timer_setting
            db.execSQL("UPDATE timer_setting SET th_exercise_id=" + newThExId + " WHERE th_exercise_id="+ oldThExId +";");

            c.moveToNext();
            newThExId++;
        }
        c.close();

        db.execSQL("DROP TABLE th_exercise;");
        db.execSQL("ALTER TABLE " + TABLE_THEX_new + " RENAME TO th_exercise;");
    }

    /**
     * Variant for versions 1 and 2. It makes one user copy per exercise used anywhere in workout
     * or exercise, without the feature split, and remaps by old id only. Unused catalog rows are
     * not carried over.
     */
    private void trans7to8_v2(SQLiteDatabase db) {
        String TABLE_THEX_new = "tmp_th_exercise";
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_THEX_new + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "name VARCHAR, "
                + "isAddedByUser INTEGER DEFAULT 0"
                + ");");

        // для каждого использованного упражнения создаем пользовательскую копию с новым id
        Cursor c = db.rawQuery("SELECT _id, name FROM th_exercise " +
                "WHERE _id IN " +
                "(SELECT DISTINCT th_exercise_id FROM workout UNION SELECT DISTINCT th_exercise_id FROM exercise);", null);
        // Same id rule as trans7to8: starting above the maximum keeps the sequential remaps from
        // colliding with ids not yet processed.
        long newThExId = getFreeIdForUserThEx(db);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            long oldThExId = c.getLong(0);
            String name = c.getString(1);

            // record in new th_exercise
            ContentValues cv = new ContentValues();
            cv.put("_id", newThExId);
            cv.put("name", name);
            cv.put("isAddedByUser", 1);
            db.insert(TABLE_THEX_new, null, cv);

            // update workout
            db.execSQL("UPDATE workout SET th_exercise_id=" + newThExId + " WHERE th_exercise_id=" + oldThExId + ";");
            // update exercise
            db.execSQL("UPDATE exercise SET th_exercise_id=" + newThExId + " WHERE th_exercise_id=" + oldThExId + ";");
            // update timer_setting
            db.execSQL("UPDATE timer_setting SET th_exercise_id=" + newThExId + " WHERE th_exercise_id="+ oldThExId +";");

            c.moveToNext();
            newThExId++;
        }
        c.close();

        db.execSQL("DROP TABLE th_exercise;");
        db.execSQL("ALTER TABLE " + TABLE_THEX_new + " RENAME TO th_exercise;");
    }

	private void trans8to9(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS equip_cfg ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "th_exercise_id INTEGER, "
                + "description VARCHAR, "
                + "photo BLOB, "
                + "addDateTime INTEGER, "
                + "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE"
                + ");");
        db.execSQL("ALTER TABLE workout ADD COLUMN equip_cfg_id INTEGER;");
	}

	private void trans10to11(SQLiteDatabase db){
		db.execSQL("ALTER TABLE exercise ADD COLUMN th_exercise_id2 INTEGER;");
		db.execSQL("ALTER TABLE workout ADD COLUMN th_exercise_id2 INTEGER;");
		// These are the second-exercise slots on approach. trans41to42 later unpacks such slots
		// into separate child rows.
		db.execSQL("ALTER TABLE approach ADD COLUMN weight2 REAL;");
		db.execSQL("ALTER TABLE approach ADD COLUMN reps2 REAL;");
        db.execSQL("ALTER TABLE approach ADD COLUMN hard_sense INTEGER;");
        db.execSQL("ALTER TABLE approach ADD COLUMN hard_sense2 INTEGER;");
	}

	private void trans11to12(SQLiteDatabase db){
		db.execSQL("ALTER TABLE bphoto ADD COLUMN photoNameOnSD VARCHAR;");
		db.execSQL("ALTER TABLE equip_cfg ADD COLUMN photoNameOnSD VARCHAR;");
	}

    private void trans12to13(SQLiteDatabase db){
        db.execSQL("ALTER TABLE workout ADD COLUMN equip_cfg_id2 INTEGER;");
    }

	private void trans14to15(SQLiteDatabase db){
		db.execSQL("ALTER TABLE exercise ADD COLUMN measure INTEGER;");
		// All existing rows get measure 1. trans32to33 turns these codes into the isMeasure flags.
		db.execSQL("UPDATE exercise SET measure = 1;");
		db.execSQL("ALTER TABLE workout ADD COLUMN measure INTEGER;");
		db.execSQL("UPDATE workout SET measure = 1;");
		db.execSQL("ALTER TABLE approach ADD COLUMN time INTEGER;");
		db.execSQL("ALTER TABLE approach ADD COLUMN distance INTEGER;");
	}

    private void trans15to16(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS shared_prefs ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "name VARCHAR, "
                + "value VARCHAR"
                + ");");
    }

	private void trans17to18(SQLiteDatabase db){
		try {
			// A failure dropping th_mgroup is logged and the step continues.
			db.execSQL("DROP TABLE th_mgroup;");
		} catch (Exception e) {
			Timber.e(e);
		}

		// чтобы скопировать только `_id`, `name`, `isAddedByUser` за 1 запрос
		String TABLE_THEX_tmp = "tmp_th_exercise";
		// th_exercise is rebuilt with the new descriptive columns. Only _id, name and
		// isAddedByUser are carried over, and the rest start null.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_THEX_tmp + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "name VARCHAR, "
				+ "guide VARCHAR, "
				+ "mainMuscleWorked INTEGER, "
				+ "otherMuscles VARCHAR, "
				+ "mechanicsType INTEGER, "
				+ "type INTEGER, " 
				+ "equipment INTEGER, " 
				+ "force INTEGER, " 
				+ "level INTEGER, " 
				+ "alternativeExercises VARCHAR, " 
				+ "isAddedByUser INTEGER DEFAULT 0"
				+ ");");
		db.execSQL("INSERT INTO " + TABLE_THEX_tmp + " (_id, name, isAddedByUser) SELECT _id, name, isAddedByUser FROM th_exercise;");
		db.execSQL("DROP TABLE th_exercise;");
		db.execSQL("ALTER TABLE " + TABLE_THEX_tmp + " RENAME TO th_exercise;");

		// пытаемся сохранить прочтенные факты
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM fact WHERE is_opened IS NOT NULL;", null);
		c.moveToFirst();
		// Only the number of opened facts survives the refill, not which ones were opened.
		int openedFactCount = c.getInt(0);
		c.close();

		db.execSQL("DROP TABLE fact;");
		db.execSQL("CREATE TABLE IF NOT EXISTS fact ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "is_opened INTEGER"
                + ");");

		FactManager.get().fill_fact(); //заполняем таблицу заново

		// The first openedFactCount ids are marked opened. With 5 opened facts, ids 1 to 5 become
		// opened, whatever ids were opened before.
		for (int i=1; i <= openedFactCount; i++){
			db.execSQL("UPDATE fact SET is_opened = 1 WHERE _id="+ i +";");
		}
	}

	private void trans18to19(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS exIndividualSettings ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "th_exercise_id INTEGER, "
                + "measure INTEGER, "
                + "restTime INTEGER, "
				+ "step REAL, "
				+ "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE"
				+ ");");
		// Only restTime moves over; measure and step start null in the new table.
		db.execSQL("INSERT INTO exIndividualSettings (th_exercise_id, restTime) SELECT th_exercise_id, restTime FROM timer_setting;");
		db.execSQL("DROP TABLE timer_setting;");
	}

	private void trans19to20(SQLiteDatabase db){
		db.execSQL("ALTER TABLE workout ADD COLUMN hard_sense INTEGER;");
		db.execSQL("ALTER TABLE training ADD COLUMN hard_sense INTEGER;");
	}

	private void trans20to22(SQLiteDatabase db){// для трисетов
		db.execSQL("ALTER TABLE exercise ADD COLUMN th_exercise_id3 INTEGER;");
		db.execSQL("ALTER TABLE workout ADD COLUMN th_exercise_id3 INTEGER;");
		db.execSQL("ALTER TABLE workout ADD COLUMN equip_cfg_id3 INTEGER;");
		db.execSQL("ALTER TABLE approach ADD COLUMN weight3 REAL;");
		db.execSQL("ALTER TABLE approach ADD COLUMN reps3 REAL;");
		db.execSQL("ALTER TABLE approach ADD COLUMN hard_sense3 INTEGER;");
	}

	private void trans22to23(SQLiteDatabase db){// удаляем бессмысленные тренировки
		// Workouts without an exercise are removed. Their sets stay until trans42to43 deletes sets
		// whose workout is gone.
		db.execSQL("DELETE FROM workout WHERE th_exercise_id IS NULL;");
	}

	private void trans23to24(SQLiteDatabase db){// переименование подходов
		// системная таблица параметров программы
		db.execSQL("CREATE TABLE IF NOT EXISTS sys ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "parName VARCHAR, "
				+ "parValue VARCHAR"
				+ ");");
		// новая таблица с подходами
		db.execSQL("CREATE TABLE IF NOT EXISTS set_ ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "workout_id INTEGER, "
                + "weight REAL, "
                + "reps REAL, "
                + "weight2 REAL, "
                + "reps2 REAL, "
                + "weight3 REAL, "
                + "reps3 REAL, "
				+ "time REAL, "
				+ "distance REAL, "
                + "hard_sense INTEGER, "
                + "hard_sense2 INTEGER, "
                + "hard_sense3 INTEGER, "
                + "finishDateTime INTEGER, "
                + "FOREIGN KEY(workout_id) REFERENCES workout(_id) ON DELETE CASCADE" 
                + ");");
		// _id is copied, so set ids stay the same across the move from approach to set_.
		db.execSQL("INSERT INTO set_ (_id, workout_id, weight, reps, weight2, reps2, weight3, reps3, time, distance, hard_sense, hard_sense2, hard_sense3, finishDateTime)" +
				" SELECT _id, workout_id, weight, reps, weight2, reps2, weight3, reps3, time, distance, hard_sense, hard_sense2, hard_sense3, finishDateTime FROM approach;"
		);
		db.execSQL("DROP TABLE approach;");
	}

	private void trans24to25(SQLiteDatabase db){
		db.execSQL("ALTER TABLE th_exercise ADD COLUMN isFavorite INTEGER;");
	}

	private void trans25to26(SQLiteDatabase db){
		db.execSQL("ALTER TABLE th_exercise ADD COLUMN photo BLOB;");
		db.execSQL("ALTER TABLE th_exercise ADD COLUMN photoNameOnSD VARCHAR;");
	}

	private void trans26to27(SQLiteDatabase db){
		db.execSQL("ALTER TABLE training ADD COLUMN tonnage REAL;");
		db.execSQL("ALTER TABLE training ADD COLUMN hard_sense_auto1 REAL;");
		db.execSQL("ALTER TABLE training ADD COLUMN hard_sense_auto2 REAL;");
		db.execSQL("ALTER TABLE workout ADD COLUMN hard_sense_auto REAL;");
	}

	private void trans27to28(SQLiteDatabase db){
		// комментарий добавляем в подходе
		db.execSQL("ALTER TABLE set_ ADD COLUMN comment VARCHAR;");
		// таблица для хранения общего комментария за месяц
		db.execSQL("CREATE TABLE IF NOT EXISTS trmonth (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"yearmonth VARCHAR, " +
				"comment VARCHAR" +
				");");
	}

	private void trans28to29(SQLiteDatabase db){
		// таблица для хранения поз при фотографии тела
		db.execSQL("CREATE TABLE IF NOT EXISTS th_bpose ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "title VARCHAR, "
				+ "isAddedByUser INTEGER"
				+ ");");
		// заполняем созданную таблицу поз
		ThBPoseManager.INSTANCE.fillThBPose();
		db.execSQL("ALTER TABLE bphoto ADD COLUMN th_bpose_id INTEGER;");
	}

	private void trans29to30(SQLiteDatabase db){
		// таблица для хранения программы
		String TABLE_program_tmp = "tmp_program";
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_program_tmp + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "manual_id INTEGER, "
                + "src_program_manual_id INTEGER, "
				+ "name VARCHAR, "
				+ "comment VARCHAR, "
				+ "info VARCHAR, "
				+ "isAddedByUser INTEGER DEFAULT 0, "
				+ "isPaid INTEGER, "
				+ "place VARCHAR, "
				+ "gender VARCHAR, "
				+ "frequency VARCHAR, "
				+ "level VARCHAR, "
				+ "purpose VARCHAR"
				+ ");");
		// Only user programs are kept, with their _id, so day.program_id keeps pointing at them.
		// The catalog columns start null.
		db.execSQL("INSERT INTO " + TABLE_program_tmp + " (_id, name, comment, isAddedByUser)" +
				" SELECT _id, name, comment, isAddedByUser FROM program WHERE isAddedByUser=1;");
		db.execSQL("DROP TABLE program;");
		db.execSQL("ALTER TABLE " + TABLE_program_tmp + " RENAME TO program;");
	}

	private void trans30to31(SQLiteDatabase db){
		db.execSQL("ALTER TABLE exercise ADD COLUMN restTime INTEGER;");
		db.execSQL("ALTER TABLE workout ADD COLUMN restTime INTEGER;");

		// переносим restTime в последнюю тренировку упражнения; ошибки при этом не прерывают обновление
        try {
			Cursor c = db.rawQuery("SELECT * FROM exIndividualSettings WHERE restTime IS NOT NULL;", null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				long thExerciseId = c.getLong(c.getColumnIndexOrThrow("th_exercise_id"));
				int measure = c.getInt(c.getColumnIndexOrThrow("measure"));
				int restTime = c.getInt(c.getColumnIndexOrThrow("restTime"));
				long lastWorkoutId = 0;
				if (restTime > 0) {
					// "Last" means the highest finishDateTime for the same exercise and measure.
					// When no such workout exists, the value is dropped.
					Cursor c2 = db.rawQuery("SELECT * FROM workout WHERE th_exercise_id = " + thExerciseId + " AND measure = " + measure + " ORDER BY finishDateTime DESC LIMIT 1;", null);
					if (c2.moveToFirst()) {
						lastWorkoutId = c2.getLong(c2.getColumnIndexOrThrow("_id"));
						db.execSQL("UPDATE workout SET restTime=" + restTime + " WHERE _id=" + lastWorkoutId + ";");
					}
					c2.close();
				}
				c.moveToNext();
			}
			c.close();
		}catch (Exception e) {
			Timber.e(e);
		}
	}

	private void trans31to32(SQLiteDatabase db){
		// удаляем программы, не добавленные пользователем
		db.execSQL("PRAGMA foreign_keys=1;");
		// Order matters: programs are deleted first, then days whose program is gone, then
		// exercises whose day is gone. Each delete relies on the previous one.
		db.execSQL("DELETE FROM program WHERE isAddedByUser = 0 OR isAddedByUser IS NULL;");
		db.execSQL("DELETE FROM day WHERE program_id NOT IN (SELECT _id FROM program);");
		db.execSQL("DELETE FROM exercise WHERE day_id NOT IN (SELECT _id FROM day);");
	}

	private void trans32to33(SQLiteDatabase db){
		db.execSQL("ALTER TABLE program ADD COLUMN userComment VARCHAR;");
		db.execSQL("ALTER TABLE day ADD COLUMN userComment VARCHAR;");

		db.execSQL("ALTER TABLE exercise ADD COLUMN isMeasureWeight INTEGER;");
		db.execSQL("ALTER TABLE exercise ADD COLUMN isMeasureDistance INTEGER;");
		db.execSQL("ALTER TABLE exercise ADD COLUMN isMeasureTime INTEGER;");
		db.execSQL("ALTER TABLE exercise ADD COLUMN isMeasureReps INTEGER;");
		// Measure codes map to flags: 1 is weight and reps, 2 is time, 3 is distance, 4 is
		// distance and time, 5 is weight and time. Any other code sets no flag. Flags are either 1
		// or left null.
		db.execSQL("UPDATE exercise SET isMeasureWeight=1, isMeasureReps=1 WHERE measure=1;");
		db.execSQL("UPDATE exercise SET isMeasureTime=1 WHERE measure=2;");
		db.execSQL("UPDATE exercise SET isMeasureDistance=1 WHERE measure=3;");
		db.execSQL("UPDATE exercise SET isMeasureDistance=1, isMeasureTime=1 WHERE measure=4;");
		db.execSQL("UPDATE exercise SET isMeasureWeight=1, isMeasureTime=1 WHERE measure=5;");

		db.execSQL("ALTER TABLE workout ADD COLUMN isMeasureWeight INTEGER;");
		db.execSQL("ALTER TABLE workout ADD COLUMN isMeasureDistance INTEGER;");
		db.execSQL("ALTER TABLE workout ADD COLUMN isMeasureTime INTEGER;");
		db.execSQL("ALTER TABLE workout ADD COLUMN isMeasureReps INTEGER;");
		db.execSQL("UPDATE workout SET isMeasureWeight=1, isMeasureReps=1 WHERE measure=1;");
		db.execSQL("UPDATE workout SET isMeasureTime=1 WHERE measure=2;");
		db.execSQL("UPDATE workout SET isMeasureDistance=1 WHERE measure=3;");
		db.execSQL("UPDATE workout SET isMeasureDistance=1, isMeasureTime=1 WHERE measure=4;");
		db.execSQL("UPDATE workout SET isMeasureWeight=1, isMeasureTime=1 WHERE measure=5;");

		db.execSQL("ALTER TABLE training ADD COLUMN exercisesAmount INTEGER;");
		db.execSQL("ALTER TABLE training ADD COLUMN setsAmount INTEGER;");
		db.execSQL("ALTER TABLE training ADD COLUMN repsAmount REAL;");
		db.execSQL("ALTER TABLE training ADD COLUMN distance REAL;");
		db.execSQL("ALTER TABLE training ADD COLUMN time REAL;");

		db.execSQL("ALTER TABLE workout ADD COLUMN setsAmount INTEGER;");
		db.execSQL("ALTER TABLE workout ADD COLUMN repsAmount REAL;");
		db.execSQL("ALTER TABLE workout ADD COLUMN tonnage REAL;");
		db.execSQL("ALTER TABLE workout ADD COLUMN distance REAL;");
		db.execSQL("ALTER TABLE workout ADD COLUMN time REAL;");
		db.execSQL("ALTER TABLE workout ADD COLUMN avgRestTime INTEGER;");
	}

	private void trans34to35(SQLiteDatabase db){
	    db.execSQL("ALTER TABLE bphoto ADD COLUMN comment VARCHAR;");
    }

    private void trans35to36(SQLiteDatabase db){
		db.execSQL("ALTER TABLE training ADD COLUMN plannedFrom INTEGER;"); // время начала планировки
		db.execSQL("ALTER TABLE training ADD COLUMN plannedTo INTEGER;"); // время окончания планировки
    }

    private void trans36to37(SQLiteDatabase db){
	    db.execSQL("ALTER TABLE th_exercise ADD COLUMN userComment VARCHAR;");
    }

    private void trans37to38(SQLiteDatabase db){
        db.execSQL("ALTER TABLE exercise ADD COLUMN restTimeAfterWarming INTEGER;");
        db.execSQL("ALTER TABLE exercise ADD COLUMN restTimeAfterExercise INTEGER;");
        db.execSQL("ALTER TABLE workout ADD COLUMN restTimeAfterWarming INTEGER;");
        db.execSQL("ALTER TABLE workout ADD COLUMN restTimeAfterExercise INTEGER;");
    }

    private void trans38to39(SQLiteDatabase db){
        // сбрасываем сохраненное время в null
        db.execSQL("UPDATE training SET time = NULL WHERE time > 0;");
        db.execSQL("UPDATE workout SET time = NULL WHERE time > 0;");
    }

	private void trans39to40(SQLiteDatabase db){
		// таблица для хранения заметок
		db.execSQL("CREATE TABLE IF NOT EXISTS note ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "title VARCHAR, "
				+ "text VARCHAR, "
				+ "addingTime INTEGER, "
				+ "orderNum INTEGER DEFAULT 0"
				+ ");");
	}

    private void trans40to41(SQLiteDatabase db){
		db.execSQL("ALTER TABLE program ADD COLUMN color INTEGER;");
		db.execSQL("ALTER TABLE day ADD COLUMN color INTEGER;");
		db.execSQL("ALTER TABLE training ADD COLUMN color INTEGER;");
		db.execSQL("ALTER TABLE workout ADD COLUMN color INTEGER;");
    }

	private void trans41to42(SQLiteDatabase db) {
		// добавляет структуру суперсетов и трисетов
		db.execSQL("DELETE FROM exercise WHERE day_id IS NULL OR day_id = -1;");
		db.execSQL("DELETE FROM day WHERE program_id IS NULL OR program_id = -1;");

		db.execSQL("ALTER TABLE workout ADD COLUMN exercisesAmount INTEGER;");

		db.execSQL("ALTER TABLE exercise ADD COLUMN hasChild INTEGER;");// 0 or null - false, 1 - true
		db.execSQL("ALTER TABLE exercise ADD COLUMN parent_id INTEGER;");

		db.execSQL("ALTER TABLE workout ADD COLUMN hasChild INTEGER;");// 0 or null - false, 1 - true
		db.execSQL("ALTER TABLE workout ADD COLUMN parent_id INTEGER;");

		// Days go first, then workouts; the workout pass also rewrites the sets.
		updateSupersetsInDays(db);
		updateSupersetsInWorkouts(db);
	}

	/**
	 * Each exercise with a second slot becomes a parent (hasChild = 1, own exercise fields
	 * cleared, _id, day_id and order_num kept). It also gets one child per filled slot, with
	 * parent_id pointing at it and order_num 1, 2 or 3. The children copy rule, measure flags and
	 * rest times from the parent's old values.
	 */
	private void updateSupersetsInDays(SQLiteDatabase db){
		Cursor c = db.rawQuery("SELECT * FROM exercise WHERE th_exercise_id2 IS NOT NULL;", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ContentValues cv;
			long oldEx_id = c.getLong(c.getColumnIndexOrThrow("_id"));
			long day_id = c.getLong(c.getColumnIndexOrThrow("day_id"));
			long th_exercise_id = MyLib.getLongSafe(c, "th_exercise_id");
			long th_exercise_id2 = MyLib.getLongSafe(c, "th_exercise_id2");
			long th_exercise_id3 = MyLib.getLongSafe(c, "th_exercise_id3");
			String rule = MyLib.getStringSafe(c, "rule");
			// A flag counts as set whenever it is non-null, which matches trans32to33 writing only
			// 1 or leaving it null.
			boolean isMeasureWeight = !c.isNull(c.getColumnIndexOrThrow("isMeasureWeight"));
			boolean isMeasureDistance = !c.isNull(c.getColumnIndexOrThrow("isMeasureDistance"));
			boolean isMeasureTime = !c.isNull(c.getColumnIndexOrThrow("isMeasureTime"));
			boolean isMeasureReps = !c.isNull(c.getColumnIndexOrThrow("isMeasureReps"));

			long restTimeAfterWarming = MyLib.getIntSafe(c, "restTimeAfterWarming");
			long restTime = MyLib.getIntSafe(c, "restTime");
			long restTimeAfterExercise = MyLib.getIntSafe(c, "restTimeAfterExercise");

			cv = new ContentValues();
			cv.put("hasChild", 1); // теперь это "родитель"
			cv.putNull("parent_id");
			cv.putNull("th_exercise_id");
			cv.putNull("isMeasureWeight");
			cv.putNull("isMeasureDistance");
			cv.putNull("isMeasureTime");
			cv.putNull("isMeasureReps");
			cv.putNull("rule");
			cv.putNull("restTime");
			cv.putNull("restTimeAfterWarming");
			cv.putNull("restTimeAfterExercise");
			// Uses DbManager.getDb(), the same handle onUpgrade registered, so these writes fall
			// inside the upgrade transaction.
			DbManager.getDb().update("exercise", cv, "_id=" + oldEx_id, null);

			cv = new ContentValues();
			MyLib.putValueOrNull(cv, "day_id", day_id);
			MyLib.putValueOrNull(cv, "parent_id", oldEx_id);
			MyLib.putValueOrNull(cv, "th_exercise_id", th_exercise_id);
			MyLib.putValueOrNull(cv, "isMeasureWeight", isMeasureWeight);
			MyLib.putValueOrNull(cv, "isMeasureDistance", isMeasureDistance);
			MyLib.putValueOrNull(cv, "isMeasureTime", isMeasureTime);
			MyLib.putValueOrNull(cv, "isMeasureReps", isMeasureReps);
			MyLib.putValueOrNull(cv, "restTime", restTime);
			MyLib.putValueOrNull(cv, "restTimeAfterWarming", restTimeAfterWarming);
			MyLib.putValueOrNull(cv, "restTimeAfterExercise", restTimeAfterExercise);
			MyLib.putValueOrNull(cv, "rule", rule);
			MyLib.putValueOrNull(cv, "order_num", 1L);
			DbManager.getDb().insert("exercise", null, cv);

			// -1 marks an empty slot, so only filled slots get a child row.
			if (th_exercise_id2 != -1) {
				cv = new ContentValues();
				MyLib.putValueOrNull(cv, "day_id", day_id);
				MyLib.putValueOrNull(cv, "parent_id", oldEx_id);
				MyLib.putValueOrNull(cv, "th_exercise_id", th_exercise_id2);
				MyLib.putValueOrNull(cv, "isMeasureWeight", isMeasureWeight);
				MyLib.putValueOrNull(cv, "isMeasureDistance", isMeasureDistance);
				MyLib.putValueOrNull(cv, "isMeasureTime", isMeasureTime);
				MyLib.putValueOrNull(cv, "isMeasureReps", isMeasureReps);
				MyLib.putValueOrNull(cv, "restTime", restTime);
				MyLib.putValueOrNull(cv, "restTimeAfterWarming", restTimeAfterWarming);
				MyLib.putValueOrNull(cv, "restTimeAfterExercise", restTimeAfterExercise);
				MyLib.putValueOrNull(cv, "rule", rule);
				MyLib.putValueOrNull(cv, "order_num", 2L);
				DbManager.getDb().insert("exercise", null, cv);
			}

			if (th_exercise_id3 != -1) { // здесь -1 if её нет
				cv = new ContentValues();
				MyLib.putValueOrNull(cv, "day_id", day_id);
				MyLib.putValueOrNull(cv, "parent_id", oldEx_id);
				MyLib.putValueOrNull(cv, "th_exercise_id", th_exercise_id3);
				MyLib.putValueOrNull(cv, "isMeasureWeight", isMeasureWeight);
				MyLib.putValueOrNull(cv, "isMeasureDistance", isMeasureDistance);
				MyLib.putValueOrNull(cv, "isMeasureTime", isMeasureTime);
				MyLib.putValueOrNull(cv, "isMeasureReps", isMeasureReps);
				MyLib.putValueOrNull(cv, "restTime", restTime);
				MyLib.putValueOrNull(cv, "restTimeAfterWarming", restTimeAfterWarming);
				MyLib.putValueOrNull(cv, "restTimeAfterExercise", restTimeAfterExercise);
				MyLib.putValueOrNull(cv, "rule", rule);
				MyLib.putValueOrNull(cv, "order_num", 3L);
				DbManager.getDb().insert("exercise", null, cv);
			}

			c.moveToNext();
		}
		c.close();
	}

	/**
	 * Same unpacking for workouts, plus equipment and comments. Each child gets its own slot's
	 * equip_cfg id, while rule, flags, rest times, finishDateTime and comment are copied to every
	 * child. The comment is cleared on the parent.
	 */
	private void updateSupersetsInWorkouts(SQLiteDatabase db){
		Cursor c = db.rawQuery("SELECT * FROM workout WHERE th_exercise_id2 IS NOT NULL;", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ContentValues cv;
			long oldWo_id = c.getLong(c.getColumnIndexOrThrow("_id"));
			long training_id = c.getLong(c.getColumnIndexOrThrow("training_id"));
			long th_exercise_id = MyLib.getLongSafe(c, "th_exercise_id");
			long th_exercise_id2 = MyLib.getLongSafe(c, "th_exercise_id2");
			long th_exercise_id3 = MyLib.getLongSafe(c, "th_exercise_id3");
			String rule = MyLib.getStringSafe(c, "rule");
			boolean isMeasureWeight = !c.isNull(c.getColumnIndexOrThrow("isMeasureWeight"));
			boolean isMeasureDistance = !c.isNull(c.getColumnIndexOrThrow("isMeasureDistance"));
			boolean isMeasureTime = !c.isNull(c.getColumnIndexOrThrow("isMeasureTime"));
			boolean isMeasureReps = !c.isNull(c.getColumnIndexOrThrow("isMeasureReps"));

			long restTimeAfterWarming = MyLib.getIntSafe(c, "restTimeAfterWarming");
			long restTime = MyLib.getIntSafe(c, "restTime");
			long restTimeAfterExercise = MyLib.getIntSafe(c, "restTimeAfterExercise");
			long finishDateTime = MyLib.getLongSafe(c,"finishDateTime");
			// An unfinished workout (0) is turned into -1, the marker the other values here use
			// for missing.
			if(finishDateTime==0) finishDateTime = -1;
			int equip_cfg_id_int = MyLib.getIntSafe(c,"equip_cfg_id");
			int equip_cfg_id2_int = MyLib.getIntSafe(c,"equip_cfg_id2");
			long equip_cfg_id = equip_cfg_id_int;
			int equip_cfg_id3_int = MyLib.getIntSafe(c,"equip_cfg_id3");
			long equip_cfg_id2 = equip_cfg_id2_int;
			long equip_cfg_id3 = equip_cfg_id3_int;
			String comment = MyLib.getStringSafe(c,"comment");

			cv = new ContentValues();
			cv.put("hasChild", 1); // теперь это "родитель"
			cv.putNull("parent_id");
			cv.putNull("th_exercise_id");
			cv.putNull("isMeasureWeight");
			cv.putNull("isMeasureDistance");
			cv.putNull("isMeasureTime");
			cv.putNull("isMeasureReps");
			cv.putNull("rule");
			cv.putNull("restTime");
			cv.putNull("restTimeAfterWarming");
			cv.putNull("restTimeAfterExercise");
			cv.putNull("comment");
			DbManager.getDb().update("workout", cv, "_id=" + oldWo_id, null);

            // добавляем вместо одного упражнения - два или три (зависит от th_exercise_id2 или th_exercise_id3)
			cv = new ContentValues();
			MyLib.putValueOrNull(cv, "training_id", training_id);
			MyLib.putValueOrNull(cv, "parent_id", oldWo_id);
			MyLib.putValueOrNull(cv, "th_exercise_id", th_exercise_id);
			MyLib.putValueOrNull(cv, "isMeasureWeight", isMeasureWeight);
			MyLib.putValueOrNull(cv, "isMeasureDistance", isMeasureDistance);
			MyLib.putValueOrNull(cv, "isMeasureTime", isMeasureTime);
			MyLib.putValueOrNull(cv, "isMeasureReps", isMeasureReps);
			MyLib.putValueOrNull(cv, "restTimeAfterWarming", restTimeAfterWarming);
			MyLib.putValueOrNull(cv, "restTime", restTime);
			MyLib.putValueOrNull(cv, "restTimeAfterExercise", restTimeAfterExercise);
			MyLib.putValueOrNull(cv, "rule", rule);
			MyLib.putValueOrNull(cv, "order_num", 1L);
			MyLib.putValueOrNull(cv, "equip_cfg_id", equip_cfg_id);
			MyLib.putValueOrNull(cv, "finishDateTime", finishDateTime);
			MyLib.putValueOrNull(cv, "comment", comment);
			long workout_id_id_new = DbManager.getDb().insert("workout", null, cv);

			// Stays -1 when there is no second slot, which tells updateSets not to create sets for
			// it.
			long workout_id_id2_new = -1;
			if (th_exercise_id2 != -1) {
				cv = new ContentValues();
				MyLib.putValueOrNull(cv, "training_id", training_id);
				MyLib.putValueOrNull(cv, "parent_id", oldWo_id);
				MyLib.putValueOrNull(cv, "th_exercise_id", th_exercise_id2);
				MyLib.putValueOrNull(cv, "isMeasureWeight", isMeasureWeight);
				MyLib.putValueOrNull(cv, "isMeasureDistance", isMeasureDistance);
				MyLib.putValueOrNull(cv, "isMeasureTime", isMeasureTime);
				MyLib.putValueOrNull(cv, "isMeasureReps", isMeasureReps);
				MyLib.putValueOrNull(cv, "restTimeAfterWarming", restTimeAfterWarming);
				MyLib.putValueOrNull(cv, "restTime", restTime);
				MyLib.putValueOrNull(cv, "restTimeAfterExercise", restTimeAfterExercise);
				MyLib.putValueOrNull(cv, "rule", rule);
				MyLib.putValueOrNull(cv, "order_num", 2L);
				MyLib.putValueOrNull(cv, "equip_cfg_id", equip_cfg_id2);
				MyLib.putValueOrNull(cv, "finishDateTime", finishDateTime);
				MyLib.putValueOrNull(cv, "comment", comment);
				workout_id_id2_new = DbManager.getDb().insert("workout", null, cv);
			}

			long workout_id_id3_new = -1; // здесь -1 if её нет
			if (th_exercise_id3 != -1) {
				cv = new ContentValues();
				MyLib.putValueOrNull(cv, "training_id", training_id);
				MyLib.putValueOrNull(cv, "parent_id", oldWo_id);
				MyLib.putValueOrNull(cv, "th_exercise_id", th_exercise_id3);
				MyLib.putValueOrNull(cv, "isMeasureWeight", isMeasureWeight);
				MyLib.putValueOrNull(cv, "isMeasureDistance", isMeasureDistance);
				MyLib.putValueOrNull(cv, "isMeasureTime", isMeasureTime);
				MyLib.putValueOrNull(cv, "isMeasureReps", isMeasureReps);
				MyLib.putValueOrNull(cv, "restTimeAfterWarming", restTimeAfterWarming);
				MyLib.putValueOrNull(cv, "restTime", restTime);
				MyLib.putValueOrNull(cv, "restTimeAfterExercise", restTimeAfterExercise);
				MyLib.putValueOrNull(cv, "rule", rule);
				MyLib.putValueOrNull(cv, "order_num", 3L);
				MyLib.putValueOrNull(cv, "equip_cfg_id", equip_cfg_id3);
				MyLib.putValueOrNull(cv, "finishDateTime", finishDateTime);
				MyLib.putValueOrNull(cv, "comment", comment);
				workout_id_id3_new = DbManager.getDb().insert("workout", null, cv);
			}

			updateSets(db, oldWo_id, workout_id_id_new, workout_id_id2_new, workout_id_id3_new);
			c.moveToNext();
		}
		c.close();
	}

	/**
	 * The original set row moves to the first child, keeping its _id, and its slot 2 and 3 columns
	 * are cleared. Slots 2 and 3 become new set rows under the second and third child, only when
	 * those children exist. Comment and finishDateTime go to every copy.
	 */
	private void updateSets(SQLiteDatabase db, long oldWo_id, long workout_id_id_new, long workout_id_id2_new, long workout_id_id3_new){
		Cursor c = db.rawQuery("SELECT * FROM set_ WHERE workout_id=" + oldWo_id + ";", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			long set_id = MyLib.getLongSafe(c, "_id");
			Float weight = MyLib.getFloat2Safe(c, "weight");
			float reps = MyLib.getFloatSafe(c, "reps");
			int hard_sense = MyLib.getIntSafe(c, "hard_sense");
			Float weight2 = MyLib.getFloat2Safe(c, "weight2");
			float reps2 = MyLib.getFloatSafe(c, "reps2");
			int hard_sense2 = MyLib.getIntSafe(c, "hard_sense2");
			Float weight3 = MyLib.getFloat2Safe(c, "weight3");
			float reps3 = MyLib.getFloatSafe(c, "reps3");
			int hard_sense3 = MyLib.getIntSafe(c, "hard_sense3");
			String comment = MyLib.getStringSafe(c, "comment");
			long finishDateTime = MyLib.getLongSafe(c, "finishDateTime");

			ContentValues cv = new ContentValues();
			MyLib.putValueOrNull(cv, "workout_id", workout_id_id_new);
			if(weight!=null){//сохраняем непустые подходы (по весу)
				cv.put("weight", weight);
			}else{
				cv.putNull("weight");
			}
			// -1 stands for no reps and is stored as null.
			if(reps!=-1){//сохраняем непустые подходы (по повторениям)
				cv.put("reps", reps);
			}else{
				cv.putNull("reps");
			}
			MyLib.putValueOrNull(cv, "hard_sense", hard_sense);
			cv.putNull("weight2");
			cv.putNull("reps2");
			cv.putNull("hard_sense2");
			cv.putNull("weight3");
			cv.putNull("reps3");
			cv.putNull("hard_sense3");
			MyLib.putValueOrNull(cv, "comment", comment);
			MyLib.putValueOrNull(cv, "finishDateTime", finishDateTime);
			DbManager.getDb().update("set_", cv, "_id=" + set_id, null);

			if (workout_id_id2_new != -1) {
				cv = new ContentValues();
				MyLib.putValueOrNull(cv, "workout_id", workout_id_id2_new);
				if(weight2!=null){//сохраняем непустые подходы (по весу)
					cv.put("weight", weight2);
				}else{
					cv.putNull("weight");
				}
				if(reps2!=-1){//сохраняем непустые подходы (по повторениям)
					cv.put("reps", reps2);
				}else{
					cv.putNull("reps");
				}
				MyLib.putValueOrNull(cv, "hard_sense", hard_sense2);
				MyLib.putValueOrNull(cv, "comment", comment);
				MyLib.putValueOrNull(cv, "finishDateTime", finishDateTime);
				DbManager.getDb().insert("set_", null, cv);
			}

			if (workout_id_id3_new != -1) {
				cv = new ContentValues();
				MyLib.putValueOrNull(cv, "workout_id", workout_id_id3_new);
				if(weight3!=null){//сохраняем непустые подходы (по весу)
					cv.put("weight", weight3);
				}else{
					cv.putNull("weight");
				}
				if(reps3!=-1){//сохраняем непустые подходы (по повторениям)
					cv.put("reps", reps3);
				}else{
					cv.putNull("reps");
				}
				MyLib.putValueOrNull(cv, "hard_sense", hard_sense3);
				MyLib.putValueOrNull(cv, "comment", comment);
				MyLib.putValueOrNull(cv, "finishDateTime", finishDateTime);
				DbManager.getDb().insert("set_", null, cv);
			}

			c.moveToNext();
		}
	}

	private void trans42to43(SQLiteDatabase db) { // заполняем finishDateTime у дочерних упражнений в суперсетах
		// Only finished parents (finishDateTime > 0) pass their time down to their children.
		Cursor c = db.rawQuery("SELECT _id, finishDateTime FROM workout WHERE hasChild = 1 AND finishDateTime > 0;", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			long id = c.getLong(c.getColumnIndexOrThrow("_id"));
			db.execSQL("UPDATE workout SET finishDateTime=" + c.getLong(c.getColumnIndexOrThrow("finishDateTime")) + " WHERE parent_id=" + id);
			c.moveToNext();
		}
		c.close();

		// Removes sets left without a workout, including those of workouts deleted in trans22to23.
		db.execSQL("DELETE FROM set_ WHERE workout_id NOT IN (SELECT _id FROM workout)");
	}

	private void trans43to44(SQLiteDatabase db) { // новые поля для статистик и корректировка родительского упр-я в суперсетах
		db.execSQL("ALTER TABLE th_exercise ADD COLUMN lastUsageTime INTEGER;");
		db.execSQL("ALTER TABLE exercise ADD COLUMN color INTEGER;");
		db.execSQL("ALTER TABLE set_ ADD COLUMN koef1 REAL;");
		db.execSQL("ALTER TABLE set_ ADD COLUMN koef2 REAL;");

		// Parents stop carrying an exercise id, so only children reference th_exercise.
		db.execSQL("UPDATE exercise SET th_exercise_id=null WHERE hasChild = 1;");
		db.execSQL("UPDATE workout SET th_exercise_id=null WHERE hasChild = 1;");
	}

    private void trans45to46(SQLiteDatabase db) { //переходим на хранение точной даты измерения
		db.execSQL("ALTER TABLE bparam ADD COLUMN fixDateTime INTEGER;");
		db.execSQL("ALTER TABLE bphoto ADD COLUMN fixDateTime INTEGER;");

		// переносим дату измерения из таблицы fixday в таблицы фото и размеров
		Cursor c = db.rawQuery("SELECT * FROM fixday;", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			long fixday_id = c.getLong(c.getColumnIndexOrThrow("_id"));
			long fixDateTime = c.getLong(c.getColumnIndexOrThrow("fixDateTime"));
			// Dates are copied before fixday_id is cleared below; reversing the order would lose
			// the link.
			db.execSQL("UPDATE bparam SET fixDateTime=" + fixDateTime + " WHERE fixday_id=" + fixday_id);
			db.execSQL("UPDATE bphoto SET fixDateTime=" + fixDateTime + " WHERE fixday_id=" + fixday_id);
			c.moveToNext();
		}
		c.close();
		// The fixday rows themselves remain, but bparam and bphoto no longer reference them.
		db.execSQL("UPDATE bparam SET fixday_id = NULL");
		db.execSQL("UPDATE bphoto SET fixday_id = NULL");

        db.execSQL("ALTER TABLE th_bparam ADD COLUMN lastUsageTime INTEGER;");
		db.execSQL("ALTER TABLE th_bpose ADD COLUMN lastUsageTime INTEGER;");
    }

	/**
	 * Kept as an empty step so the chain has an entry for this version.
	 */
	private void trans44to45() {
		// изменений в базе нет
	}

	private void trans46to47(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE program ADD COLUMN addingTime INTEGER;");
	}

	private void trans47to48(SQLiteDatabase db) { // заполняем пустые order_num у дней
		// Only null order_num values are filled, so rows that already have a value keep their
		// order.
		db.execSQL("UPDATE day SET order_num = _id WHERE order_num IS NULL;");
	}

    private void trans48to49(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE th_exercise ADD COLUMN videoUrl VARCHAR;");
		// перезаполняем справочник упражнений
		try {
			// A failed refill is logged, and the upgrade continues with the catalog as it was.
			ThExerciseManager.INSTANCE.refillThExerciseTable(true);
		} catch (Exception e) {
			Timber.e(e);
		}

    }

    private void trans49to50(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE note ADD COLUMN color INTEGER;");
    }

    private void trans50to51(SQLiteDatabase db) { // добавлена таблица избранных комментариев
		db.execSQL("CREATE TABLE IF NOT EXISTS favoriteComment (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"comment VARCHAR, " +
				"type INTEGER" +
				");");
    }

    private void trans51to52(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE workout ADD COLUMN oneRepMax REAL;");
	}

    private void trans52to53(SQLiteDatabase db) {
		// A failing ALTER, for example when the column already exists, is logged and does not
		// abort the upgrade.
		try {
			db.execSQL("ALTER TABLE exercise ADD COLUMN oneRepMax REAL;");
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	private void trans53to54(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE th_exercise ADD COLUMN photos VARCHAR;");
	}

	private void trans54to55() {
		// Refill errors are printed and the upgrade continues.
		try {
			GymupApp.get().getProgramRepo().refillThProgramTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void trans55to56(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE training ADD COLUMN avgPulse REAL;");
		db.execSQL("ALTER TABLE training ADD COLUMN calories REAL;");
	}

	private void trans56to57(SQLiteDatabase db) {
		db.execSQL("UPDATE th_exercise SET mainMuscleWorked=13 WHERE _id=3;");
	}

	private void trans57to58(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE training ADD COLUMN name VARCHAR;");
	}
}
