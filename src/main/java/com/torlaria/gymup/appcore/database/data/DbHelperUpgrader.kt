/*
 * Brings an older SQLite schema of the app up to version 64 by running numbered migration steps in
 * order, mostly private extensions on SQLiteDatabase that issue DDL and copy data. startUpgrading
 * chooses the steps from oldVersion. Versions 1 and 2 take one unconditional chain, while versions
 * 3 and above take a ladder of guards, so only the steps after the stored version run. Many steps
 * rebuild a table by copying into a tmp_ table, dropping the old table and renaming the copy.
 * Later steps read columns and tables that earlier steps create, so the call order is fixed. The
 * 41-to-42 step splits combined superset rows into a parent with child rows and spreads each set
 * across the children.
 */
package com.torlaria.gymup.appcore.database.data

import android.content.ContentValues
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.appcore.utils.getBlobByName
import com.torlaria.gymup.appcore.utils.getDoubleByName
import com.torlaria.gymup.appcore.utils.getIntByName
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getStringByName
import com.torlaria.gymup.appcore.utils.isNullByName
import com.torlaria.gymup.appcore.utils.putValueOrNull
import timber.log.Timber

/**
 * Реализует последовательное обновление базы данных от версии 1 до 64
 */
fun startUpgrading(
    res: Resources,
    db: SQLiteDatabase,
    oldVersion: Int
) {
    // with(db) runs each extension step on this database. trans44to45, trans48to49 and trans54to55
    // are plain functions; the last two get res and db passed in explicitly.
    with(db) {
        // The two branches are exclusive. oldVersion 2 or less, including 0 or a negative value,
        // takes this one; 3 or more takes the guarded branch below.
        if (oldVersion <= 2) {
            // Only version 1 needs the order_num columns. Version 2 starts straight at trans3to4,
            // because the chain has no step named for 2-to-3.
            if (oldVersion == 1) {
                trans1to2()
            }
            trans3to4()
            // This branch uses the v2 variant, which only adds program.isAddedByUser and leaves
            // fact, th_bparam and th_ex_variant as they are.
            trans4to5v2()
            trans5to6()
            trans6to7()
            // Also a v2 variant. It renumbers every referenced exercise without splitting by
            // feature, unlike trans7to8, which is used from version 3 onward.
            trans7to8v2()
            trans8to9()
            // The chain goes from trans8to9 straight to trans10to11 and likewise jumps over 13, 16
            // and 33; trans20to22 covers two versions in one step.
            trans10to11()
            trans11to12()
            trans12to13()
            trans14to15()
            trans15to16()
            trans17to18()
            trans18to19()
            trans19to20()
            trans20to22()
            trans22to23()
            trans23to24()
            trans24to25()
            trans25to26()
            trans26to27()
            trans27to28()
            trans28to29()
            trans29to30()
            trans30to31()
            trans31to32()
            trans32to33()
            trans34to35()
            trans35to36()
            trans36to37()
            trans37to38()
            trans38to39()
            trans39to40()
            trans40to41()
            trans41to42()
            trans42to43()
            trans43to44()
            trans44to45()
            trans45to46()
            trans46to47()
            trans47to48()
            // res is passed through for the exercise refill, and a failure inside that refill does
            // not stop the chain.
            trans48to49(res, db)
            trans49to50()
            trans50to51()
            trans51to52()
            trans52to53()
            trans53to54()
            trans54to55(res, db)
            trans55to56()
            trans56to57()
            trans57to58()
            trans58to59()
            trans59to60()
            trans60to61()
            trans61to62()
            trans62to63()
            trans63to64()
        }

        // Each guard is 'oldVersion <= N' for the step leaving version N, so a database at version
        // N runs every step from N onward. Example: oldVersion 40 fails every test up to 39, then
        // runs trans40to41 through trans63to64.
        if (oldVersion >= 3) {
            // update Database from the next version after 'oldVersion' to the last version
            if (oldVersion == 3) {
                trans3to4()
            }
            if (oldVersion <= 4) {
                // This branch uses the full trans4to5, which also drops th_ex_variant and rebuilds
                // fact and th_bparam.
                trans4to5()
            }
            if (oldVersion <= 5) {
                trans5to6()
            }
            if (oldVersion <= 6) {
                trans6to7()
            }
            if (oldVersion <= 7) {
                // The full trans7to8 splits exercises per (exercise, feature) pair instead of only
                // renumbering them.
                trans7to8()
            }
            if (oldVersion <= 8) {
                trans8to9()
            }
            // Versions 9 and 10 both enter the ladder here, because no step leaves version 9 on
            // its own.
            if (oldVersion <= 10) {
                trans10to11()
            }
            if (oldVersion <= 11) {
                trans11to12()
            }
            if (oldVersion <= 12) {
                trans12to13()
            }
            // Versions 13 and 14 both start here.
            if (oldVersion <= 14) {
                trans14to15()
            }
            if (oldVersion <= 15) {
                trans15to16()
            }
            // Versions 16 and 17 both start here.
            if (oldVersion <= 17) {
                trans17to18()
            }
            if (oldVersion <= 18) {
                trans18to19()
            }
            if (oldVersion <= 19) {
                trans19to20()
            }
            // trans20to22 spans two versions, so a database at 21 fails this test and enters at
            // trans22to23.
            if (oldVersion <= 20) {
                trans20to22()
            }
            if (oldVersion <= 22) {
                trans22to23()
            }
            if (oldVersion <= 23) {
                trans23to24()
            }
            if (oldVersion <= 24) {
                trans24to25()
            }
            if (oldVersion <= 25) {
                trans25to26()
            }
            if (oldVersion <= 26) {
                trans26to27()
            }
            if (oldVersion <= 27) {
                trans27to28()
            }
            if (oldVersion <= 28) {
                trans28to29()
            }
            if (oldVersion <= 29) {
                trans29to30()
            }
            if (oldVersion <= 30) {
                trans30to31()
            }
            if (oldVersion <= 31) {
                trans31to32()
            }
            if (oldVersion <= 32) {
                trans32to33()
            }
            // transition from 33.0 to 34.0 not implemented!
            if (oldVersion <= 34) {
                // A database at version 33 fails the '<= 32' test and starts here, exactly as one
                // at 34 does.
                trans34to35()
            }
            if (oldVersion <= 35) {
                trans35to36()
            }
            if (oldVersion <= 36) {
                trans36to37()
            }
            if (oldVersion <= 37) {
                trans37to38()
            }
            if (oldVersion <= 38) {
                trans38to39()
            }
            if (oldVersion <= 39) {
                trans39to40()
            }
            if (oldVersion <= 40) {
                trans40to41()
            }
            if (oldVersion <= 41) {
                trans41to42()
            }
            if (oldVersion <= 42) {
                trans42to43()
            }
            if (oldVersion <= 43) {
                trans43to44()
            }
            if (oldVersion <= 44) {
                trans44to45()
            }
            if (oldVersion <= 45) {
                trans45to46()
            }
            if (oldVersion <= 46) {
                trans46to47()
            }
            if (oldVersion <= 47) {
                trans47to48()
            }
            if (oldVersion <= 48) {
                // The same call as in the first branch, with res and db passed explicitly.
                trans48to49(res, db)
            }
            if (oldVersion <= 49) {
                trans49to50()
            }
            if (oldVersion <= 50) {
                trans50to51()
            }
            if (oldVersion <= 51) {
                trans51to52()
            }
            if (oldVersion <= 52) {
                trans52to53()
            }
            if (oldVersion <= 53) {
                trans53to54()
            }
            if (oldVersion <= 54) {
                // The same call as in the first branch, with res and db passed explicitly.
                trans54to55(res, db)
            }
            if (oldVersion <= 55) {
                trans55to56()
            }
            if (oldVersion <= 56) {
                trans56to57()
            }
            if (oldVersion <= 57) {
                trans57to58()
            }
            if (oldVersion <= 58) {
                trans58to59()
            }
            if (oldVersion <= 59) {
                trans59to60()
            }
            if (oldVersion <= 60) {
                trans60to61()
            }
            if (oldVersion <= 61) {
                trans61to62()
            }
            if (oldVersion <= 62) {
                trans62to63()
            }
            if (oldVersion <= 63) {
                trans63to64()
            }
        }
    }
}

