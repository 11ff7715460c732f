/*
 * Keeps body photos in the SQLite table bphoto of the database exposed by DbManager. Inserts and
 * updates go through ContentValues, and deletes go through a raw DELETE. Reads inline ids, times
 * and the user's SQL condition into query text, and every row is mapped by createBPhoto.
 * Single-row and multi-row reads share getBPhotoByQuery and getBPhotosByQuery, while getAllBPhotos
 * uses db.query and two queries aggregate instead of listing rows.
 */
package com.torlaria.gymup.bphoto.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.bphoto.data.storage.BPhotoStorage
import com.torlaria.gymup.bphoto.data.storage.entity.BPhotoSt
import com.torlaria.gymup.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.bphoto.domain.getResultEndTime
import com.torlaria.gymup.bphoto.domain.getResultStartTime
import com.torlaria.gymup.common.data.storage.entity.CommentSt
import com.torlaria.gymup.common.utils.getIntByName
import com.torlaria.gymup.common.utils.getBlobOrNull
import com.torlaria.gymup.common.utils.getLongByName
import com.torlaria.gymup.common.utils.getLongOrNull
import com.torlaria.gymup.common.utils.getStringByName
import com.torlaria.gymup.common.utils.getStringOrNull
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.user.domain.CurrentUser
import com.torlaria.gymup.user.domain.getSqlCondition
import kotlin.io.use

class DbBPhotoStorage(private val dbManager: DbManager) : BPhotoStorage {
    /**
     * This is resolved through dbManager on each access rather than cached, so the storage always
     * uses whatever database DbManager currently exposes.
     */
    private val db: SQLiteDatabase
        get() = dbManager.db

    override fun addBPhoto(bPhoto: BPhotoSt): Long {
        val cv = ContentValues().apply {
            put("fixDateTime", bPhoto.fixDateTime)
            put("user_id", bPhoto.userId)
            put("photo", bPhoto.photo)
            put("photoNameOnSD", bPhoto.photoNameOnSD)
            put("th_bpose_id", bPhoto.thBPoseId)
            put("comment", bPhoto.comment)
        }
        // insert returns the new row id, or -1 on error, and that value goes unchanged to the
        // repository as the photo id.
        return db.insert("bphoto", null, cv)
    }

    override fun getBPhoto(bPhotoId: Long): BPhotoSt? {
        val sql = "SELECT * FROM bphoto WHERE _id = ${bPhotoId};"
        return getBPhotoByQuery(sql)
    }

    override fun getBPhotos(thBPoseId: Long, user: CurrentUser): List<BPhotoSt> {
        val sql = "SELECT * FROM bphoto" +
                " WHERE th_bpose_id=" + thBPoseId +
                " AND " + user.getSqlCondition() + ";"
        return getBPhotosByQuery(sql)
    }

    override fun getAllBPhotos(bPhotosFilter: BPhotosFilter?, user: CurrentUser): List<BPhotoSt> {
        // Without a filter, where stays null and db.query applies no selection, so rows of every
        // user are returned.
        var where: String? = null
        bPhotosFilter?.let { filter ->
            val conditions = mutableListOf<String>().apply {
                // The user condition always comes first. Start, end and pose terms follow only
                // when non-null, joined with AND, so start 1000 and pose 7 give "<user condition>
                // AND fixDateTime >= 1000 AND th_bpose_id = 7".
                add(user.getSqlCondition())
                filter.getResultStartTime()?.let { add("fixDateTime >= $it") }
                filter.getResultEndTime()?.let { add("fixDateTime <= $it") }
                filter.thBPoseId?.let { add("th_bpose_id = $it") }
            }
            where = conditions.joinToString(" AND ")
        }
        val c: Cursor = db.query("bphoto", null, where, null, null, null, "fixDateTime ASC")
        return mutableListOf<BPhotoSt>().apply {
            // On an empty result the cursor is already after the last row, so the loop is skipped
            // and an empty list is returned.
            c.moveToFirst()
            while (!c.isAfterLast) {
                add(createBPhoto(c))
                c.moveToNext()
            }
            c.close()
        }
    }

