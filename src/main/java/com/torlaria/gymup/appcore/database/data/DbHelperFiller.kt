/*
 * Rebuilds the built-in reference rows of the database from bundled JSON resources and fixed id
 * ranges. Rows flagged isAddedByUser are left in place, except in fact. Each refill function first
 * deletes the standard rows and then inserts fresh ones. The exercise refill can carry favorite,
 * comment and last-usage values across: it reads them into memory before the delete and merges
 * them into the JSON objects by id. The program refill walks programs, days and exercises in
 * nesting order, passing each inserted row id down as the parent key of the next level.
 */
package com.torlaria.gymup.appcore.database.data

import android.content.ContentValues
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.appcore.R
import com.torlaria.gymup.appcore.utils.getAllText
import org.json.JSONObject

fun refillThExerciseTable(
    res: Resources,
    db: SQLiteDatabase,
    needToSaveUserData: Boolean
) {
    // Snapshot of the user-changeable columns of one standard exercise, held only while the refill
    // runs.
    data class UserData(
        val favorite: Boolean,
        val comment: String?,
        val lastUsageTime: Long
    )

    val uDatas = mutableMapOf<Long, UserData>()
    if (needToSaveUserData) {
        // Before refilling we need to save next data in standard exercises (user changeable) in memory:
        // isFavorite, userComment, lastUsageTime.
        val sql =
            "SELECT * FROM th_exercise " +
                    "WHERE (isAddedByUser = 0 OR isAddedByUser IS NULL) AND (isFavorite = 1 OR userComment IS NOT NULL OR lastUsageTime > 0);"
        /**
         * On an empty result isAfterLast is already true, so the loop body never runs.
         */
        val c = db.rawQuery(sql, null).apply { moveToFirst() }
        while (!c.isAfterLast) {
            // Keyed by _id, which equals the JSON id because addThExercise writes that id into
            // _id.
            val _id = c.getLongSafeExt("_id")
            // A favorite row with NULL lastUsageTime still passes the query; it is read here as
            // -1, and addThExercise later writes that -1 back as NULL.
            val uData = UserData(
                c.getBooleanSafeExt("isFavorite"),
                c.getStringSafeExt("userComment"),
                c.getLongSafeExt("lastUsageTime")
            )
            uDatas[_id] = uData
            c.moveToNext()
        }
        c.close()
    }

    // we will refill only standard exercises (keep custom added by user)
    db.execSQL("DELETE FROM th_exercise WHERE isAddedByUser = 0 OR isAddedByUser IS NULL;")

    // filling standard exercises
    val json = res.openRawResource(R.raw.exercises).getAllText()
    // getJSONArray throws JSONException if the resource has no exercises array, and by then the
    // delete has already run.
    val joExercises = JSONObject(json).getJSONArray("exercises")

    for (i in 0 until joExercises.length()) {
        val joThExercise = joExercises.getJSONObject(i)
        if (needToSaveUserData) {
            // put user data to json before adding a standard exercise
            uDatas[joThExercise.getLong("id")]?.let {
                // Overwrites whatever the resource holds for these three keys; a null comment
                // removes the key, so optString later yields an empty string and the column
                // becomes NULL.
                joThExercise.put("isFavorite", it.favorite)
                joThExercise.put("userComment", it.comment)
                joThExercise.put("lastUsageTime", it.lastUsageTime)
            }
        }

        addThExercise(db, joThExercise)
    }
}

/**
 * Returns _id of added exercise.
 */