/**
 * returns a free id for a user exercise, always above 1000
 */
private fun SQLiteDatabase.getFreeIdForUserThEx(): Long {
    // max(_id) runs over the whole of th_exercise, so the result lies above every id present. A
    // caller counting up from it never reuses an id still in the table.
    val dbResult = rawQuery("SELECT max(_id) as max_id FROM th_exercise;", null)
    // An aggregate query always yields exactly one row, so moveToFirst has a row to land on even
    // when the table is empty.
    dbResult.moveToFirst()
    val maxIdInDb = dbResult.getLongByName("max_id")
    dbResult.close()
    // Example: a maximum of 1500 gives 1501, and a maximum of 300 gives 1001.
    return if (maxIdInDb > 1000) maxIdInDb + 1 else 1001L
}

/**
 * Adds order_num to day, exercise and workout and seeds it from _id, so existing rows keep their
 * insertion order. Rows inserted later get 0 from the DEFAULT.
 */
private fun SQLiteDatabase.trans1to2() {
    // обновление 1 -> 2
    execSQL("ALTER TABLE day ADD COLUMN order_num INTEGER DEFAULT 0;")
    execSQL("ALTER TABLE exercise ADD COLUMN order_num INTEGER DEFAULT 0;")
    execSQL("ALTER TABLE workout ADD COLUMN order_num INTEGER DEFAULT 0;")
    execSQL("UPDATE day SET order_num = _id;") // присвоить каждой тренировке порядковый номер
    execSQL("UPDATE exercise SET order_num = _id;") // присвоить каждому упр. порядковый номер
    execSQL("UPDATE workout SET order_num = _id;") // присвоить каждому подходу порядковый номер
}

/**
 * Moves body measurements out of the wide measure table, which has one column per body part. Each
 * measurement date becomes one fixday row, each recorded value one or more bparam rows, and each
 * photo a bphoto row; then measure is dropped. The CREATEs use IF NOT EXISTS, so existing tables
 * of these names are left in place.
 */
private fun SQLiteDatabase.trans3to4() {
    execSQL("CREATE TABLE IF NOT EXISTS fixday (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, fixDateTime INTEGER, comment VARCHAR);")
    execSQL("CREATE TABLE IF NOT EXISTS bparam (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, th_bparam_id INTEGER, size REAL, comment VARCHAR, fixday_id INTEGER, FOREIGN KEY(fixday_id) REFERENCES fixday(_id) ON DELETE CASCADE, FOREIGN KEY(th_bparam_id) REFERENCES th_bparam(_id));")
    execSQL("CREATE TABLE IF NOT EXISTS bphoto (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, photo BLOB, fixday_id INTEGER,FOREIGN KEY(fixday_id) REFERENCES fixday(_id) ON DELETE CASCADE);")
    execSQL("CREATE TABLE IF NOT EXISTS th_bparam (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title VARCHAR, isAddedByUser INTEGER);")
    // The dictionary is filled before the loop starts writing th_bparam_id values into bparam.
    refillThBParamTable(this)

    // The three ContentValues are reused for every row. Each insert below first puts every key it
    // uses, so nothing carries over from the previous row.
    val fixdayCv = ContentValues()
    val bparamCv = ContentValues()
    val bphotoCv = ContentValues()
    val dbResult = rawQuery("SELECT * FROM measure;", null)
    dbResult.moveToFirst()
    while (!dbResult.isAfterLast) {
        fixdayCv.put("fixDateTime", dbResult.getLongByName("measureDateTime"))
        fixdayCv.put("comment", dbResult.getStringByName("comment"))
        // Every measure row yields one fixday, even when all its values are NULL or zero. insert
        // returns the new row id, which links the bparam and bphoto rows written below.
        val fixdayId = insert("fixday", null, fixdayCv)
        // A value counts only when it is neither NULL nor 0.0. Example: weight 80 and biceps 40,
        // with everything else NULL, give one fixday, one bparam with th_bparam_id 1 and size 80,
        // and four bparam rows of size 40.
        if (!dbResult.isNullByName("weight") && dbResult.getDoubleByName("weight") != 0.0) {
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 1)
            bparamCv.put("size", dbResult.getDoubleByName("weight"))
            insert("bparam", null, bparamCv)
        }
        if (!dbResult.isNullByName("height") && dbResult.getDoubleByName("height") != 0.0) {
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 2)
            bparamCv.put("size", dbResult.getDoubleByName("height"))
            insert("bparam", null, bparamCv)
        }
        if (!dbResult.isNullByName("fat") && dbResult.getDoubleByName("fat") != 0.0) {
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 3)
            bparamCv.put("size", dbResult.getDoubleByName("fat"))
            insert("bparam", null, bparamCv)
        }
        // One biceps value is copied to four parameters (7, 8, 17 and 18). Chest, hip, caviar and
        // forearm below are each copied to two.
        if (!dbResult.isNullByName("biceps") && dbResult.getDoubleByName("biceps") != 0.0) {
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 7)
            bparamCv.put("size", dbResult.getDoubleByName("biceps"))
            insert("bparam", null, bparamCv)
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 8)
            bparamCv.put("size", dbResult.getDoubleByName("biceps"))
            insert("bparam", null, bparamCv)
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 17)
            bparamCv.put("size", dbResult.getDoubleByName("biceps"))
            insert("bparam", null, bparamCv)
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 18)
            bparamCv.put("size", dbResult.getDoubleByName("biceps"))
            insert("bparam", null, bparamCv)
        }
        if (!dbResult.isNullByName("chest") && dbResult.getDoubleByName("chest") != 0.0) {
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 4)
            bparamCv.put("size", dbResult.getDoubleByName("chest"))
            insert("bparam", null, bparamCv)
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 16)
            bparamCv.put("size", dbResult.getDoubleByName("chest"))
            insert("bparam", null, bparamCv)
        }
        if (!dbResult.isNullByName("hip") && dbResult.getDoubleByName("hip") != 0.0) {
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 9)
            bparamCv.put("size", dbResult.getDoubleByName("hip"))
            insert("bparam", null, bparamCv)
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 10)
            bparamCv.put("size", dbResult.getDoubleByName("hip"))
            insert("bparam", null, bparamCv)
        }
        if (!dbResult.isNullByName("shoulder") && dbResult.getDoubleByName("shoulder") != 0.0) {
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 6)
            bparamCv.put("size", dbResult.getDoubleByName("shoulder"))
            insert("bparam", null, bparamCv)
        }
        if (!dbResult.isNullByName("caviar") && dbResult.getDoubleByName("caviar") != 0.0) {
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 11)
            bparamCv.put("size", dbResult.getDoubleByName("caviar"))
            insert("bparam", null, bparamCv)
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 12)
            bparamCv.put("size", dbResult.getDoubleByName("caviar"))
            insert("bparam", null, bparamCv)
        }
        if (!dbResult.isNullByName("waist") && dbResult.getDoubleByName("waist") != 0.0) {
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 5)
            bparamCv.put("size", dbResult.getDoubleByName("waist"))
            insert("bparam", null, bparamCv)
        }
        if (!dbResult.isNullByName("forearm") && dbResult.getDoubleByName("forearm") != 0.0) {
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 13)
            bparamCv.put("size", dbResult.getDoubleByName("forearm"))
            insert("bparam", null, bparamCv)
            bparamCv.put("fixday_id", fixdayId)
            bparamCv.put("th_bparam_id", 14)
            bparamCv.put("size", dbResult.getDoubleByName("forearm"))
            insert("bparam", null, bparamCv)
        }
        // Photos are copied whenever the column is not NULL; there is no zero test for a blob.
        if (!dbResult.isNullByName("bodyphoto")) {
            bphotoCv.put("fixday_id", fixdayId)
            bphotoCv.put("photo", dbResult.getBlobByName("bodyphoto"))
            insert("bphoto", null, bphotoCv)
        }

        dbResult.moveToNext()
    }
    // The cursor is closed before the DROP that removes the table it reads.
    dbResult.close()
    execSQL("DROP TABLE measure;")
}

/**
 * Reached only from version 3 or 4. The copy, drop and rename of fact and th_bparam keeps just the
 * listed columns of each table.
 */
