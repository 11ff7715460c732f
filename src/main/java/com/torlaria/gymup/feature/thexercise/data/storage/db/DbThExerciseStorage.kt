/*
 * Reads and writes exercise rows in the th_exercise table through the current dbManager.db handle.
 * add and saveThExercise map every ThExerciseSt field to the same column set, and createThExercise
 * maps a cursor row back by column name, so all lookups can use SELECT *. Single-row lookups
 * return the first match or null, and list lookups return an empty list when nothing matches.
 * Usage time is derived from the workout table by findLastUsageTime and stored separately through
 * saveLastUsageTime. replaceThExercise repoints the referencing tables exercise, workout and
 * equip_cfg to another exercise id.
 */
package com.torlaria.gymup.feature.thexercise.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getBooleanOrFalse
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.thexercise.data.entity.ThExerciseSt
import com.torlaria.gymup.feature.thexercise.domain.ThExercisesFilter

class DbThExerciseStorage(private val dbManager: DbManager) : ThExerciseStorage {
    private val db get() = dbManager.db

    /**
     * A max() query always yields one row, so the 0L fallback applies only if the cursor has no
     * row at all.
     */
    override fun getMaxId(): Long {
        db.rawQuery("SELECT max(_id) as max_id FROM th_exercise;", null).use { c ->
            if (c.moveToFirst()) {
                return c.getLong(0)
            }
        }
        return 0L
    }

    /** @return row id of the added thExercise */
    override fun add(thExercise: ThExerciseSt): Long {
        val cv = ContentValues()
        cv.put("_id", thExercise.id)
        cv.put("name", thExercise.name)
        cv.put("guide", thExercise.guide)
        cv.put("mainMuscleWorked", thExercise.mainMuscleWorked)
        cv.put("otherMuscles", thExercise.otherMuscles)
        cv.put("mechanicsType", thExercise.mechanicsType)
        cv.put("type", thExercise.type)
        cv.put("equipment", thExercise.equipment)
        cv.put("force", thExercise.force)
        cv.put("level", thExercise.level)
        cv.put("alternativeExercises", thExercise.alternativeExercises)
        cv.put("videoUrl", thExercise.videoUrl)
        cv.put("isAddedByUser", thExercise.isAddedByUser)
        cv.put("isFavorite", thExercise.isFavorite)
        cv.put("userComment", thExercise.userComment)
        cv.put("lastUsageTime", thExercise.lastUsageTime)
        cv.put("photos", thExercise.photosIds)
        cv.put("archTime", thExercise.archTime)
        cv.put("guid", thExercise.guid)
        cv.put("color", thExercise.color)

        return db.insert("th_exercise", null, cv)
    }

    /**
     * Turns on SQLite foreign-key enforcement for this connection before the delete, so
     * constraints declared on referencing tables take effect for it.
     */
    override fun delete(thExerciseId: Long) {
        db.execSQL("PRAGMA foreign_keys=1;")
        db.execSQL("DELETE FROM th_exercise WHERE _id=$thExerciseId")
    }

    /**
     * Leaves both th_exercise rows in place; only the references in these three tables move to
     * thExerciseIdTo.
     */
    override fun replaceThExercise(thExerciseIdFrom: Long, thExerciseIdTo: Long) {
        db.execSQL("UPDATE exercise SET th_exercise_id=$thExerciseIdTo WHERE th_exercise_id=$thExerciseIdFrom")
        db.execSQL("UPDATE workout SET th_exercise_id=$thExerciseIdTo WHERE th_exercise_id=$thExerciseIdFrom")
        db.execSQL("UPDATE equip_cfg SET th_exercise_id=$thExerciseIdTo WHERE th_exercise_id=$thExerciseIdFrom")
    }

