/*
 * Keeps favorite comments in the SQLite table favoriteComment, reached through DbManager on every
 * access. An insert writes only comment and type, so the database assigns _id, and that id is
 * returned to the caller. A read turns each matching cursor row into a FavoriteCommentSt.
 */
package com.torlaria.gymup.comment.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.comment.data.storage.FavoriteCommentStorage
import com.torlaria.gymup.comment.data.storage.entity.FavoriteCommentSt
import com.torlaria.gymup.common.utils.getIntOrNull
import com.torlaria.gymup.common.utils.getLongByName
import com.torlaria.gymup.common.utils.getStringOrNull
import com.torlaria.gymup.database.domain.DbManager

class DbFavoriteCommentStorage(private val dbManager: DbManager) : FavoriteCommentStorage {

    /**
     * The getter asks dbManager for the database on every use instead of keeping a reference.
     */
    private val db: SQLiteDatabase get() = dbManager.db

    override fun addFavoriteComment(favoriteComment: FavoriteCommentSt): Long {
        val cv = ContentValues().apply {
            put("comment", favoriteComment.comment)
            put("type", favoriteComment.type)
        }
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. The id field of
        // the entity is ignored here.
        return db.insert("favoriteComment", null, cv)
    }

    override fun getFavoriteComments(type: Int): List<FavoriteCommentSt> {
        // The Int type code is put straight into the SQL text.
        return getFavoriteCommentsByQuery("SELECT * FROM favoriteComment WHERE type=$type;")
    }

    override fun deleteFavoriteComment(favoriteCommentId: Long) {
        val sql = "DELETE FROM favoriteComment WHERE _id=$favoriteCommentId"
        db.execSQL(sql)
    }

    private fun getFavoriteCommentByQuery(query: String): FavoriteCommentSt? {
        return db.rawQuery(query, null).use { cursor ->
            if (cursor.moveToFirst()) createFavoriteComment(cursor) else null
        }
    }

    private fun getFavoriteCommentsByQuery(query: String): List<FavoriteCommentSt> {
        val favoriteComments = mutableListOf<FavoriteCommentSt>()
        val c = db.rawQuery(query, null)
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            favoriteComments.add(createFavoriteComment(c))
            c.moveToNext()
        }
        c.close()
        return favoriteComments
    }

    /**
     * A null comment becomes an empty string and a null type becomes 0, so every row yields an
     * entity.
     */
    private fun createFavoriteComment(c: Cursor): FavoriteCommentSt = FavoriteCommentSt(
        id = c.getLongByName("_id"),
        comment = c.getStringOrNull("comment") ?: "",
        type = c.getIntOrNull("type") ?: 0
    )
}