private fun SQLiteDatabase.trans4to5() {
    execSQL("DROP TABLE th_ex_variant;")
    execSQL("CREATE TABLE IF NOT EXISTS tmp_fact (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, question VARCHAR, description VARCHAR, is_opened INTEGER);")
    execSQL("INSERT INTO tmp_fact (_id, question, description, is_opened) SELECT _id, question, description, is_opened FROM fact;")
    execSQL("DROP TABLE fact;")
    execSQL("ALTER TABLE tmp_fact RENAME TO fact;")
    execSQL("CREATE TABLE IF NOT EXISTS tmp_th_bparam (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title VARCHAR, isAddedByUser INTEGER);")
    execSQL("INSERT INTO tmp_th_bparam (_id, title, isAddedByUser) SELECT _id, title, isAddedByUser FROM th_bparam;")
    execSQL("DROP TABLE th_bparam;")
    execSQL("ALTER TABLE tmp_th_bparam RENAME TO th_bparam;")
    // ADD COLUMN fills existing rows with the default 0, and the UPDATE then marks every program
    // present now as 1. Rows inserted afterwards still get 0.
    execSQL("ALTER TABLE program ADD COLUMN isAddedByUser INTEGER DEFAULT 0;")
    execSQL("UPDATE program SET isAddedByUser = 1;")
}

/**
 * Only the program part of trans4to5, used on the chain for versions 1 and 2.
 */
private fun SQLiteDatabase.trans4to5v2() {
    execSQL("ALTER TABLE program ADD COLUMN isAddedByUser INTEGER DEFAULT 0;")
    execSQL("UPDATE program SET isAddedByUser = 1;")
}

private fun SQLiteDatabase.trans5to6() {
    // trans18to19 later moves restTime out of this table into exIndividualSettings and drops it.
    execSQL("CREATE TABLE IF NOT EXISTS timer_setting (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, th_exercise_id INTEGER, restTime INTEGER, FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE);")
}

private fun SQLiteDatabase.trans6to7() {
    execSQL("ALTER TABLE workout ADD COLUMN comment VARCHAR;")
}

/**
 * Gives each (exercise, feature) pair its own new th_exercise row and folds the feature text into
 * the name. Pairs come from any workout, or from an exercise in a user program (isAddedByUser=1).
 * workout, exercise and timer_setting rows are repointed to the new row. th_exercise is then
 * replaced by the temporary table, so exercises used in neither way are dropped.
 */
private fun SQLiteDatabase.trans7to8() {
    execSQL("CREATE TABLE IF NOT EXISTS tmp_th_exercise (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR, isAddedByUser INTEGER DEFAULT 0);")
    val queryText =
        "SELECT table1._id, table1.name, table2.feature FROM " +
            "(SELECT DISTINCT th_exercise_id, feature FROM " +
            "(SELECT DISTINCT th_exercise_id, feature FROM workout " +
            "UNION SELECT DISTINCT th_exercise_id, feature FROM exercise WHERE day_id IN " +
            "(SELECT _id FROM day WHERE program_id IN " +
            "(SELECT _id FROM program WHERE isAddedByUser=1)))) as table2 INNER JOIN " +
            "(SELECT * FROM th_exercise) as table1 ON " +
            "table2.th_exercise_id = table1._id;"
    // Counting up from above the old maximum means no new id equals any old id. A later UPDATE for
    // another oldId therefore never catches rows already repointed. Example: old ids 3 and 7, with
    // 7 the maximum, become 1001 and 1002.
    var newId = getFreeIdForUserThEx()
    var dbResult = rawQuery(queryText, null)
    dbResult.moveToFirst()
    while (!dbResult.isAfterLast) {
        val oldId = dbResult.getLong(0)
        val name = dbResult.getString(1)
        val feature = dbResult.getString(2)
        val cv = ContentValues()
        cv.put("_id", newId)
        // Example: name Squat with feature wide gives 'Squat (wide)'; an empty feature keeps the
        // name unchanged.
        val exName = if (feature != "") "$name ($feature)" else name
        cv.put("name", exName)
        cv.put("isAddedByUser", 1)
        insert("tmp_th_exercise", null, cv)

        val cv2 = ContentValues()
        cv2.put("th_exercise_id", newId)
        val whereClauseWorkout = "th_exercise_id=? AND feature=?"
        val whereArgs = arrayOf(oldId.toString(), feature)
        // workout rows are matched on id and feature in any program. The exercise update below
        // matches only within user programs, as the query above does.
        update("workout", cv2, whereClauseWorkout, whereArgs)
        val whereClauseExercise =
            "th_exercise_id=? AND feature=? AND " +
                "day_id IN (SELECT _id FROM day WHERE program_id IN " +
                "(SELECT _id FROM program WHERE isAddedByUser=1))"
        update("exercise", cv2, whereClauseExercise, whereArgs)
        // timer_setting is matched on the old id alone. When one exercise appears with several
        // features, its timer rows move with the first pair read, and no later pair finds them.
        execSQL("UPDATE timer_setting SET th_exercise_id=$newId WHERE th_exercise_id=$oldId;")
        newId++
        dbResult.moveToNext()
    }
    dbResult.close()
    // Dropping th_exercise discards every row that no pair copied into tmp_th_exercise.
    execSQL("DROP TABLE th_exercise;")
    execSQL("ALTER TABLE tmp_th_exercise RENAME TO th_exercise;")
}

/**
 * The same renumbering as trans7to8, without splitting by feature. Every th_exercise row that a
 * workout or exercise refers to gets a new id from getFreeIdForUserThEx and isAddedByUser 1, and
 * all three referencing tables are repointed by the old id. Rows nobody refers to are not copied
 * and disappear with the DROP.
 */
private fun SQLiteDatabase.trans7to8v2() {
    var newId: Long
    // заполнение таблицы th_exercise
    execSQL("CREATE TABLE IF NOT EXISTS tmp_th_exercise (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR, isAddedByUser INTEGER DEFAULT 0);")
    val queryText =
        "SELECT _id, name FROM th_exercise WHERE _id IN " +
            "(SELECT DISTINCT th_exercise_id FROM workout " +
            "UNION SELECT DISTINCT th_exercise_id FROM exercise);"
    newId = getFreeIdForUserThEx()
    val dbResult = rawQuery(queryText, null)
    dbResult.moveToFirst()
    while (!dbResult.isAfterLast) {
        val oldId = dbResult.getLong(0)
        val name = dbResult.getString(1)

        val cv = ContentValues()
        cv.put("_id", newId)
        cv.put("name", name)
        cv.put("isAddedByUser", 1)
        insert("tmp_th_exercise", null, cv)
        execSQL("UPDATE workout SET th_exercise_id=$newId WHERE th_exercise_id=$oldId;")
        execSQL("UPDATE exercise SET th_exercise_id=$newId WHERE th_exercise_id=$oldId;")
        execSQL("UPDATE timer_setting SET th_exercise_id=$newId WHERE th_exercise_id=$oldId;")
        newId++
        dbResult.moveToNext()
    }
    dbResult.close()
    execSQL("DROP TABLE th_exercise;")
    execSQL("ALTER TABLE tmp_th_exercise RENAME TO th_exercise;")
}

private fun SQLiteDatabase.trans8to9() {
    // equip_cfg rows are deleted with their exercise through the cascade. workout.equip_cfg_id
    // points at them without a declared foreign key.
    execSQL("CREATE TABLE IF NOT EXISTS equip_cfg (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, th_exercise_id INTEGER, description VARCHAR, photo BLOB, addDateTime INTEGER, FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE);")
    execSQL("ALTER TABLE workout ADD COLUMN equip_cfg_id INTEGER;")
}

private fun SQLiteDatabase.trans10to11() {
    // These are second-slot columns. trans41to42 later splits every exercise and workout row using
    // th_exercise_id2 into a parent with child rows.
    execSQL("ALTER TABLE exercise ADD COLUMN th_exercise_id2 INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN th_exercise_id2 INTEGER;")
    execSQL("ALTER TABLE approach ADD COLUMN weight2 REAL;")
    execSQL("ALTER TABLE approach ADD COLUMN reps2 REAL;")
    execSQL("ALTER TABLE approach ADD COLUMN hard_sense INTEGER;")
    execSQL("ALTER TABLE approach ADD COLUMN hard_sense2 INTEGER;")
}

