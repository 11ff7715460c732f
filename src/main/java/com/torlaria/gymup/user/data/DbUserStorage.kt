/*
 * Stores users as rows of the SQLite table user, using the database held by DbManager, and turns
 * cursor rows into UserSt. Reads build one UserSt per row with createUser, and writes copy the
 * four non-id fields into ContentValues. deleteUser works in a fixed order: it first clears the
 * user's child tables with foreign keys on. It then deletes trainings, and the workouts and sets
 * they leave orphaned, with foreign keys off, and deletes the user row last.
 */
package com.torlaria.gymup.user.data

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.common.utils.getLongByName
import com.torlaria.gymup.common.utils.getStringByName
import com.torlaria.gymup.common.utils.getStringOrNull
import com.torlaria.gymup.database.domain.DbManager

/**
 * {@link UserStorage} implementation
 */
class DbUserStorage(private val dbManager: DbManager) : UserStorage {

    /**
     * Read from dbManager on every access rather than cached, so each call uses whatever database
     * the manager holds at that moment.
     */
    private val db: SQLiteDatabase get() = dbManager.db

    override fun addUser(user: UserSt): Long {
        val values = ContentValues()
        values.put("guid", user.guid)
        values.put("created_at", user.createdAt)
        values.put("name", user.name)
        values.put("comment", user.comment)
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; UserRepoImpl
        // stores that value as the user's id.
        return db.insert("user", null, values)
    }

    override fun getUser(userId: Long): UserSt? {
        db.rawQuery("SELECT * FROM user WHERE _id = $userId;", null).use { c ->
            if (c.moveToFirst()) return createUser(c)
        }
        return null
    }

    override fun getUsers(): List<UserSt> {
        val c = db.rawQuery("SELECT * FROM user;", null)
        val list = mutableListOf<UserSt>()
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            val user = createUser(c)
            list.add(user)
            c.moveToNext()
        }
        c.close()
        return list
    }

    override fun saveUser(user: UserSt) {
        val values = ContentValues()
        values.put("guid", user.guid)
        values.put("created_at", user.createdAt)
        values.put("name", user.name)
        values.put("comment", user.comment)
        // Matches on id only; if no row has that id, update changes nothing and nothing is
        // reported here.
        val whereClause = "_id=" + user.id
        db.update("user", values, whereClause, null)
    }

    override fun deleteUser(userId: Long) {
        db.apply {
            // With foreign keys on, any ON DELETE actions declared by these tables take effect for
            // the rows removed below.
            execSQL("PRAGMA foreign_keys=1;")
            execSQL("DELETE FROM program WHERE user_id=$userId;")
            execSQL("DELETE FROM bparam WHERE user_id=$userId;")
            execSQL("DELETE FROM bphoto WHERE user_id=$userId;")
            execSQL("DELETE FROM note WHERE user_id=$userId;")
            execSQL("DELETE FROM fixday WHERE user_id=$userId;")
            execSQL("DELETE FROM trmonth WHERE user_id=$userId;")
        }
        deleteWorkoutsWithOptimization(userId)
        db.execSQL("DELETE FROM user WHERE _id=$userId")
    }

    /**
     * Deletes the user's trainings with foreign keys off, then removes orphaned workouts and sets in bulk
     */
    private fun deleteWorkoutsWithOptimization(userId: Long) {
        db.apply {
            execSQL("PRAGMA foreign_keys=0;")
            execSQL("DELETE FROM training WHERE user_id=$userId;")
            // Removes every workout whose training no longer exists, for any user, not only those
            // of userId. Sets are then cleared the same way from the remaining workouts, so this
            // order must stay.
            execSQL("DELETE FROM workout WHERE training_id NOT IN (SELECT DISTINCT _id FROM training);")
            execSQL("DELETE FROM set_ WHERE workout_id NOT IN (SELECT DISTINCT _id FROM workout);")
        }
    }

    /**
     * A null name is read as "Unknown", while comment stays nullable.
     */
    private fun createUser(c: Cursor): UserSt = UserSt(
        id = c.getLongByName("_id"),
        guid = c.getStringByName("guid"),
        createdAt = c.getLongByName("created_at"),
        name = c.getStringOrNull("name") ?: "Unknown",
        comment = c.getStringOrNull("comment")
    )
}
