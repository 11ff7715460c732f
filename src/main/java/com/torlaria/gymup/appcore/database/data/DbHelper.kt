/*
 * Opens the app's SQLite database file through SQLiteOpenHelper. On first creation it builds every
 * table and fills reference data, and on later opens it migrates older files. Both callbacks first
 * hand the live connection to DbManager, so that interface's db property points at the connection
 * being built or upgraded. onCreate runs fixed CREATE TABLE statements in order and then the
 * refill functions. onUpgrade first copies the database file into the StorageManager backups
 * directory, then runs startUpgrading inside its own transaction with the previous version number.
 */
package com.torlaria.gymup.appcore.database.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.torlaria.gymup.appcore.Environment
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.utils.copyTo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Takes the Context for resources, the DbManager that receives the connection, and the
 * StorageManager whose backupsDir holds pre-upgrade copies. Nothing is opened here, since
 * SQLiteOpenHelper defers onCreate and onUpgrade until a database is first requested.
 */
class DbHelper(
    private val context: Context,
    private val dbManager: DbManager,
    private val storageManager: StorageManager
) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        /**
         * File name under the app's database directory; changing it makes the helper open a
         * different, empty file and run onCreate there.
         */
        private const val DATABASE_NAME = "gymup.db"
        /**
         * Stored in the file as its schema version. A file at 63 opened with 64 triggers
         * onUpgrade(db, 63, 64). A new file triggers onCreate, after which the helper records 64,
         * so onCreate must build the current schema directly.
         */
        private const val DATABASE_VERSION = 64
    }

    /**
     * Called once for a file with no schema version, inside the helper's own transaction, so an
     * exception escaping here leaves no tables behind and the next open tries again.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Set before any SQL so DbManager.db already points at this connection while the tables
        // are created and the refill functions run.
        dbManager.db = db

        // programs and days
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS program (" +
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
                    "addingTime INTEGER, " +
                    "user_id INTEGER" +
                    ");"
        )

        // day rows cascade away with their program when foreign keys are enforced on the
        // connection. Like every table here, _id uses AUTOINCREMENT, so SQLite keeps a sequence
        // and never reuses the id of a deleted row.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS day (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "program_id INTEGER, " +
                    "name VARCHAR, " +
                    "comment VARCHAR, " +
                    "userComment VARCHAR, " +
                    "order_num INTEGER DEFAULT 0, " +
                    "color INTEGER, " +
                    "FOREIGN KEY(program_id) REFERENCES " +
                    "program(_id) ON DELETE CASCADE" +
                    ");"
        )

        // The REFERENCES to th_exercise appears before that table exists; SQLite accepts this
        // because foreign keys are only checked when rows change. parent_id has no foreign key, so
        // removing a parent exercise does not cascade to rows pointing at it through that column.
        // Rows added without order_num all get 0.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS exercise (" +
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
                    "FOREIGN KEY(day_id) REFERENCES " +
                    "day(_id) ON DELETE CASCADE, " +
                    "FOREIGN KEY(th_exercise_id) REFERENCES " +
                    "th_exercise(_id) ON DELETE CASCADE" +
                    ");"
        )

        // th_exercise
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS th_exercise (" +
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
                    "photos VARCHAR, " +
                    "archTime INTEGER, " +
                    "guid VARCHAR, " +
                    "color INTEGER" +
                    ");"
        )

        // training has no foreign key on day_id, so deleting a day leaves trainings whose day_id
        // matches no row. finishDateTime defaults to 0 when an insert omits it.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS training (" +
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
                    "color INTEGER, " +
                    "user_id INTEGER, " +
                    "ai_analysis VARCHAR" +
                    ");"
        )

        // Deleting a training cascades to its workouts. th_exercise_id carries no ON DELETE
        // clause, however, so with enforcement on, deleting a th_exercise row still used by a
        // workout is refused, whereas exercise rows using it are deleted.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS workout (" +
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
                    "FOREIGN KEY(training_id) REFERENCES " +
                    "training(_id) ON DELETE CASCADE, " +
                    "FOREIGN KEY(th_exercise_id) REFERENCES " +
                    "th_exercise(_id)" +
                    ");"
        )

        // Without the underscore the name set would be an SQL keyword needing quotes. Sets cascade
        // away with their workout, so removing a training clears its workouts and then their sets
        // in one chain.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS set_ (" +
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
                    "bindTime INTEGER, " +
                    "FOREIGN KEY(workout_id) REFERENCES " +
                    "workout(_id) ON DELETE CASCADE" +
                    ");"
        )

        // Holds only an id and an is_opened flag; its rows come from refillFactTable at the end of
        // onCreate.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS fact (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "is_opened INTEGER" +
                    ");"
        )

        // Rows in bparam and bphoto point here by fixday_id without a foreign key, so no cascade
        // links them to a fixday.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS fixday (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "fixDateTime INTEGER, " +
                    "comment VARCHAR, " +
                    "user_id INTEGER" +
                    ");"
        )

        // References th_bparam, which is created further down. Since no ON DELETE is given,
        // deleting a th_bparam row that bparam rows use is refused when enforcement is on.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS bparam (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "fixDateTime INTEGER, " +
                    "th_bparam_id INTEGER, " +
                    "size REAL, " +
                    "comment VARCHAR, " +
                    "fixday_id INTEGER, " +
                    "user_id INTEGER, " +
                    "FOREIGN KEY(th_bparam_id) REFERENCES " +
                    "th_bparam(_id)" +
                    ");"
        )

        // Same pattern as bparam, pointing at th_bpose with no ON DELETE clause.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS bphoto (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "fixDateTime INTEGER, " +
                    "photo BLOB, " +
                    "fixday_id INTEGER, " +
                    "photoNameOnSD VARCHAR, " +
                    "th_bpose_id INTEGER, " +
                    "comment VARCHAR, " +
                    "user_id INTEGER, " +
                    "FOREIGN KEY(th_bpose_id) REFERENCES " +
                    "th_bpose(_id)" +
                    ");"
        )

        // Filled by refillThBParamTable after all tables exist.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS th_bparam (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "title VARCHAR, " +
                    "isAddedByUser INTEGER, " +
                    "lastUsageTime INTEGER, " +
                    "pinGraphTime INTEGER" +
                    ");"
        )

        // Per-exercise settings vanish with their th_exercise row under cascade.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS exIndividualSettings (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "th_exercise_id INTEGER, " +
                    "measure INTEGER, " +
                    "step REAL, " +
                    "FOREIGN KEY(th_exercise_id) REFERENCES " +
                    "th_exercise(_id) ON DELETE CASCADE" +
                    ");"
        )

        // Equipment configurations cascade with their th_exercise; workout.equip_cfg_id has no
        // foreign key to this table.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS equip_cfg (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "th_exercise_id INTEGER, " +
                    "description VARCHAR, " +
                    "photo BLOB, " +
                    "addDateTime INTEGER, " +
                    "photoNameOnSD VARCHAR, " +
                    "user_id INTEGER, " +
                    "FOREIGN KEY(th_exercise_id) REFERENCES " +
                    "th_exercise(_id) ON DELETE CASCADE" +
                    ");"
        )

        // Neither this table nor sys puts a unique constraint on its name column, so the schema
        // alone allows the same name twice.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS shared_prefs (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "name VARCHAR, " +
                    "value VARCHAR" +
                    ");"
        )

        db.execSQL(
            "CREATE TABLE IF NOT EXISTS sys (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "parName VARCHAR, " +
                    "parValue VARCHAR" +
                    ");"
        )

        // yearmonth is free text; nothing in the schema fixes its format or makes it unique.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS trmonth (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "yearmonth VARCHAR, " +
                    "comment VARCHAR, " +
                    "user_id INTEGER" +
                    ");"
        )

        // Filled by refillThBPoseTable after all tables exist.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS th_bpose (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "title VARCHAR, " +
                    "isAddedByUser INTEGER, " +
                    "lastUsageTime INTEGER" +
                    ");"
        )

        // Ordering here uses orderNum, spelled differently from order_num in day, exercise and
        // workout.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS note (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "title VARCHAR, " +
                    "text VARCHAR, " +
                    "addingTime INTEGER, " +
                    "orderNum INTEGER DEFAULT 0, " +
                    "color INTEGER, " +
                    "user_id INTEGER" +
                    ");"
        )

        // type is a plain integer with no referenced table.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS favoriteComment (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "comment VARCHAR, " +
                    "type INTEGER" +
                    ");"
        )

        // Several tables carry a user_id column, but none of them declares a foreign key to this
        // table.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS user (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "guid VARCHAR, " +
                    "created_at INTEGER, " +
                    "name VARCHAR, " +
                    "comment VARCHAR" +
                    ");"
        )

        // fill reference tables; failures of the resource-based fills are ignored
        runCatching {
            // Runs after every CREATE so the refills find their tables. A failure here is
            // swallowed by runCatching, which leaves th_exercise as the function left it while
            // onCreate goes on.
            refillThExerciseTable(context.resources, db, needToSaveUserData = false)
        }

        // Not wrapped, unlike the resource-based fills: an exception from this or the two fills
        // below escapes onCreate, and the helper rolls back the whole creation.
        refillThBParamTable(db)

        runCatching {
            // A failure is swallowed the same way as in the th_exercise fill.
            refillThProgramTable(context.resources, db)
        }

        refillThBPoseTable(db)
        refillFactTable(db)
    }

    /**
     * Migrates an existing file; the helper calls it inside its own transaction and stores the new
     * version only if this returns normally.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Published first, as in onCreate, so DbManager.db is this connection during the
        // migration.
        dbManager.db = db

        when {
            // Only a rise in version does any work; any other pair falls through without touching
            // the database.
            newVersion > oldVersion -> {
                // The backup is best effort: an I/O failure is swallowed and the migration still
                // runs, so an upgrade can proceed with no copy on disk.
                runCatching {
                    // Taken before any migration SQL runs, so the copy holds the schema at
                    // oldVersion.
                    createLocalBackup(db, newVersion, oldVersion)
                }
                // Opens a transaction nested in the helper's one. If startUpgrading throws,
                // setTransactionSuccessful is skipped, the finally still ends the transaction, and
                // the exception leaves onUpgrade. The migration's changes then roll back and the
                // stored version stays at oldVersion.
                db.beginTransaction()
                try {
                    startUpgrading(context.resources, db, oldVersion)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        }
    }

    /**
     * Copies the open database file into storageManager.backupsDir under a name that records when
     * the upgrade ran and between which versions.
     */
    private fun createLocalBackup(db: SQLiteDatabase, newVersion: Int, oldVersion: Int) {
        // Copies made while Environment.debugMode is set start with debug_.
        val filePrefix = if (Environment.debugMode) "debug_" else ""
        // Second-resolution timestamp in the device default locale; two upgrades within the same
        // second would produce the same name.
        val sdf = SimpleDateFormat("yyyy.MM.dd-HH.mm.ss", Locale.getDefault())
        // For an upgrade from 63 to 64 outside debug mode, the name is the formatted time followed
        // by _63_to_64_upgrade.db.
        val fileName = filePrefix + sdf.format(System.currentTimeMillis()) +
                "_" + oldVersion + "_to_" + newVersion + "_upgrade.db"

        // db.path is the file the helper opened under DATABASE_NAME; the copy is made with the
        // project's copyTo extension while this connection stays open.
        File(db.path).copyTo(File(storageManager.backupsDir, fileName))
    }

}