private fun SQLiteDatabase.trans11to12() {
    execSQL("ALTER TABLE bphoto ADD COLUMN photoNameOnSD VARCHAR;")
    execSQL("ALTER TABLE equip_cfg ADD COLUMN photoNameOnSD VARCHAR;")
}

private fun SQLiteDatabase.trans12to13() {
    execSQL("ALTER TABLE workout ADD COLUMN equip_cfg_id2 INTEGER;")
}

private fun SQLiteDatabase.trans14to15() {
    // All existing exercises and workouts get measure 1, which trans32to33 later turns into the
    // weight and reps flags.
    execSQL("ALTER TABLE exercise ADD COLUMN measure INTEGER;")
    execSQL("UPDATE exercise SET measure = 1;")
    execSQL("ALTER TABLE workout ADD COLUMN measure INTEGER;")
    execSQL("UPDATE workout SET measure = 1;")
    execSQL("ALTER TABLE approach ADD COLUMN time INTEGER;")
    execSQL("ALTER TABLE approach ADD COLUMN distance INTEGER;")
}

private fun SQLiteDatabase.trans15to16() {
    execSQL("CREATE TABLE IF NOT EXISTS shared_prefs (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR, value VARCHAR);")
}

private fun SQLiteDatabase.trans17to18() {
    // перенос таблицы tmp_th_exercise в th_exercise,
    // если таблица th_mgroup существует - удалить ее, если не существует -- отреагировать
    try {
        // DROP without IF EXISTS throws when th_mgroup is absent; the catch logs the error and the
        // step continues.
        execSQL("DROP TABLE th_mgroup;")
    } catch (e: Exception) {
        Timber.e(e)
    }

    // Rebuilds th_exercise with a wider schema. Only _id, name and isAddedByUser are copied over,
    // so every new descriptive column starts NULL.
    execSQL(
        "CREATE TABLE IF NOT EXISTS tmp_th_exercise (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "name VARCHAR, guide VARCHAR, mainMuscleWorked INTEGER, otherMuscles VARCHAR, " +
            "mechanicsType INTEGER, type INTEGER, equipment INTEGER, force INTEGER, " +
            "level INTEGER, " +
            "alternativeExercises VARCHAR, " +
            "isAddedByUser INTEGER DEFAULT 0);"
    )
    execSQL("INSERT INTO tmp_th_exercise (_id, name, isAddedByUser) SELECT _id, name, isAddedByUser FROM th_exercise;")
    execSQL("DROP TABLE th_exercise;")
    execSQL("ALTER TABLE tmp_th_exercise RENAME TO th_exercise;")

    // Counts the facts marked as opened before fact is dropped and recreated with only is_opened.
    // refillFactTable then fills the new table.
    val dbResult = rawQuery("SELECT COUNT(*) FROM fact WHERE is_opened IS NOT NULL;", null)
    dbResult.moveToFirst()
    val factCount = dbResult.getInt(0)
    dbResult.close()
    execSQL("DROP TABLE fact;")
    execSQL("CREATE TABLE IF NOT EXISTS fact (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, is_opened INTEGER);")
    refillFactTable(this)
    // The count is kept, not the ids: the first factCount ids get marked. Example: 5 opened facts
    // mark _id 1 to 5, while a count of 0 gives the empty range 1..0 and marks none.
    for (i in 1..factCount) execSQL("UPDATE fact SET is_opened = 1 WHERE _id=" + i + ";") // помечаем видимые факты
}

private fun SQLiteDatabase.trans18to19() {
    // Only th_exercise_id and restTime come over from timer_setting; measure and step start NULL.
    // trans30to31 later reads restTime from this table.
    execSQL("CREATE TABLE IF NOT EXISTS exIndividualSettings (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, th_exercise_id INTEGER, measure INTEGER, restTime INTEGER, step REAL, FOREIGN KEY(th_exercise_id) REFERENCES th_exercise(_id) ON DELETE CASCADE);")
    execSQL("INSERT INTO exIndividualSettings (th_exercise_id, restTime) SELECT th_exercise_id, restTime FROM timer_setting;")
    execSQL("DROP TABLE timer_setting;")
}

private fun SQLiteDatabase.trans19to20() {
    execSQL("ALTER TABLE workout ADD COLUMN hard_sense INTEGER;")
    execSQL("ALTER TABLE training ADD COLUMN hard_sense INTEGER;")
}

private fun SQLiteDatabase.trans20to22() {
    // Third-slot columns, the counterpart of the second-slot columns from trans10to11.
    execSQL("ALTER TABLE exercise ADD COLUMN th_exercise_id3 INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN th_exercise_id3 INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN equip_cfg_id3 INTEGER;")
    execSQL("ALTER TABLE approach ADD COLUMN weight3 REAL;")
    execSQL("ALTER TABLE approach ADD COLUMN reps3 REAL;")
    execSQL("ALTER TABLE approach ADD COLUMN hard_sense3 INTEGER;")
}

private fun SQLiteDatabase.trans22to23() {
    // Workouts without an exercise reference are deleted. Their approach rows stay until
    // trans42to43 removes sets whose workout is gone.
    execSQL("DELETE FROM workout WHERE th_exercise_id IS NULL;")
}

private fun SQLiteDatabase.trans23to24() {
    execSQL("CREATE TABLE IF NOT EXISTS sys (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, parName VARCHAR, parValue VARCHAR);")
    // set_ copies approach with the same _id and workout_id, so every row keeps its identity. time
    // and distance become REAL here.
    execSQL("CREATE TABLE IF NOT EXISTS set_ (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, workout_id INTEGER, weight REAL, reps REAL, weight2 REAL, reps2 REAL, weight3 REAL, reps3 REAL, time REAL, distance REAL, hard_sense INTEGER, hard_sense2 INTEGER, hard_sense3 INTEGER, finishDateTime INTEGER, FOREIGN KEY(workout_id) REFERENCES workout(_id) ON DELETE CASCADE);")
    execSQL("INSERT INTO set_ (_id, workout_id, weight, reps, weight2, reps2, weight3, reps3, time, distance, hard_sense, hard_sense2, hard_sense3, finishDateTime) SELECT _id, workout_id, weight, reps, weight2, reps2, weight3, reps3, time, distance, hard_sense, hard_sense2, hard_sense3, finishDateTime FROM approach;")
    execSQL("DROP TABLE approach;")
}

private fun SQLiteDatabase.trans24to25() {
    // The flag starts NULL for every existing exercise.
    execSQL("ALTER TABLE th_exercise ADD COLUMN isFavorite INTEGER;")
}

private fun SQLiteDatabase.trans25to26() {
    execSQL("ALTER TABLE th_exercise ADD COLUMN photo BLOB;")
    execSQL("ALTER TABLE th_exercise ADD COLUMN photoNameOnSD VARCHAR;")
}

private fun SQLiteDatabase.trans26to27() {
    // These columns start NULL on existing rows; nothing in this step computes them.
    execSQL("ALTER TABLE training ADD COLUMN tonnage REAL;")
    execSQL("ALTER TABLE training ADD COLUMN hard_sense_auto1 REAL;")
    execSQL("ALTER TABLE training ADD COLUMN hard_sense_auto2 REAL;")
    execSQL("ALTER TABLE workout ADD COLUMN hard_sense_auto REAL;")
}

private fun SQLiteDatabase.trans27to28() {
    execSQL("ALTER TABLE set_ ADD COLUMN comment VARCHAR;")
    execSQL("CREATE TABLE IF NOT EXISTS trmonth (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, yearmonth VARCHAR, comment VARCHAR);")
}

private fun SQLiteDatabase.trans28to29() {
    // th_bpose is created and filled before bphoto gets th_bpose_id, which starts NULL for
    // existing photos.
    execSQL("CREATE TABLE IF NOT EXISTS th_bpose (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title VARCHAR, isAddedByUser INTEGER);")
    refillThBPoseTable(this)
    execSQL("ALTER TABLE bphoto ADD COLUMN th_bpose_id INTEGER;")
}