    override fun getBPhotosInPeriod(after: Long, before: Long, user: CurrentUser): List<BPhotoSt> {
        // Both bounds are exclusive here, whereas the filter bounds in getAllBPhotos are
        // inclusive.
        val sql = "SELECT * FROM bphoto" +
                " WHERE fixDateTime > $after AND fixDateTime < $before AND ${user.getSqlCondition()} ORDER BY fixDateTime;"
        return getBPhotosByQuery(sql)
    }

    override fun getLastBPhotos(limit: Int, user: CurrentUser): List<BPhotoSt> {
        // Newest first, so limit 3 returns the user's three latest photos.
        val sql = "SELECT * FROM bphoto" +
                " WHERE ${user.getSqlCondition()}" +
                " ORDER BY fixDateTime DESC" +
                " LIMIT $limit;"
        return getBPhotosByQuery(sql)
    }

    override fun getComments(): List<CommentSt> {
        val comments: MutableList<CommentSt> = mutableListOf()
        // NULL and empty comments are left out, and each distinct text gives one row with its
        // count, so three photos commented front yield one row with amount 3.
        val sql =
            "SELECT comment, COUNT(*) AS amount FROM bphoto WHERE comment IS NOT NULL AND comment <> '' GROUP BY comment;"
        val c: Cursor = db.rawQuery(sql, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            comments.add(
                CommentSt(
                    text = c.getStringByName("comment"),
                    amount = c.getIntByName("amount"),
                    null
                )
            )
            c.moveToNext()
        }
        c.close()
        return comments
    }

    override fun findLastUsageTime(thBPoseId: Long, user: CurrentUser): Long {
        val sql =
            "SELECT MAX(fixDateTime) FROM bphoto WHERE th_bpose_id = $thBPoseId AND ${user.getSqlCondition()};"
        db.rawQuery(sql, null).use {
            // The aggregate yields one row even when no photo matches. use closes the cursor when
            // return leaves the block.
            return if (it.moveToFirst()) it.getLong(0) else 0
        }
    }

    override fun saveBPhoto(bPhoto: BPhotoSt) {
        val cv = ContentValues().apply {
            put("fixDateTime", bPhoto.fixDateTime)
            put("user_id", bPhoto.userId)
            put("th_bpose_id", bPhoto.thBPoseId)
            put("photo", bPhoto.photo)
            put("photoNameOnSD", bPhoto.photoNameOnSD)
            put("comment", bPhoto.comment)
        }
        // All six columns are overwritten, nulls included. An id that matches no row changes
        // nothing and raises no error.
        db.update("bphoto", cv, "_id=" + bPhoto.id, null)
    }

    override fun deleteBPhoto(bPhotoId: Long, photoNameOnSD: String?) {
        // Only the row is removed here; the repository deletes the file itself.
        val sql = "DELETE FROM bphoto WHERE _id=$bPhotoId"
        db.execSQL(sql)
    }

    private fun getBPhotoByQuery(query: String): BPhotoSt? {
        // Only the first row is mapped, and no row gives null.
        db.rawQuery(query, null).use {
            return if (it.moveToFirst()) {
                createBPhoto(it)
            } else {
                null
            }
        }
    }

    private fun getBPhotosByQuery(query: String): List<BPhotoSt> {
        val list: MutableList<BPhotoSt> = mutableListOf()
        val c: Cursor = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            list.add(createBPhoto(c))
            c.moveToNext()
        }
        c.close()
        return list
    }

    /**
     * Columns are read by name, so the column order of SELECT * does not matter. A NULL
     * fixDateTime becomes 0, while the other nullable columns stay null.
     */
    private fun createBPhoto(c: Cursor) = BPhotoSt(
        id = c.getLongByName("_id"),
        userId = c.getLongOrNull("user_id"),
        fixDateTime = c.getLongOrNull("fixDateTime") ?: 0,
        thBPoseId = c.getLongOrNull("th_bpose_id"),
        photo = c.getBlobOrNull("photo"),
        photoNameOnSD = c.getStringOrNull("photoNameOnSD"),
        comment = c.getStringOrNull("comment")
    )
}
