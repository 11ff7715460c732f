/*
 * Creates and upgrades the app's SQLite database through Android's SQLiteOpenHelper callbacks, and
 * keeps the DbManager's shared db handle pointed at the connection being built. On first creation
 * it issues CREATE TABLE IF NOT EXISTS statements for programs, days, exercises, trainings,
 * workouts, sets, body measurements, notes, users and lookup tables. It then seeds the lookup
 * tables through refill helpers. When the version goes up, it first tries to copy the database
 * file into the storage manager's backups directory. It then runs startUpgrading inside an
 * explicit transaction, so the migration steps commit or roll back together. The version constant
 * in the companion object decides whether an existing file goes through onUpgrade.
 */
package com.torlaria.gymup.core.database.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.core.database.DbManager
import com.torlaria.gymup.core.storage.StorageManager
import com.torlaria.gymup.core.utils.copyTo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Subclasses SQLiteOpenHelper with a fixed file name and version, so the framework picks onCreate
 * or onUpgrade by comparing the version stored in the file with DATABASE_VERSION; the DbManager
 * passed in receives the connection handed to each of those callbacks.
 */
class DbHelper(
    private val context: Context,
    private val dbManager: DbManager,
    private val storageManager: StorageManager
) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs only when the database has no schema yet; every statement uses IF NOT EXISTS, so a
     * table that already exists is skipped instead of making the statement fail.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Publishes the connection through DbManager before any table exists, so code that reads
        // dbManager.db during the seeding calls below sees this same handle.
        dbManager.db = db
        // The concatenation "DEFAULT " + 0 + ", " yields "DEFAULT 0, ", so isAddedByUser becomes 0
        // when an insert omits it; program declares no foreign keys and is the root of the
        // program, day, exercise chain.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS program ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "manual_id INTEGER, "
                    + "src_program_manual_id INTEGER, "
                    + "name VARCHAR, "
                    + "comment VARCHAR, "
                    + "userComment VARCHAR, "
                    + "info VARCHAR, "
                    + "isAddedByUser INTEGER DEFAULT " + 0 + ", "
                    + "isPaid INTEGER, "
                    + "place VARCHAR, "
                    + "gender VARCHAR, "
                    + "frequency VARCHAR, "
                    + "level VARCHAR, "
                    + "purpose VARCHAR, "
                    + "color INTEGER, "
                    + "addingTime INTEGER, "
                    + "user_id INTEGER"
                    + ");"
        )
        // Each day belongs to a program through program_id; when foreign key enforcement is on for
        // the connection, deleting a program deletes its days, and that delete cascades again into
        // exercise.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS day ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "program_id INTEGER, "
                    + "name VARCHAR, "
                    + "comment VARCHAR, "
                    + "userComment VARCHAR, "
                    + "order_num INTEGER DEFAULT " + 0 + ", "
                    + "color INTEGER, "
                    + "FOREIGN KEY(program_id) REFERENCES program(_id) ON DELETE CASCADE"
                    + ");"
        )
        // The th_exercise table is created only after this statement; SQLite accepts the forward
        // reference because it does not check the parent table at CREATE time. Both foreign keys
        // cascade, while parent_id carries no constraint, so nesting through it is not cascaded.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS exercise ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "day_id INTEGER, "
                    + "hasChild INTEGER, "
                    + "parent_id INTEGER, "
                    + "th_exercise_id INTEGER, "
                    + "rule VARCHAR, "
                    + "order_num INTEGER DEFAULT " + 0 + ", "
                    + "restTime INTEGER, "
                    + "restTimeAfterWarming INTEGER, "
                    + "restTimeAfterExercise INTEGER, "
                    + "isMeasureWeight INTEGER, "
                    + "isMeasureDistance INTEGER, "
                    + "isMeasureTime INTEGER, "
                    + "isMeasureReps INTEGER, "
                    + "color INTEGER, "
                    + "oneRepMax REAL, "
                    + "FOREIGN KEY(day_id) REFERENCES day(_id) ON DELETE CASCADE, "
                    + "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE"
                    + ");"
        )
        // This is the exercise dictionary that exercise, workout, exIndividualSettings and
        // equip_cfg point to; it has no foreign keys of its own and is filled by the seeding call
        // after all tables exist.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS th_exercise ("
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
                    + "videoUrl VARCHAR, "
                    + "isAddedByUser INTEGER DEFAULT 0, "
                    + "isFavorite INTEGER, "
                    + "userComment VARCHAR, "
                    + "lastUsageTime INTEGER, "
                    + "photo BLOB, "
                    + "photoNameOnSD VARCHAR, "
                    + "photos VARCHAR, "
                    + "archTime INTEGER, "
                    + "guid VARCHAR, "
                    + "color INTEGER"
                    + ");"
        )
        // day_id links a training to a day without a constraint, so deleting a day leaves its
        // trainings with a dangling day_id; finishDateTime defaults to 0 when an insert does not
        // supply it.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS training ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "startDateTime INTEGER, "
                    + "name VARCHAR, "
                    + "comment VARCHAR, "
                    + "landmark VARCHAR, "
                    + "day_id INTEGER, "
                    + "finishDateTime INTEGER DEFAULT " + 0 + ", "
                    + "hard_sense INTEGER, "
                    + "hard_sense_auto1 REAL, "
                    + "hard_sense_auto2 REAL, "
                    + "exercisesAmount INTEGER, "
                    + "setsAmount INTEGER, "
                    + "repsAmount REAL, "
                    + "tonnage REAL, "
                    + "distance REAL, "
                    + "time REAL, "
                    + "avgPulse REAL, "
                    + "calories REAL, "
                    + "plannedFrom INTEGER, "
                    + "plannedTo INTEGER, "
                    + "color INTEGER, "
                    + "user_id INTEGER"
                    + ");"
        )
        // Unlike in exercise, the th_exercise reference here has no ON DELETE action, so with
        // enforcement on, a dictionary exercise still used by a workout cannot be deleted.
        // Deleting a training cascades into its workouts and from there into set_; equip_cfg_id is
        // not constrained.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS workout ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "training_id INTEGER, "
                    + "hasChild INTEGER, "
                    + "parent_id INTEGER, " // to which workout it is attached
                    + "th_exercise_id INTEGER, "
                    + "equip_cfg_id INTEGER, "
                    + "rule VARCHAR, "
                    + "comment VARCHAR, "
                    + "order_num INTEGER DEFAULT " + 0 + ", "
                    + "finishDateTime INTEGER DEFAULT " + 0 + ", "
                    + "restTime INTEGER, "
                    + "restTimeAfterWarming INTEGER, "
                    + "restTimeAfterExercise INTEGER, "
                    + "hard_sense INTEGER, "
                    + "isMeasureWeight INTEGER, "
                    + "isMeasureDistance INTEGER, "
                    + "isMeasureTime INTEGER, "
                    + "isMeasureReps INTEGER, "
                    + "color INTEGER, "
                    + "oneRepMax REAL, "
                    + "hard_sense_auto REAL, "
                    + "avgRestTime INTEGER, "
                    + "exercisesAmount INTEGER, "
                    + "setsAmount INTEGER, "
                    + "repsAmount REAL, "
                    + "tonnage REAL, "
                    + "distance REAL, "
                    + "time REAL, "
                    + "FOREIGN KEY(training_id) REFERENCES training(_id) ON DELETE CASCADE, "
                    + "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id)"
                    + ");"
        )
        // Sets hang off workout only, so the delete chain runs training, then workout, then set_
        // and removes every set recorded in that training.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS set_ ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "workout_id INTEGER, "
                    + "weight REAL, "
                    + "reps REAL, "
                    + "time REAL, "
                    + "distance REAL, "
                    + "hard_sense INTEGER, "
                    + "finishDateTime INTEGER, "
                    + "comment VARCHAR, "
                    + "koef1 REAL, "
                    + "koef2 REAL, "
                    + "bindTime INTEGER, "
                    + "FOREIGN KEY(workout_id) REFERENCES workout(_id) ON DELETE CASCADE"
                    + ");"
        )
        // Holds only an id and an is_opened flag; its rows come from refillFactTable at the end of
        // onCreate.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS fact ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "is_opened INTEGER"
                    + ");"
        )

        // The fixday_id columns in bparam and bphoto refer to these rows by convention only,
        // because neither declares a foreign key to fixday.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS fixday ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "fixDateTime INTEGER, "
                    + "comment VARCHAR, "
                    + "user_id INTEGER"
                    + ");"
        )
        // The th_bparam reference has no delete action, so with enforcement on, a parameter still
        // used by a measurement cannot be removed from the dictionary.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS bparam ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "fixDateTime INTEGER, "
                    + "th_bparam_id INTEGER, "
                    + "size REAL, "
                    + "comment VARCHAR, "
                    + "fixday_id INTEGER, "
                    + "user_id INTEGER, "
                    + "FOREIGN KEY(th_bparam_id) REFERENCES th_bparam(_id)"
                    + ");"
        )
        // Follows the same pattern as bparam, keyed to the pose dictionary th_bpose through a
        // foreign key with no delete action.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS bphoto ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "fixDateTime INTEGER, "
                    + "photo BLOB, "
                    + "fixday_id INTEGER, "
                    + "photoNameOnSD VARCHAR, "
                    + "th_bpose_id INTEGER, "
                    + "comment VARCHAR, "
                    + "user_id INTEGER, "
                    + "FOREIGN KEY(th_bpose_id) REFERENCES th_bpose(_id)"
                    + ");"
        )

        // dictionary of body parameters
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS th_bparam ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "title VARCHAR, "
                    + "isAddedByUser INTEGER, "
                    + "lastUsageTime INTEGER, "
                    + "pinGraphTime INTEGER"
                    + ");"
        )
        // Per-exercise settings rows are deleted along with their th_exercise entry.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS exIndividualSettings ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "th_exercise_id INTEGER, "
                    + "measure INTEGER, "
                    + "step REAL, "
                    + "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE"
                    + ");"
        )
        // Equipment configurations are deleted along with their th_exercise entry;
        // workout.equip_cfg_id points here without a constraint, so deleting a configuration
        // leaves its id in place on workouts.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS equip_cfg ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "th_exercise_id INTEGER, "
                    + "description VARCHAR, "
                    + "photo BLOB, "
                    + "addDateTime INTEGER, "
                    + "photoNameOnSD VARCHAR, "
                    + "user_id INTEGER, "
                    + "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE"
                    + ");"
        )
        // A generic name/value store with no uniqueness constraint on name, so the same name can
        // appear in more than one row.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS shared_prefs ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "name VARCHAR, "
                    + "value VARCHAR"
                    + ");"
        )
        // As in shared_prefs, parName is not unique, so the same parameter name can appear in
        // several rows.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS sys ("  // used to store sys parameters
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "parName VARCHAR, "
                    + "parValue VARCHAR"
                    + ");"
        )
        // yearmonth is plain text, and the schema enforces neither a format nor one row per month.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS trmonth ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "yearmonth VARCHAR, "
                    + "comment VARCHAR, "
                    + "user_id INTEGER"
                    + ");"
        )

        // dictionary of body poses (used in bphoto photos)
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS th_bpose ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "title VARCHAR, "
                    + "isAddedByUser INTEGER, "
                    + "lastUsageTime INTEGER"
                    + ");"
        )
        // The ordering column here is named orderNum, not order_num as in day, exercise and
        // workout, so queries must use the spelling of each table.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS note ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "title VARCHAR, "
                    + "text VARCHAR, "
                    + "addingTime INTEGER, "
                    + "orderNum INTEGER DEFAULT " + 0 + ", "
                    + "color INTEGER, "
                    + "user_id INTEGER"
                    + ");"
        )
        // Each comment carries an integer type tag, and no column ties a row to a user.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS favoriteComment ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "comment VARCHAR, "
                    + "type INTEGER"
                    + ");"
        )
        // The user_id columns in program, training, fixday, bparam, bphoto, equip_cfg, trmonth and
        // note all point here by value, without a declared foreign key.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS user ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "guid VARCHAR, "
                    + "created_at INTEGER, "
                    + "name VARCHAR, "
                    + "comment VARCHAR"
                    + ");"
        )

        // Seeding the exercise dictionary reads app resources; runCatching discards any exception,
        // so a failure leaves th_exercise unfilled but still lets creation finish.
        runCatching { refillThExerciseTable(context.resources, db, sqlOnly = false) }

        // This call is not wrapped, so an exception here propagates out of onCreate; the
        // framework's transaction then rolls back the whole creation, including the tables above.
        refillThBParamTable(db)

        // Program seeding is guarded the same way as exercise seeding, so a failure here is
        // swallowed.
        runCatching { refillThProgramTable(context.resources, db) }

        // Like refillThBParamTable, this call and the fact seeding after it are unguarded, and any
        // exception from either aborts creation.
        refillThBPoseTable(db)
        refillFactTable(db)
    }

    /**
     * Called by the framework when the stored version is older than DATABASE_VERSION; for example,
     * a file at version 62 opened with version 63 arrives here with oldVersion 62 and newVersion
     * 63.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Points DbManager at the connection being upgraded, as onCreate does, before any
        // migration code runs.
        dbManager.db = db

        // Nothing happens when the version stays the same or goes down; otherwise the backup is
        // made before any migration statement executes.
        if (newVersion > oldVersion) {
            // The backup is best effort: any exception from building the name or copying the file
            // is discarded, and the upgrade continues without a copy.
            runCatching {
                createLocalBackup(db, newVersion, oldVersion)
            }

            // SQLiteOpenHelper already wraps onUpgrade in its own transaction, so this one nests
            // inside it, and an exception in any migration step rolls back every change made here.
            db.beginTransaction()
            try {
                startUpgrading(context.resources, db, oldVersion)
                // Reached only if startUpgrading returns normally; without this mark,
                // endTransaction rolls the work back.
                db.setTransactionSuccessful()
            } finally {
                // Because endTransaction sits in finally, a thrown exception still closes the
                // transaction before it propagates out of onUpgrade.
                db.endTransaction()
            }
        }
    }

    /**
     * Copies the database file into the storage manager's backups directory, under a name that
     * records the time and both versions.
     */
    private fun createLocalBackup(
        db: SQLiteDatabase,
        newVersion: Int,
        oldVersion: Int
    ) {
        // For an upgrade from 62 to 63 outside debug mode, the name is the formatted timestamp
        // followed by _62_to_63_upgrade.db, and debug mode adds a debug_ prefix; seconds are the
        // finest unit in the pattern.
        val name = (
                (if (GymupApp.debugMode) "debug_" else "")
                        + SimpleDateFormat(
                    "yyyy.MM.dd-HH.mm.ss",
                    Locale.getDefault()
                )
                    .format(System.currentTimeMillis())
                        + "_"
                        + oldVersion + "_to_" + newVersion + "_upgrade.db"
                )
        // db.path is the file behind this open connection, so the source is the live database
        // file.
        val fileFrom = File(db.path)
        val fileTo = File(storageManager.backupsDir, name)
        // copyTo is the extension imported from core.utils; any exception it throws is caught by
        // the runCatching in onUpgrade.
        fileFrom.copyTo(fileTo)
    }

    companion object {
        /**
         * Raising this number makes every existing install run onUpgrade from its stored version,
         * while new installs go straight through onCreate at this version, so the tables in
         * onCreate must match what startUpgrading produces.
         */
        private const val DATABASE_VERSION = 63
        /**
         * The file name handed to SQLiteOpenHelper; the framework resolves it inside the app's
         * database directory, and db.path in createLocalBackup points to that resolved file.
         */
        private const val DATABASE_NAME = "gymup.db"
    }
}