private fun SQLiteDatabase.trans29to30() {
    // create new table program with additional fields and moving info from previous one
    execSQL("CREATE TABLE IF NOT EXISTS tmp_program (" +
        "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
        "manual_id INTEGER, " +
        "src_program_manual_id INTEGER, " +
        "name VARCHAR, " +
        "comment VARCHAR, " +
        "info VARCHAR, " +
        "isAddedByUser INTEGER DEFAULT 0, " +
        "isPaid INTEGER, " +
        "place VARCHAR, " +
        "gender VARCHAR, " +
        "frequency VARCHAR, " +
        "level VARCHAR, " +
        "purpose VARCHAR" +
        ");")
    // Only user programs (isAddedByUser=1) are copied, and the rest are lost with the DROP.
    // trans31to32 later removes their days. The new descriptive columns start NULL.
    execSQL(
        "INSERT INTO tmp_program (_id, name, comment, isAddedByUser) " +
            "SELECT _id, name, comment, isAddedByUser FROM program WHERE isAddedByUser=1;"
    )
    execSQL("DROP TABLE program;")
    execSQL("ALTER TABLE tmp_program RENAME TO program;")
}

/**
 * Adds restTime to exercise and workout. For each exercise setting with a rest time, it copies
 * that value onto the latest workout of the same exercise and measure.
 */
private fun SQLiteDatabase.trans30to31() {
    execSQL("ALTER TABLE exercise ADD COLUMN restTime INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN restTime INTEGER;")
    // An exception anywhere in the copy is logged and ends the copy. The two columns added above
    // stay in place either way.
    try {
        val cursor = rawQuery("SELECT * FROM exIndividualSettings WHERE restTime IS NOT NULL;", null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val thExId = cursor.getLongByName("th_exercise_id")
            val measure = cursor.getIntByName("measure")
            val restTime = cursor.getIntByName("restTime")

            // A rest time of 0 or less is not copied anywhere.
            if (restTime > 0) {
                // ORDER BY finishDateTime DESC LIMIT 1 picks the most recent workout. When none
                // matches, moveToFirst returns false and nothing is written.
                val cursor2 = rawQuery(
                    "SELECT * FROM workout WHERE th_exercise_id = $thExId AND measure = $measure ORDER BY finishDateTime DESC LIMIT 1;",
                    null
                )
                if (cursor2.moveToFirst()) {
                    execSQL("UPDATE workout SET restTime=$restTime WHERE _id=${cursor2.getLongByName("_id")};")
                }
                cursor2.close()
            }
            cursor.moveToNext()
        }
        cursor.close()
    } catch (ex: Exception) {
        Timber.e(ex)
    }
}

private fun SQLiteDatabase.trans31to32() {
    // Turns on SQLite foreign-key enforcement for this connection, then deletes level by level.
    // Programs not marked as user ones (0 or NULL) go first, then days whose program no longer
    // exists, then exercises whose day no longer exists. Each DELETE tests against the table the
    // previous one trimmed, so the order matters.
    execSQL("PRAGMA foreign_keys=1;")
    execSQL("DELETE FROM program WHERE isAddedByUser = 0 OR isAddedByUser IS NULL;")
    execSQL("DELETE FROM day WHERE program_id NOT IN (SELECT _id FROM program);")
    execSQL("DELETE FROM exercise WHERE day_id NOT IN (SELECT _id FROM day);")
}

private fun SQLiteDatabase.trans32to33() {
    // Replaces the single measure code on exercise and workout with four flags, and adds aggregate
    // columns that start NULL.
    execSQL("ALTER TABLE program ADD COLUMN userComment VARCHAR;")
    execSQL("ALTER TABLE day ADD COLUMN userComment VARCHAR;")

    execSQL("ALTER TABLE exercise ADD COLUMN isMeasureWeight INTEGER;")
    execSQL("ALTER TABLE exercise ADD COLUMN isMeasureDistance INTEGER;")
    execSQL("ALTER TABLE exercise ADD COLUMN isMeasureTime INTEGER;")
    execSQL("ALTER TABLE exercise ADD COLUMN isMeasureReps INTEGER;")
    // Flags are written as 1 or left NULL, never 0. Example: measure 4 sets isMeasureDistance and
    // isMeasureTime to 1 and leaves weight and reps NULL. A measure outside 1 to 5 leaves all four
    // NULL.
    execSQL("UPDATE exercise SET isMeasureWeight=1, isMeasureReps=1 WHERE measure=1;") // WEIGHT_REPS
    execSQL("UPDATE exercise SET isMeasureTime=1 WHERE measure=2;") // TIME
    execSQL("UPDATE exercise SET isMeasureDistance=1 WHERE measure=3;") // DISTANCE
    execSQL("UPDATE exercise SET isMeasureDistance=1, isMeasureTime=1 WHERE measure=4;") // DISTANCE_TIME
    execSQL("UPDATE exercise SET isMeasureWeight=1, isMeasureTime=1 WHERE measure=5;") // WEIGHT_TIME

    execSQL("ALTER TABLE workout ADD COLUMN isMeasureWeight INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN isMeasureDistance INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN isMeasureTime INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN isMeasureReps INTEGER;")
    execSQL("UPDATE workout SET isMeasureWeight=1, isMeasureReps=1 WHERE measure=1;") // WEIGHT_REPS
    execSQL("UPDATE workout SET isMeasureTime=1 WHERE measure=2;") // TIME
    execSQL("UPDATE workout SET isMeasureDistance=1 WHERE measure=3;") // DISTANCE
    execSQL("UPDATE workout SET isMeasureDistance=1, isMeasureTime=1 WHERE measure=4;") // DISTANCE_TIME
    execSQL("UPDATE workout SET isMeasureWeight=1, isMeasureTime=1 WHERE measure=5;") // WEIGHT_TIME

    // None of the aggregate columns added from here on are computed by this step.
    execSQL("ALTER TABLE training ADD COLUMN exercisesAmount INTEGER;")
    execSQL("ALTER TABLE training ADD COLUMN setsAmount INTEGER;")
    execSQL("ALTER TABLE training ADD COLUMN repsAmount REAL;")
    execSQL("ALTER TABLE training ADD COLUMN distance REAL;")
    execSQL("ALTER TABLE training ADD COLUMN time REAL;")

    execSQL("ALTER TABLE workout ADD COLUMN setsAmount INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN repsAmount REAL;")
    execSQL("ALTER TABLE workout ADD COLUMN tonnage REAL;")
    execSQL("ALTER TABLE workout ADD COLUMN distance REAL;")
    execSQL("ALTER TABLE workout ADD COLUMN time REAL;")
    execSQL("ALTER TABLE workout ADD COLUMN avgRestTime INTEGER;")
}

private fun SQLiteDatabase.trans34to35() {
    execSQL("ALTER TABLE bphoto ADD COLUMN comment VARCHAR;")
}

private fun SQLiteDatabase.trans35to36() {
    // Both planning columns start NULL on existing trainings.
    execSQL("ALTER TABLE training ADD COLUMN plannedFrom INTEGER;")
    execSQL("ALTER TABLE training ADD COLUMN plannedTo INTEGER;")
}

private fun SQLiteDatabase.trans36to37() {
    execSQL("ALTER TABLE th_exercise ADD COLUMN userComment VARCHAR;")
}

private fun SQLiteDatabase.trans37to38() {
    execSQL("ALTER TABLE exercise ADD COLUMN restTimeAfterWarming INTEGER;")
    execSQL("ALTER TABLE exercise ADD COLUMN restTimeAfterExercise INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN restTimeAfterWarming INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN restTimeAfterExercise INTEGER;")
}

private fun SQLiteDatabase.trans38to39() {
    // Clears every positive stored time on training and workout; zero, negative and NULL values
    // are kept.
    execSQL("UPDATE training SET time = NULL WHERE time > 0;")
    execSQL("UPDATE workout SET time = NULL WHERE time > 0;")
}

private fun SQLiteDatabase.trans39to40() {
    // Existing code creates the note table here; new notes default to orderNum 0.
    execSQL("CREATE TABLE IF NOT EXISTS note (" +
        "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
        "title VARCHAR, " +
        "text VARCHAR, " +
        "addingTime INTEGER, " +
        "orderNum INTEGER DEFAULT 0);")
}

