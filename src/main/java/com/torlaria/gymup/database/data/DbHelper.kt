/*
 * Opens the app's SQLite database through SQLiteOpenHelper, which compares the version stored in
 * the file with DATABASE_VERSION and calls either onCreate for a new file or onUpgrade for an
 * older one. onCreate lays down the full current schema and then seeds the reference tables.
 * onUpgrade first tries to copy the file into the backups directory and then runs startUpgrading
 * inside a transaction. Both callbacks first pass the live SQLiteDatabase to DbManager, so
 * DbManager holds the connection being built or migrated before any statement runs.
 */
package com.torlaria.gymup.database.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.utils.copyTo
import com.torlaria.gymup.database.domain.DbManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * This class is used for initializing database and doing database actions.
 */
class DbHelper(private val app: Context, private val dbManager: DbManager) :
    SQLiteOpenHelper(app, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        /**
         * File name under the app's database directory; changing it would make the helper open a
         * new, empty database instead of the existing one.
         */
        private const val DATABASE_NAME = "gymup.db"
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, with
         * their stored number as oldVersion. Fresh installs go straight to onCreate and are
         * stamped with this number, so onCreate must always build the newest schema.
         */
        private const val DATABASE_VERSION = 63
    }

    /**
     * Creates new database.
     *
     * @param	db database
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Handed over before any table exists, so DbManager holds this connection while the refill
        // calls below run inside the creation transaction that SQLiteOpenHelper opens around
        // onCreate.
        dbManager.setDb(db)
        // IF NOT EXISTS lets onCreate run over a file that already has some of these tables
        // without throwing; an existing table keeps its old columns.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS program (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "manual_id INTEGER, src_program_manual_id INTEGER, "
                + "name VARCHAR, comment VARCHAR, userComment VARCHAR, info VARCHAR, "
                + "isAddedByUser INTEGER DEFAULT 0, isPaid INTEGER, "
                + "place VARCHAR, gender VARCHAR, frequency VARCHAR, level VARCHAR, purpose VARCHAR, "
                + "color INTEGER, addingTime INTEGER, user_id INTEGER);"
        )
        // Deleting a program removes its days, and through exercise's own cascade their exercises,
        // but only when SQLite foreign key enforcement is on for this connection.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS day (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " program_id INTEGER, name VARCHAR, comment VARCHAR, userComment VARCHAR, order_num INTEGER DEFAULT 0, color INTEGER, "
                + "FOREIGN KEY(program_id) REFERENCES program(_id) "
                + "ON DELETE CASCADE);"
        )
        // The reference to th_exercise is accepted although that table is created next, because
        // SQLite checks foreign key targets only when enforcing them.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS exercise (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " day_id INTEGER, hasChild INTEGER, "
                + "parent_id INTEGER, th_exercise_id INTEGER, "
                + "rule VARCHAR, order_num INTEGER DEFAULT 0, "
                + "restTime INTEGER, restTimeAfterWarming INTEGER, restTimeAfterExercise INTEGER, "
                + "isMeasureWeight INTEGER, isMeasureDistance INTEGER, "
                + "isMeasureTime INTEGER, isMeasureReps INTEGER, "
                + "color INTEGER, oneRepMax REAL, "
                + "FOREIGN KEY(day_id) REFERENCES day(_id) "
                + "ON DELETE CASCADE, "
                + "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) "
                + "ON DELETE CASCADE);"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS th_exercise (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " name VARCHAR, guide VARCHAR, mainMuscleWorked INTEGER, otherMuscles VARCHAR, "
                + "mechanicsType INTEGER, type INTEGER, equipment INTEGER, "
                + "force INTEGER, level INTEGER, alternativeExercises VARCHAR, videoUrl VARCHAR, "
                + "isAddedByUser INTEGER DEFAULT 0, isFavorite INTEGER, userComment VARCHAR, lastUsageTime INTEGER, "
                + "photo BLOB, photoNameOnSD VARCHAR, photos VARCHAR, "
                + "archTime INTEGER, guid VARCHAR, color INTEGER);"
        )

        db.execSQL(
            "CREATE TABLE IF NOT EXISTS training (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " startDateTime INTEGER, name VARCHAR, "
                + "comment VARCHAR, landmark VARCHAR, day_id INTEGER, finishDateTime INTEGER DEFAULT 0, "
                + "hard_sense INTEGER, hard_sense_auto1 REAL, hard_sense_auto2 REAL, "
                + "exercisesAmount INTEGER, setsAmount INTEGER, repsAmount REAL, "
                + "tonnage REAL, distance REAL, time REAL, avgPulse REAL, calories REAL, "
                + "plannedFrom INTEGER, plannedTo INTEGER, color INTEGER, user_id INTEGER);"
        )
        // Unlike exercise, the th_exercise reference here has no cascade, so with enforcement on,
        // a th_exercise row still used by a workout cannot be deleted. Removing a training
        // cascades to its workouts, and from there to their sets.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS workout (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " training_id INTEGER, hasChild INTEGER, "
                + "parent_id INTEGER, th_exercise_id INTEGER, equip_cfg_id INTEGER, "
                + "rule VARCHAR, comment VARCHAR, order_num INTEGER DEFAULT 0, finishDateTime INTEGER DEFAULT 0, "
                + "restTime INTEGER, restTimeAfterWarming INTEGER, restTimeAfterExercise INTEGER, "
                + "hard_sense INTEGER, "
                + "isMeasureWeight INTEGER, isMeasureDistance INTEGER, "
                + "isMeasureTime INTEGER, isMeasureReps INTEGER, "
                + "color INTEGER, oneRepMax REAL, "
                + "hard_sense_auto REAL, avgRestTime INTEGER, "
                + "exercisesAmount INTEGER, setsAmount INTEGER, repsAmount REAL, "
                + "tonnage REAL, distance REAL, time REAL, "
                + "FOREIGN KEY(training_id) REFERENCES training(_id) "
                + "ON DELETE CASCADE, "
                + "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id));"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS set_ (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " workout_id INTEGER, weight REAL, reps REAL, time REAL, distance REAL, "
                + "hard_sense INTEGER, finishDateTime INTEGER, "
                + "comment VARCHAR, "
                + "koef1 REAL, koef2 REAL, bindTime INTEGER, "
                + "FOREIGN KEY(workout_id) REFERENCES workout(_id) "
                + "ON DELETE CASCADE);"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS fact (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " is_opened INTEGER);"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS fixday (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " fixDateTime INTEGER, comment VARCHAR, user_id INTEGER);"
        )
        // bparam and bphoto store fixday_id without a foreign key, so deleting a fixday row leaves
        // their rows in place.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS bparam (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " fixDateTime INTEGER, th_bparam_id INTEGER, size REAL, "
                + "comment VARCHAR, fixday_id INTEGER, user_id INTEGER, "
                + "FOREIGN KEY(th_bparam_id) REFERENCES th_bparam(_id)"
                + ");"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS bphoto (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " fixDateTime INTEGER, photo BLOB, fixday_id INTEGER, photoNameOnSD VARCHAR, "
                + "th_bpose_id INTEGER, "
                + "comment VARCHAR, user_id INTEGER, "
                + "FOREIGN KEY(th_bpose_id) REFERENCES th_bpose(_id)"
                + ");"
        )

        //create table for all body parameters which we know.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS th_bparam (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " title VARCHAR, isAddedByUser INTEGER, lastUsageTime INTEGER, "
                + "pinGraphTime INTEGER);"
        )

        //create table for individual settings of thExercise exercises
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS exIndividualSettings (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " th_exercise_id INTEGER, measure INTEGER, step REAL, "
                + "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) "
                + "ON DELETE CASCADE);"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS equip_cfg (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " th_exercise_id INTEGER, description VARCHAR, photo BLOB, addDateTime INTEGER, "
                + "photoNameOnSD VARCHAR, user_id INTEGER, "
                + "FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE"
                + ");"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS shared_prefs (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " name VARCHAR, value VARCHAR);"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS sys (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " parName VARCHAR, parValue VARCHAR);"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS trmonth (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " yearmonth VARCHAR, comment VARCHAR, user_id INTEGER);"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS th_bpose (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " title VARCHAR, isAddedByUser INTEGER, lastUsageTime INTEGER);"
        ) // table for all body pose which we know.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS note (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " title VARCHAR, text VARCHAR, addingTime INTEGER, "
                + "orderNum INTEGER DEFAULT 0, color INTEGER, user_id INTEGER);"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS favoriteComment (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " comment VARCHAR, type INTEGER);"
        )

        db.execSQL(
            "CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " guid VARCHAR, created_at INTEGER, name VARCHAR, comment VARCHAR);"
        )

        // fill tables with thematic info
        runCatching {
            // Wrapped in runCatching, so an exception here is swallowed and creation continues
            // with this table possibly empty or partly filled.
            refillThExerciseTable(app.resources, db, false) // allow to fail
        }
        // Not wrapped: an exception from this or the two later refills leaves onCreate and the
        // creation transaction is not committed. The helper then tries to create the database
        // again on the next open.
        refillThBParamTable(db)
        runCatching {
            refillThProgramTable(app.resources, db) // allow to fail
        }
        refillThBPoseTable(db)
        refillFactTable(db)
    }

    /**
     * Upgrades an existing database in one transaction, after trying to back it up.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Set before the backup and migration, so DbManager already holds this connection while
        // startUpgrading runs.
        dbManager.setDb(db)
        // Only a higher target version does any work; an equal or lower newVersion leaves the file
        // untouched.
        if (newVersion > oldVersion) {
            // A backup failure, such as a missing directory or a failed copy, is swallowed so it
            // never blocks the upgrade itself.
            runCatching { // allow to fail
                createLocalBackup(db, newVersion, oldVersion)
            }
            // This transaction nests inside the one SQLiteOpenHelper opens around onUpgrade. If
            // startUpgrading throws, setTransactionSuccessful is skipped and endTransaction marks
            // the whole transaction failed. The stored version then stays at oldVersion, so every
            // migration step is rolled back together.
            db.beginTransaction()
            try {
                startUpgrading(app.resources, db, oldVersion)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * Copies a current database to some backup dir.
     */
    private fun createLocalBackup(db: SQLiteDatabase, newVersion: Int, oldVersion: Int) {
        // Builds the file name from an optional debug_ prefix, the current local time and both
        // versions. For example, an upgrade from 62 to 63 outside debug mode gives
        // <yyyy.MM.dd-HH.mm.ss>_62_to_63_upgrade.db, so upgrades made at different seconds get
        // different names.
        val backupName = (if (GymupApp.debugMode) "debug_" else "") +
            SimpleDateFormat("yyyy.MM.dd-HH.mm.ss", Locale.getDefault())
                .format(System.currentTimeMillis()) +
            "_" + oldVersion + "_to_" + newVersion + "_upgrade.db"
        // Copies the database file at db.path while it is still open, before any migration
        // statement has run.
        File(db.path).copyTo(File(StorageHelper.BACKUPS_DIR, backupName))
    }
}
