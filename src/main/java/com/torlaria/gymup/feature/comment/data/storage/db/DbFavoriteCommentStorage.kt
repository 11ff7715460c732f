/*
 * Stores favorite comments in the favoriteComment SQLite table reached through DbManager. Inserts
 * write only the comment and type columns, so the database assigns the row id, which is returned
 * to the caller. Reads and deletes build SQL by inlining the numeric type or id. Each result row
 * becomes a FavoriteCommentSt, and a null comment or type becomes an empty string or 0.
 */
package com.torlaria.gymup.feature.comment.data.storage.db

import android.content.ContentValues
import android.database.Cursor

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.comment.data.storage.FavoriteCommentStorage
import com.torlaria.gymup.feature.comment.data.storage.entity.FavoriteCommentSt

class DbFavoriteCommentStorage(private val dbManager: DbManager) :
    FavoriteCommentStorage {

    /**
     * Read from dbManager on every access rather than cached, so each call uses whatever database
     * DbManager holds at that moment.
     */
    private val db
        get() = dbManager.db

    override fun addFavoriteComment(favoriteComment: FavoriteCommentSt): Long {
        val cv = ContentValues()
        cv.put("comment", favoriteComment.comment)
        cv.put("type", favoriteComment.type)
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return db.insert("favoriteComment", null, cv)
    }

    override fun getFavoriteComments(type: Int): List<FavoriteCommentSt> {
        val query =
            "SELECT * FROM favoriteComment WHERE type=$type;"
        return getFavoriteCommentsByQuery(query)
    }

    override fun deleteFavoriteComment(favoriteCommentId: Long) {
        db.execSQL(
            "DELETE FROM favoriteComment " +
                    "WHERE _id=$favoriteCommentId"
        )
    }

    /**
     * Returns only the first row, or null when the query yields no rows; use closes the cursor on
     * either return.
     */
    private fun getFavoriteCommentByQuery(query: String): FavoriteCommentSt? {
        db.rawQuery(query, null).use { cursor ->
            if (cursor.moveToFirst()) {
                return getFavoriteComment(cursor)
            }
            return null
        }
    }

    private fun getFavoriteCommentsByQuery(query: String): List<FavoriteCommentSt> {
        val list = mutableListOf<FavoriteCommentSt>()
        val cursor = db.rawQuery(query, null)
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            list.add(getFavoriteComment(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    private fun getFavoriteComment(c: Cursor): FavoriteCommentSt {
        return FavoriteCommentSt(
            id = c.getLongByName("_id"),
            comment = c.getStringOrNull("comment")
                ?: "",
            type = c.getIntOrNull("type") ?: 0
        )
    }
}