private fun SQLiteDatabase.trans40to41() {
    // The color column is added to four tables in one step and starts NULL everywhere.
    execSQL("ALTER TABLE program ADD COLUMN color INTEGER;")
    execSQL("ALTER TABLE day ADD COLUMN color INTEGER;")
    execSQL("ALTER TABLE training ADD COLUMN color INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN color INTEGER;")
}

private fun SQLiteDatabase.trans41to42() {
    // очищение таблиц
    execSQL("DELETE FROM exercise WHERE day_id IS NULL OR day_id = -1;")
    execSQL("DELETE FROM day WHERE program_id IS NULL OR program_id = -1;")

    // добавление новых полей в таблицы
    execSQL("ALTER TABLE workout ADD COLUMN exercisesAmount INTEGER;")
    // hasChild and parent_id describe the superset tree and are filled by the conversion below.
    execSQL("ALTER TABLE exercise ADD COLUMN hasChild INTEGER;")
    execSQL("ALTER TABLE exercise ADD COLUMN parent_id INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN hasChild INTEGER;")
    execSQL("ALTER TABLE workout ADD COLUMN parent_id INTEGER;")

    // The conversion writes hasChild and parent_id, so it must run after the ALTERs above. Days go
    // first, then workouts together with their sets.
    updateSupersetsInDays(this)
    updateSupersetsInWorkouts(this)
}

/**
 * Turns each exercise row that uses a second slot into a superset parent and inserts one child
 * exercise per used slot. The parent keeps _id, day_id and order_num, gets hasChild 1 and loses
 * its per-exercise fields. Each child gets parent_id pointing at the parent, the parent's day and
 * settings, one exercise id, and order_num 1, 2 or 3.
 */
private fun updateSupersetsInDays(db: SQLiteDatabase) {
    //  обновление таблицы exercise для всех суперсетов
    val cursor = db.rawQuery("SELECT * FROM exercise WHERE th_exercise_id2 IS NOT NULL;", null)
    // Children inserted in the loop leave th_exercise_id2 NULL, so they never meet this query's
    // condition.
    cursor.moveToFirst()
    while (!cursor.isAfterLast) {

        // All values are read into locals before the update below clears them on the parent row.
        val exerciseId = cursor.getLongByName("_id")
        val dayId = cursor.getLongByName("day_id")
        val thExId1 = cursor.getLongSafe("th_exercise_id")
        val thExId2 = cursor.getLongSafe("th_exercise_id2")
        val thExId3 = cursor.getLongSafe("th_exercise_id3")
        val rule = cursor.getStringSafe("rule")
        // A flag counts as set when its column is non-NULL, whatever the value. This matches
        // trans32to33, which writes only 1 or NULL.
        val isMeasureWeight = !cursor.isNullByName("isMeasureWeight")
        val isMeasureDistance = !cursor.isNullByName("isMeasureDistance")
        val isMeasureTime = !cursor.isNullByName("isMeasureTime")
        val isMeasureReps = !cursor.isNullByName("isMeasureReps")
        val restTimeAfterWarming = cursor.getIntSafe("restTimeAfterWarming")
        val restTime = cursor.getIntSafe("restTime")
        val restTimeAfterExercise = cursor.getIntSafe("restTimeAfterExercise")

        val cvSuperset = ContentValues().apply {
            put("hasChild", 1)
            putNull("parent_id")
            putNull("th_exercise_id")
            putNull("isMeasureWeight")
            putNull("isMeasureDistance")
            putNull("isMeasureTime")
            putNull("isMeasureReps")
            putNull("rule")
            putNull("restTime")
            putNull("restTimeAfterWarming")
            putNull("restTimeAfterExercise")
        }

        db.update("exercise", cvSuperset, "_id=$exerciseId", null)

        // The first child is inserted unconditionally, whatever value th_exercise_id was read as.
        ContentValues().apply {
            putValueOrNull("day_id", dayId)
            putValueOrNull("parent_id", exerciseId)
            putValueOrNull("th_exercise_id", thExId1)
            putValueOrNull("isMeasureWeight", isMeasureWeight)
            putValueOrNull("isMeasureDistance", isMeasureDistance)
            putValueOrNull("isMeasureTime", isMeasureTime)
            putValueOrNull("isMeasureReps", isMeasureReps)
            putValueOrNull("restTime", restTime.toLong())
            putValueOrNull("restTimeAfterWarming", restTimeAfterWarming.toLong())
            putValueOrNull("restTimeAfterExercise", restTimeAfterExercise.toLong())
            putValueOrNull("rule", rule)
            putValueOrNull("order_num", 1)
        }.also {
            db.insert("exercise", null, it)
        }

        // Slots 2 and 3 get a child only when their exercise id is positive. Example: row 10 with
        // exercises 4 and 9, and a third id that is not positive, becomes a parent with children
        // (4, order 1) and (9, order 2).
        if (thExId2 > 0) {
            ContentValues().apply {
                putValueOrNull("day_id", dayId)
                putValueOrNull("parent_id", exerciseId)
                putValueOrNull("th_exercise_id", thExId2)
                putValueOrNull("isMeasureWeight", isMeasureWeight)
                putValueOrNull("isMeasureDistance", isMeasureDistance)
                putValueOrNull("isMeasureTime", isMeasureTime)
                putValueOrNull("isMeasureReps", isMeasureReps)
                putValueOrNull("restTime", restTime.toLong())
                putValueOrNull("restTimeAfterWarming", restTimeAfterWarming.toLong())
                putValueOrNull("restTimeAfterExercise", restTimeAfterExercise.toLong())
                putValueOrNull("rule", rule)
                putValueOrNull("order_num", 2)
            }.also {
                db.insert("exercise", null, it)
            }
        }
        if (thExId3 > 0) {
            ContentValues().apply {
                putValueOrNull("day_id", dayId)
                putValueOrNull("parent_id", exerciseId)
                putValueOrNull("th_exercise_id", thExId3)
                putValueOrNull("isMeasureWeight", isMeasureWeight)
                putValueOrNull("isMeasureDistance", isMeasureDistance)
                putValueOrNull("isMeasureTime", isMeasureTime)
                putValueOrNull("isMeasureReps", isMeasureReps)
                putValueOrNull("restTime", restTime.toLong())
                putValueOrNull("restTimeAfterWarming", restTimeAfterWarming.toLong())
                putValueOrNull("restTimeAfterExercise", restTimeAfterExercise.toLong())
                putValueOrNull("rule", rule)
                putValueOrNull("order_num", 3)
            }.also {
                db.insert("exercise", null, it)
            }
        }

        cursor.moveToNext()
    }

    cursor.close()
}

/**
 * Performs the same split for workout rows, tied to a training instead of a day. It also moves
 * each slot's equip_cfg id, the finish time and the comment to the children. The child row ids
 * returned by insert go to updateSets, so the parent's sets can be spread across them.
 */
