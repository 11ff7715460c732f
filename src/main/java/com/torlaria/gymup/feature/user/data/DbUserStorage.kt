/*
 * Stores user rows in the SQLite user table through the DbManager connection and maps each row to
 * UserSt via createUser. Rows are addressed by _id. Deletion clears the user's records in linked
 * tables before the user row itself.
 */
package com.torlaria.gymup.feature.user.data

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getStringByName
import com.torlaria.gymup.appcore.utils.getStringOrNull

class DbUserStorage(
    private val dbManager: DbManager,
) : UserStorage {

    private val db: SQLiteDatabase
        get() = dbManager.db

    override fun addUser(user: UserSt): Long {
        val userValues = ContentValues().apply {
            put("guid", user.guid)
            put("created_at", user.createdAt)
            put("name", user.name)
            put("comment", user.comment)
        }
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; user.id is not written,
        // so the table assigns the id.
        return db.insert("user", null, userValues)
    }

    override fun getUser(userId: Long): UserSt? {
        // An empty result leaves moveToFirst false and yields null, and use closes the cursor
        // either way.
        return db.rawQuery(
            "SELECT * FROM user WHERE _id = $userId;",
            null
        ).use { cursor ->
            if (cursor.moveToFirst()) createUser(cursor) else null
        }
    }

    override fun getUsers(): List<UserSt> {
        val cursor = db.rawQuery(
            "SELECT * FROM user;",
            null
        )
        val list = mutableListOf<UserSt>()
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop adds
        // nothing and an empty list comes back.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val item = createUser(cursor)
            list += item
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    override fun saveUser(user: UserSt) {
        val userValues = ContentValues().apply {
            put("guid", user.guid)
            put("created_at", user.createdAt)
            put("name", user.name)
            put("comment", user.comment)
        }
        // Every column but _id is overwritten, guid included; if no row matches, nothing changes
        // and no error is raised.
        val where = "_id=" + user.id
        db.update("user", userValues, where, null)
    }

    override fun deleteUser(userId: Long) {
        // We want to enable foreign_keys constraint to manage deleting
        // OTHER entities linked with this user
        db.execSQL("PRAGMA foreign_keys=1;")

        // Foreign keys are on here, so any ON DELETE rules in the schema act on this delete and
        // the ones after it.
        db.execSQL("DELETE FROM program WHERE user_id=$userId;")

        // delete the user's other linked records
        db.execSQL("DELETE FROM bparam WHERE user_id=$userId;")
        db.execSQL("DELETE FROM bphoto WHERE user_id=$userId;")
        db.execSQL("DELETE FROM note WHERE user_id=$userId;")
        db.execSQL("DELETE FROM fixday WHERE user_id=$userId;")
        db.execSQL("DELETE FROM trmonth WHERE user_id=$userId;")
        // This helper switches foreign_keys off, and it stays off for the user delete below.
        deleteWorkoutsWithOptimization(userId)

        // deleting user
        db.execSQL("DELETE FROM user WHERE _id=$userId");
    }

    /**
     * Deletes the user's trainings, then every workout whose training is gone, then every set
     * whose workout is gone; each step finds orphans left by the one before. For example, training
     * 10 with workout 20 and sets 30 and 31 is cleared in three passes.
     */
    private fun deleteWorkoutsWithOptimization(userId: Long) {
        // Turn OFF foreign_keys checks to manually delete only needed trainings, workouts, sets
        db.execSQL("PRAGMA foreign_keys=0;")

        val sqlDeleteTrainings =
            "DELETE FROM training WHERE user_id=$userId;"
        db.execSQL(sqlDeleteTrainings)
        val sqlDeleteWorkouts =
            "DELETE FROM workout WHERE training_id NOT IN (" +
                    "SELECT DISTINCT _id FROM training);"
        db.execSQL(sqlDeleteWorkouts)
        val sqlDeleteSets =
            "DELETE FROM set_ WHERE workout_id NOT IN (" +
                    "SELECT DISTINCT _id FROM workout);"
        db.execSQL(sqlDeleteSets)
    }

    private fun createUser(c: Cursor): UserSt {
        // A null name column becomes "Unknown", while a null comment stays null.
        return UserSt(
            id = c.getLongByName("_id"),
            guid = c.getStringByName("guid"),
            createdAt = c.getLongByName("created_at"),
            name = c.getStringOrNull("name") ?: "Unknown",
            comment = c.getStringOrNull("comment"),
        )
    }

}