fun addThExercise(db: SQLiteDatabase, joThExercise: JSONObject): Long {
    // Every optional key goes through opt*, so a missing key gives 0, false or an empty string.
    // putOrNull stores false and blank text as NULL but keeps 0 as 0, since only -1 counts as
    // absent. For example, a missing level is stored as 0, while a restored lastUsageTime of -1 is
    // stored as NULL.
    val cv = ContentValues().apply {
        // id is required; getLong throws JSONException when it is absent.
        put("_id", joThExercise.getLong("id"))
        putOrNull("mainMuscleWorked", joThExercise.optInt("mainMuscleWorked"))
        putOrNull("otherMuscles", joThExercise.optString("otherMuscles"))
        putOrNull("mechanicsType", joThExercise.optInt("mechanicsType"))
        putOrNull("type", joThExercise.optInt("type"))
        putOrNull("equipment", joThExercise.optInt("equipment"))
        putOrNull("force", joThExercise.optInt("force"))
        putOrNull("level", joThExercise.optInt("level"))
        putOrNull("alternativeExercises", joThExercise.optString("alternativeExercises"))
        putOrNull("videoUrl", joThExercise.optString("videoUrl"))
        putOrNull("isFavorite", joThExercise.optBoolean("isFavorite"))
        putOrNull("userComment", joThExercise.optString("userComment"))
        putOrNull("lastUsageTime", joThExercise.optLong("lastUsageTime"))
    }

    // insert returns the new row id, or -1 when the insert fails.
    return db.insert("th_exercise", null, cv)
}

/**
 * Refill program, day, exercise tables, from json files.
 */