private fun updateSupersetsInWorkouts(db: SQLiteDatabase) {
    //  обновление таблицы workout для всех суперсетов
    val cursor = db.rawQuery("SELECT * FROM workout WHERE th_exercise_id2 IS NOT NULL;", null)
    cursor.moveToFirst()
    while (!cursor.isAfterLast) {
        val workoutId = cursor.getLongByName("_id")
        val trainingId = cursor.getLongByName("training_id")
        val thExId1 = cursor.getLongSafe("th_exercise_id")
        val thExId2 = cursor.getLongSafe("th_exercise_id2")
        val thExId3 = cursor.getLongSafe("th_exercise_id3")
        val rule = cursor.getStringSafe("rule")
        val isMeasureWeight = !cursor.isNullByName("isMeasureWeight")
        val isMeasureDistance = !cursor.isNullByName("isMeasureDistance")
        val isMeasureTime = !cursor.isNullByName("isMeasureTime")
        val isMeasureReps = !cursor.isNullByName("isMeasureReps")
        val restTimeAfterWarming = cursor.getIntSafe("restTimeAfterWarming")
        val restTime = cursor.getIntSafe("restTime")
        val restTimeAfterExercise = cursor.getIntSafe("restTimeAfterExercise")
        // A finish time of 0 becomes -1 in the children; any other value is copied. Example: 0
        // gives -1, and 12345 stays 12345.
        val finishDateTime = cursor.getLongSafe("finishDateTime").takeIf { it != 0L } ?: -1L
        // Each child takes the equip_cfg id of its own slot, read as Int and widened to Long.
        val equipCfgId1 = cursor.getIntSafe("equip_cfg_id").toLong()
        val equipCfgId2 = cursor.getIntSafe("equip_cfg_id2").toLong()
        val equipCfgId3 = cursor.getIntSafe("equip_cfg_id3").toLong()
        val comment = cursor.getStringSafe("comment")

        val cvSuperset = ContentValues().apply {
            put("hasChild", 1)
            putNull("parent_id")
            putNull("th_exercise_id")
            putNull("isMeasureWeight")
            putNull("isMeasureDistance")
            putNull("isMeasureTime")
            putNull("isMeasureReps")
            putNull("rule")
            putNull("restTime")
            putNull("restTimeAfterWarming")
            putNull("restTimeAfterExercise")
            // The comment moves to the children, along with the other fields nulled here.
            putNull("comment")
        }
        db.update("workout", cvSuperset, "_id=$workoutId", null)

        val workoutChildId1 = ContentValues().apply {
            putValueOrNull("training_id", trainingId)
            putValueOrNull("parent_id", workoutId)
            putValueOrNull("th_exercise_id", thExId1)
            putValueOrNull("isMeasureWeight", isMeasureWeight)
            putValueOrNull("isMeasureDistance", isMeasureDistance)
            putValueOrNull("isMeasureTime", isMeasureTime)
            putValueOrNull("isMeasureReps", isMeasureReps)
            putValueOrNull("restTimeAfterWarming", restTimeAfterWarming.toLong())
            putValueOrNull("restTime", restTime.toLong())
            putValueOrNull("restTimeAfterExercise", restTimeAfterExercise.toLong())
            putValueOrNull("rule", rule)
            putValueOrNull("order_num", 1)
            putValueOrNull("equip_cfg_id", equipCfgId1)
            putValueOrNull("finishDateTime", finishDateTime)
            putValueOrNull("comment", comment)
        }.let {
            db.insert("workout", null, it)
        }

        // insert returns the new row id, or -1 on error. A slot without a positive exercise id
        // also yields -1, which updateSets treats as no child.
        val workoutChildId2 =
            if (thExId2 > 0) {
                ContentValues().apply {
                    putValueOrNull("training_id", trainingId)
                    putValueOrNull("parent_id", workoutId)
                    putValueOrNull("th_exercise_id", thExId2)
                    putValueOrNull("isMeasureWeight", isMeasureWeight)
                    putValueOrNull("isMeasureDistance", isMeasureDistance)
                    putValueOrNull("isMeasureTime", isMeasureTime)
                    putValueOrNull("isMeasureReps", isMeasureReps)
                    putValueOrNull("restTimeAfterWarming", restTimeAfterWarming.toLong())
                    putValueOrNull("restTime", restTime.toLong())
                    putValueOrNull("restTimeAfterExercise", restTimeAfterExercise.toLong())
                    putValueOrNull("rule", rule)
                    putValueOrNull("order_num", 2)
                    putValueOrNull("equip_cfg_id", equipCfgId2)
                    putValueOrNull("finishDateTime", finishDateTime)
                    putValueOrNull("comment", comment)
                }.let {
                    db.insert("workout", null, it)
                }
            } else -1L

        val workoutId3 =
            if (thExId3 > 0) {
                ContentValues().apply {
                    putValueOrNull("training_id", trainingId)
                    putValueOrNull("parent_id", workoutId)
                    putValueOrNull("th_exercise_id", thExId3)
                    putValueOrNull("isMeasureWeight", isMeasureWeight)
                    putValueOrNull("isMeasureDistance", isMeasureDistance)
                    putValueOrNull("isMeasureTime", isMeasureTime)
                    putValueOrNull("isMeasureReps", isMeasureReps)
                    putValueOrNull("restTimeAfterWarming", restTimeAfterWarming.toLong())
                    putValueOrNull("restTime", restTime.toLong())
                    putValueOrNull("restTimeAfterExercise", restTimeAfterExercise.toLong())
                    putValueOrNull("rule", rule)
                    putValueOrNull("order_num", 3)
                    putValueOrNull("equip_cfg_id", equipCfgId3)
                    putValueOrNull("finishDateTime", finishDateTime)
                    putValueOrNull("comment", comment)
                }.let {
                    db.insert("workout", null, it)
                }
            } else -1L

        updateSets(db, workoutId, workoutChildId1, workoutChildId2, workoutId3)

        cursor.moveToNext()
    }

    cursor.close()
}

/**
 * Spreads each set of a former combined workout across its children. The existing set row moves to
 * the first child and keeps its slot 1 values; slots 2 and 3 become new set rows under the second
 * and third child. Children with an id of 0 or less get no rows.
 */
private fun updateSets(
    db: SQLiteDatabase,
    rootWExerciseId: Long,
    wExerciseId: Long,
    wExerciseId2: Long,
    wExerciseId3: Long
) {
    // добавление сетов для дочерних подходов
    val cursor = db.rawQuery("SELECT * FROM set_ WHERE workout_id=$rootWExerciseId;", null)
    cursor.moveToFirst()
    while (!cursor.isAfterLast) {
        // All three slots are read before this row's slot 2 and 3 columns are cleared.
        val setId = cursor.getLongSafe("_id")
        val weight1 = cursor.getFloat2Safe("weight")
        val reps1 = cursor.getFloatSafe("reps")
        val hardSense1 = cursor.getIntSafe("hard_sense")
        val weight2 = cursor.getFloat2Safe("weight2")
        val reps2 = cursor.getFloatSafe("reps2")
        val hardSense2 = cursor.getIntSafe("hard_sense2")
        val weight3 = cursor.getFloat2Safe("weight3")
        val reps3 = cursor.getFloatSafe("reps3")
        val hardSense3 = cursor.getIntSafe("hard_sense3")
        val comment = cursor.getStringSafe("comment")
        val finishDateTime = cursor.getLongSafe("finishDateTime")

        // update parent set (remove child sets)
        val cvSetParent = ContentValues().apply {
            // Repointing the existing row keeps its _id, so the first child inherits the original
            // set.
            putValueOrNull("workout_id", wExerciseId)
            // The tests on weight1 and reps1 also decide, below, whether the second and third
            // child write weight and reps.
            if (weight1 != null) put("weight", weight1) else putNull("weight")
            if (reps1 == -1f) putNull("reps") else put("reps", reps1)
            putValueOrNull("hard_sense", hardSense1.toLong())
            putNull("weight2")
            putNull("reps2")
            putNull("hard_sense2")
            putNull("weight3")
            putNull("reps3")
            putNull("hard_sense3")
            putValueOrNull("comment", comment)
            putValueOrNull("finishDateTime", finishDateTime)
        }
        db.update("set_", cvSetParent, "_id=$setId", null)

        // Example: weight 50, reps 10, weight2 30 and reps2 12, with child ids 101 and 102, leave
        // the row under 101 as 50 x 10 and add a row of 30 x 12 under 102. Comment and
        // finishDateTime are copied to both.
        if (wExerciseId2 > 0)
            ContentValues().apply {
                putValueOrNull("workout_id", wExerciseId2)
                if (weight1 != null) put("weight", weight2) else putNull("weight")
                if (reps1 == -1f) putNull("reps") else put("reps", reps2)
                putValueOrNull("hard_sense", hardSense2.toLong())
                putValueOrNull("comment", comment)
                putValueOrNull("finishDateTime", finishDateTime)
            }.let {
                db.insert("set_", null, it)
            }
        if (wExerciseId3 > 0)
            ContentValues().apply {
                putValueOrNull("workout_id", wExerciseId3)
                if (weight1 != null) put("weight", weight3) else putNull("weight")
                if (reps1 == -1f) putNull("reps") else put("reps", reps3)
                putValueOrNull("hard_sense", hardSense3.toLong())
                putValueOrNull("comment", comment)
                putValueOrNull("finishDateTime", finishDateTime)
            }.let {
                db.insert("set_", null, it)
            }

        cursor.moveToNext()
    }
    cursor.close()
}