    /**
     * The subquery finds the latest finishDateTime among this exercise's workouts, and the outer
     * query returns that same value. If the exercise has no workouts, MAX gives NULL, "= NULL"
     * matches no row, and the result is 0L.
     */
    override fun findLastUsageTime(thExerciseId: Long): Long {
        // выбираем из тренировок с данным th_ex_id ту тренировку, у которой finishDateTime макс.
        // и берем ее finishDateTime
        val sql = ("SELECT finishDateTime FROM workout"
                + " WHERE finishDateTime = (SELECT MAX(finishDateTime) FROM workout WHERE th_exercise_id = " + thExerciseId + ");")
        db.rawQuery(sql, null).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getLong(0)
            }
        }
        return 0L
    }

    /**
     * Changes only the lastUsageTime column and leaves every other column untouched.
     */
    override fun saveLastUsageTime(thExerciseId: Long, time: Long) {
        val cv = ContentValues()
        cv.put("lastUsageTime", time)
        db.update("th_exercise", cv, "_id=$thExerciseId", null)
    }

    override fun getThExercise(thExerciseId: Long): ThExerciseSt? {
        return getThExerciseByQuery("SELECT * FROM th_exercise WHERE _id = $thExerciseId;")
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so ab'c
     * becomes 'ab''c'.
     */
    override fun getThExerciseByGuid(guid: String): ThExerciseSt? {
        val safeGuid = DatabaseUtils.sqlEscapeString(guid)
        return getThExerciseByQuery("SELECT * FROM th_exercise WHERE guid = $safeGuid;")
    }

    /**
     * Needs an exact, case-sensitive name match by SQLite's default comparison; when several rows
     * share the name, the first one returned is used.
     */
    override fun getThExerciseByName(name: String): ThExerciseSt? {
        val safeName = DatabaseUtils.sqlEscapeString(name)
        db.rawQuery("SELECT * FROM th_exercise WHERE name=$safeName;", null).use { c ->
            if (c.moveToFirst()) {
                return createThExercise(c)
            }
        }
        return null
    }

    /**
     * A null filter gives a null selection, so every row is returned, in no defined order.
     * getCondition must yield a condition without the WHERE keyword. On an empty table isAfterLast
     * is already true, so the list stays empty.
     */
    override fun getThExercises(filter: ThExercisesFilter?): List<ThExerciseSt> {
        val thExercises: MutableList<ThExerciseSt> = arrayListOf()
        val c = db.query("th_exercise", null, filter?.getCondition(), null, null, null, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            thExercises.add(createThExercise(c))
            c.moveToNext()
        }
        c.close()
        return thExercises
    }

    override fun getUserThExercises(): List<ThExerciseSt> {
        return getThExercisesByQuery("SELECT * FROM th_exercise WHERE isAddedByUser == 1 ORDER BY name;")
    }

    /**
     * lastUsageTime > 0 excludes both never-used rows (NULL) and zero times, and the most recent
     * rows come first.
     */
    override fun getLastThExercises(limit: Int): List<ThExerciseSt> {
        val sql = ("SELECT * FROM th_exercise WHERE lastUsageTime > 0 ORDER BY lastUsageTime DESC"
                + " LIMIT " + limit + ";")
        return getThExercisesByQuery(sql)
    }

    /**
     * Rows with no main muscle are ordered by recent use, then favourites, then name.
     */
    override fun getThExercisesWithoutMuscles(): List<ThExerciseSt> {
        val sql = ("SELECT * FROM th_exercise WHERE mainMuscleWorked IS NULL"
                + " ORDER BY lastUsageTime DESC, isFavorite DESC, name;")
        return getThExercisesByQuery(sql)
    }

    /**
     * Overwrites every listed column of the row with this id, including setting nulls, so pass a
     * fully loaded entity to avoid clearing stored fields.
     */
    override fun saveThExercise(thExercise: ThExerciseSt) {
        val cv = ContentValues()
        cv.put("_id", thExercise.id)
        cv.put("name", thExercise.name)
        cv.put("guide", thExercise.guide)
        cv.put("mainMuscleWorked", thExercise.mainMuscleWorked)
        cv.put("otherMuscles", thExercise.otherMuscles)
        cv.put("mechanicsType", thExercise.mechanicsType)
        cv.put("type", thExercise.type)
        cv.put("equipment", thExercise.equipment)
        cv.put("force", thExercise.force)
        cv.put("level", thExercise.level)
        cv.put("alternativeExercises", thExercise.alternativeExercises)
        cv.put("videoUrl", thExercise.videoUrl)
        cv.put("isAddedByUser", thExercise.isAddedByUser)
        cv.put("isFavorite", thExercise.isFavorite)
        cv.put("userComment", thExercise.userComment)
        cv.put("lastUsageTime", thExercise.lastUsageTime)
        cv.put("photos", thExercise.photosIds)
        cv.put("archTime", thExercise.archTime)
        cv.put("guid", thExercise.guid)
        cv.put("color", thExercise.color)

        db.update("th_exercise", cv, "_id=${thExercise.id}", null)
    }

    /**
     * Returns th_exercise from SQL query in DB or null if it is not found
     * @param query - full SQL query with ";" char in the end
     */
    private fun getThExerciseByQuery(query: String): ThExerciseSt? {
        db.rawQuery(query, null).use { c ->
            if (c.moveToFirst()) {
                return createThExercise(c)
            }
        }
        return null
    }

    /**
     * @param sql - full SQL query with ";" char in the end
     * */
    private fun getThExercisesByQuery(sql: String): List<ThExerciseSt> {
        val thExercises: MutableList<ThExerciseSt> = arrayListOf()
        db.rawQuery(sql, null).also { c ->
            c.moveToFirst()
            while (!c.isAfterLast) {
                thExercises.add(createThExercise(c))
                c.moveToNext()
            }
            c.close()
        }
        return thExercises
    }

    /**
     * Columns are looked up by name, so the query must include every column read here. Boolean
     * columns fall back to false, and the rest fall back to null.
     */
    private fun createThExercise(c: Cursor): ThExerciseSt {
        return ThExerciseSt(
            id = c.getLongByName("_id"),
            isAddedByUser = c.getBooleanOrFalse("isAddedByUser"),
            name = c.getStringOrNull("name"),
            mainMuscleWorked = c.getIntOrNull("mainMuscleWorked"),
            otherMuscles = c.getStringOrNull("otherMuscles"),
            mechanicsType = c.getIntOrNull("mechanicsType"),
            type = c.getIntOrNull("type"),
            equipment = c.getIntOrNull("equipment"),
            force = c.getIntOrNull("force"),
            level = c.getIntOrNull("level"),
            guide = c.getStringOrNull("guide"),
            alternativeExercises = c.getStringOrNull("alternativeExercises"),
            videoUrl = c.getStringOrNull("videoUrl"),
            isFavorite = c.getBooleanOrFalse("isFavorite"),
            userComment = c.getStringOrNull("userComment"),
            lastUsageTime = c.getLongOrNull("lastUsageTime"),
            photosIds = c.getStringOrNull("photos"),
            archTime = c.getLongOrNull("archTime"),
            guid = c.getStringOrNull("guid"),
            color = c.getIntOrNull("color")
        )
    }
}