fun refillThProgramTable(
    res: Resources,
    db: SQLiteDatabase
) {
    db.run {
        execSQL("PRAGMA foreign_keys=1;")
        execSQL("DELETE FROM program WHERE isAddedByUser = 0 OR isAddedByUser IS NULL;")

        val programsStr = res.openRawResource(R.raw.programs).getAllText()
        val joPrograms = JSONObject(programsStr).getJSONArray("programs")
        for (i in 0 until joPrograms.length()) {
            val joProgram = joPrograms.getJSONObject(i) // 1 program
            // The returned row id links each day to its program.
            val prog_id = addProgram(this, joProgram)

            val joDays = joProgram.getJSONArray("days")
            for (j in 0 until joDays.length()) {
                val joDay = joDays.getJSONObject(j) // j+1 day
                // Days are numbered from 1 in JSON order.
                val day_id = addDay(this, prog_id, joDay, (j + 1).toLong())

                val joExercises = joDay.getJSONArray("exercises")
                for (k in 0 until joExercises.length()) {
                    val joExercise = joExercises.getJSONObject(k) // k+1 exercise
                    // An entry with childExercises becomes a root row plus one child row per
                    // element; anything else becomes one straight row. For example, a day listing
                    // a straight exercise and then a two-item superset yields: straight with order
                    // 1, root with order 2, and two children with order 1 and 2 whose parent_id is
                    // the root's id.
                    when (joExercise.has("childExercises")) {
                        true -> { // superset, circuit or drop set
                            val superEx_id = addExerciseAsRoot(
                                this,
                                day_id,
                                (k + 1).toLong()
                            ) // adding an id of superset

                            val joChildExes = joExercise.getJSONArray("childExercises")
                            for (l in 0 until joChildExes.length()) {
                                val joChildEx = joChildExes.getJSONObject(l) // l+1 child exercise
                                addExerciseAsChild(
                                    this,
                                    day_id,
                                    superEx_id,
                                    joChildEx,
                                    (l + 1).toLong()
                                )
                            }
                        }
                        false -> { // usual exercise
                            addExerciseAsStraight(
                                this,
                                day_id,
                                joExercise,
                                (k + 1).toLong()
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns _id of added program.
 */
private fun addProgram(db: SQLiteDatabase, joProgram: JSONObject): Long {
    // id, name and the five string fields are required and throw JSONException when missing; only
    // isPaid is optional, stored as 1 or NULL.
    val cv = ContentValues().apply {
        put("manual_id", joProgram.getInt("id").toLong())
        // name is read as a number and saved as its decimal text.
        put("name", joProgram.getInt("name").toString())
        putOrNull("isPaid", joProgram.optBoolean("isPaid"))
        put("place", joProgram.getString("place"))
        put("gender", joProgram.getString("gender"))
        put("frequency", joProgram.getString("frequency"))
        put("level", joProgram.getString("level"))
        put("purpose", joProgram.getString("purpose"))
    }
    return db.insert("program", null, cv)
}

/**
 * Returns _id of added day.
 */
private fun addDay(
    db: SQLiteDatabase,
    programId: Long,
    joDay: JSONObject,
    orderNum: Long
): Long {
    val cv = ContentValues().apply {
        put("program_id", programId)
        put("name", joDay.getInt("name").toString())
        // comment is set only when description exists; like name, it is read as a number and
        // stored as text.
        if (joDay.has("description")) {
            put("comment", joDay.getInt("description").toString())
        }
        put("order_num", orderNum)
    }
    return db.insert("day", null, cv)
}

/**
 * Usual exercise that isn't a part of superset, circuit or dropset.
 */
private fun addExerciseAsStraight(
    db: SQLiteDatabase,
    dayId: Long,
    joExercise: JSONObject,
    orderNum: Long
) {
    // Measure flags that are false or missing are stored as NULL, as is an empty or missing rule.
    val cv = ContentValues().apply {
        put("day_id", dayId)
        put("th_exercise_id", joExercise.getLong("th_exercise_id"))
        putOrNull("isMeasureWeight", joExercise.optBoolean("isMeasureWeight"))
        putOrNull("isMeasureDistance", joExercise.optBoolean("isMeasureDistance"))
        putOrNull("isMeasureTime", joExercise.optBoolean("isMeasureTime"))
        putOrNull("isMeasureReps", joExercise.optBoolean("isMeasureReps"))
        putOrNull("rule", joExercise.optString("rule", ""))
        put("order_num", orderNum)
    }
    db.insert("exercise", null, cv)
}

/**
 * Parent exercise that is a top of superset, circuit or dropset. This exercise has no other params.
 * Return exercise_id of created row.
 */
private fun addExerciseAsRoot(
    db: SQLiteDatabase,
    dayId: Long,
    orderNum: Long
): Long {
    // Carries no th_exercise_id; children attach to it through the returned id in parent_id.
    val cv = ContentValues().apply {
        put("day_id", dayId)
        put("hasChild", 1)
        put("order_num", orderNum)
    }
    return db.insert("exercise", null, cv)
}

/**
 * Child exercise in superset, circuit or dropset.
 */
private fun addExerciseAsChild(
    db: SQLiteDatabase,
    dayId: Long,
    parentId: Long,
    joChildExercise: JSONObject,
    orderNum: Long
): Long {
    // Same columns as a straight exercise plus parent_id; order_num counts from 1 within the
    // group, not within the day.
    val cv = ContentValues().apply {
        put("day_id", dayId)
        put("parent_id", parentId)
        put("th_exercise_id", joChildExercise.getLong("th_exercise_id"))
        putOrNull("isMeasureWeight", joChildExercise.optBoolean("isMeasureWeight"))
        putOrNull("isMeasureDistance", joChildExercise.optBoolean("isMeasureDistance"))
        putOrNull("isMeasureTime", joChildExercise.optBoolean("isMeasureTime"))
        putOrNull("isMeasureReps", joChildExercise.optBoolean("isMeasureReps"))
        putOrNull("rule", joChildExercise.optString("rule", ""))
        put("order_num", orderNum)
    }
    return db.insert("exercise", null, cv)
}

/**
 * Only the _id column is given, so every other column takes its schema default.
 */
fun refillThBParamTable(db: SQLiteDatabase) {
    db.execSQL("DELETE FROM th_bparam WHERE (isAddedByUser = 0 OR isAddedByUser IS NULL);")
    // Inserts ids 1 through 19.
    for (i in 1..19) {
        db.execSQL("INSERT INTO th_bparam (_id) VALUES ($i);")
    }
}

fun refillThBPoseTable(db: SQLiteDatabase) {
    db.execSQL("DELETE FROM th_bpose WHERE (isAddedByUser = 0 OR isAddedByUser IS NULL);")
    for (i in 1..13) {
        db.execSQL("INSERT INTO th_bpose (_id) VALUES ($i);")
    }
}

fun refillFactTable(db: SQLiteDatabase) {
    // Unlike the two other id-only tables, this delete has no isAddedByUser filter, so every row
    // is removed before ids 1 to 109 are inserted.
    db.execSQL("DELETE FROM fact;")
    for (i in 1..109) {
        db.execSQL("INSERT INTO fact (_id) VALUES ($i);")
    }
}