private fun SQLiteDatabase.trans42to43() {
    // перенос finishDateTime в дочерние тренировки
    val cursor = rawQuery("SELECT _id, finishDateTime FROM workout WHERE hasChild = 1 AND finishDateTime > 0;", null)
    cursor.moveToFirst()
    while (!cursor.isAfterLast) {
        val workoutId = cursor.getLongByName("_id")
        val finishDateTime = cursor.getLongByName("finishDateTime")
        execSQL("UPDATE workout SET finishDateTime=${finishDateTime} WHERE parent_id=${workoutId}")
        cursor.moveToNext()
    }
    cursor.close()
    // Drops sets whose workout is gone, such as those belonging to workouts removed in
    // trans22to23.
    execSQL("DELETE FROM set_ WHERE workout_id NOT IN (SELECT _id FROM workout)")
}

private fun SQLiteDatabase.trans43to44() {
    execSQL("ALTER TABLE th_exercise ADD COLUMN lastUsageTime INTEGER;")
    execSQL("ALTER TABLE exercise ADD COLUMN color INTEGER;")
    // koef1 and koef2 start NULL on every existing set.
    execSQL("ALTER TABLE set_ ADD COLUMN koef1 REAL;")
    execSQL("ALTER TABLE set_ ADD COLUMN koef2 REAL;")
    // обновление полей superset-ов
    execSQL("UPDATE exercise SET th_exercise_id=null WHERE hasChild = 1;")
    // Parents keep no exercise id of their own. This also covers any workout or exercise flagged
    // hasChild that trans41to42 did not create.
    execSQL("UPDATE workout SET th_exercise_id=null WHERE hasChild = 1;")
}

/**
 * Kept as a no-op so the chain has an entry for 44. It is not an extension and takes no database.
 */
private fun trans44to45() {
    // нет перехода
}

/**
 * Copies each fixday's fixDateTime onto its bparam and bphoto rows, then sets every fixday_id to
 * NULL. The nulling must follow the copy, because the copy finds rows by fixday_id. The fixday
 * table itself is kept.
 */
private fun SQLiteDatabase.trans45to46() {
    execSQL("ALTER TABLE bparam ADD COLUMN fixDateTime INTEGER;")
    execSQL("ALTER TABLE bphoto ADD COLUMN fixDateTime INTEGER;")
    // обновление полей fixDateTime в bparam
    val cursor = rawQuery("SELECT * FROM fixday;", null)
    cursor.moveToFirst()
    while (!cursor.isAfterLast) {
        val fixdayId = cursor.getLongByName("_id")
        val fixdayFixDateTime = cursor.getLongByName("fixDateTime")
        execSQL("UPDATE bparam SET fixDateTime=${fixdayFixDateTime} WHERE fixday_id=${fixdayId}")
        execSQL("UPDATE bphoto SET fixDateTime=${fixdayFixDateTime} WHERE fixday_id=${fixdayId}")
        cursor.moveToNext()
    }
    cursor.close()
    // Rows whose fixday_id matched no fixday end with fixDateTime NULL and lose their link as
    // well.
    execSQL("UPDATE bparam SET fixday_id = NULL")
    execSQL("UPDATE bphoto SET fixday_id = NULL")

    // Both dictionary tables get lastUsageTime, starting NULL.
    execSQL("ALTER TABLE th_bparam ADD COLUMN lastUsageTime INTEGER;")
    execSQL("ALTER TABLE th_bpose ADD COLUMN lastUsageTime INTEGER;")
}

private fun SQLiteDatabase.trans46to47() {
    execSQL("ALTER TABLE program ADD COLUMN addingTime INTEGER;")
}

private fun SQLiteDatabase.trans47to48() {
    // Only NULL order numbers are filled from _id; days that already have a number keep it.
    execSQL("UPDATE day SET order_num = _id WHERE order_num IS NULL;")
}

/**
 * The ALTER runs outside runCatching, so its failure stops the upgrade. Any failure of the refill
 * is dropped without logging, and the chain goes on.
 */
private fun trans48to49(res: Resources, db: SQLiteDatabase) {
    db.execSQL("ALTER TABLE th_exercise ADD COLUMN videoUrl VARCHAR;")
    runCatching {
        refillThExerciseTable(res, db, true)
    }
}

private fun SQLiteDatabase.trans49to50() {
    execSQL("ALTER TABLE note ADD COLUMN color INTEGER;")
}

private fun SQLiteDatabase.trans50to51() {
    execSQL("CREATE TABLE IF NOT EXISTS favoriteComment (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, comment VARCHAR, type INTEGER);")
}

private fun SQLiteDatabase.trans51to52() {
    // workout gets oneRepMax here; trans52to53 adds the same column to exercise.
    execSQL("ALTER TABLE workout ADD COLUMN oneRepMax REAL;")
}

private fun SQLiteDatabase.trans52to53() {
    // Any failure of this ALTER, such as the column already existing, is logged and the step
    // returns normally.
    try {
        execSQL("ALTER TABLE exercise ADD COLUMN oneRepMax REAL;")
    } catch (ex: Exception) {
        Timber.e(ex)
    }
}

private fun SQLiteDatabase.trans53to54() {
    execSQL("ALTER TABLE th_exercise ADD COLUMN photos VARCHAR;")
}

/**
 * As in trans48to49, errors from refillThProgramTable are discarded without logging.
 */
private fun trans54to55(res: Resources, db: SQLiteDatabase) {
    runCatching {
        refillThProgramTable(res, db)
    }
}

private fun SQLiteDatabase.trans55to56() {
    execSQL("ALTER TABLE training ADD COLUMN avgPulse REAL;")
    execSQL("ALTER TABLE training ADD COLUMN calories REAL;")
}

private fun SQLiteDatabase.trans56to57() {
    // Touches only the th_exercise row with _id 3 and no other row.
    execSQL("UPDATE th_exercise SET mainMuscleWorked=13 WHERE _id=3;")
}

private fun SQLiteDatabase.trans57to58() {
    execSQL("ALTER TABLE training ADD COLUMN name VARCHAR;")
}

private fun SQLiteDatabase.trans58to59() {
    // pinGraphTime and bindTime start NULL on existing rows.
    execSQL("ALTER TABLE th_bparam ADD COLUMN pinGraphTime INTEGER;")
    execSQL("ALTER TABLE set_ ADD COLUMN bindTime INTEGER;")
}

private fun SQLiteDatabase.trans59to60() {
    // archTime and guid start NULL for every existing exercise; nothing here generates guids.
    execSQL("ALTER TABLE th_exercise ADD COLUMN archTime INTEGER;")
    execSQL("ALTER TABLE th_exercise ADD COLUMN guid VARCHAR;")
}

private fun SQLiteDatabase.trans60to61() {
    execSQL("ALTER TABLE th_exercise ADD COLUMN color INTEGER;")
}

private fun SQLiteDatabase.trans61to62() {
    // user_id starts NULL on every existing row of the seven tables, and the user table is created
    // empty.
    execSQL("ALTER TABLE program ADD COLUMN user_id INTEGER;")
    execSQL("ALTER TABLE training ADD COLUMN user_id INTEGER;")
    execSQL("ALTER TABLE bparam ADD COLUMN user_id INTEGER;")
    execSQL("ALTER TABLE bphoto ADD COLUMN user_id INTEGER;")
    execSQL("ALTER TABLE note ADD COLUMN user_id INTEGER;")
    execSQL("ALTER TABLE fixday ADD COLUMN user_id INTEGER;")
    execSQL("ALTER TABLE trmonth ADD COLUMN user_id INTEGER;")

    execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, guid VARCHAR, created_at INTEGER, name VARCHAR, comment VARCHAR);")
}

private fun SQLiteDatabase.trans62to63() {
    // The same NULL user_id, one version later, for equip_cfg.
    execSQL("ALTER TABLE equip_cfg ADD COLUMN user_id INTEGER;")
}

private fun SQLiteDatabase.trans63to64() {
    // This is the last step. A new version needs its own function plus a call in both branches of
    // startUpgrading.
    execSQL("ALTER TABLE training ADD COLUMN ai_analysis VARCHAR;")
}
