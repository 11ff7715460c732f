/*
 * Stores body photos in the SQLite table bphoto and maps its rows to BPhotoSt and back. Writes
 * build ContentValues from the entity's fields. Reads splice ids, times and limits into SQL text,
 * most of them adding the user's condition. Every read that returns photos turns rows into
 * entities through createBPhoto, so column names are read in one place.
 */
package com.torlaria.gymup.feature.bphoto.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getBlobOrNull
import com.torlaria.gymup.appcore.utils.getIntByName
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringByName
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.bphoto.data.storage.BPhotoStorage
import com.torlaria.gymup.feature.bphoto.data.storage.entity.BPhotoSt
import com.torlaria.gymup.feature.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.feature.bphoto.domain.getResultEndTime
import com.torlaria.gymup.feature.bphoto.domain.getResultStartTime
import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.getSqlCondition

internal class DbBPhotoStorage(
    private val dbManager: DbManager
) : BPhotoStorage {

    /**
     * A getter, not a stored field: each use asks dbManager for its current database.
     */
    private val db : SQLiteDatabase get() = dbManager.db

    override fun addBPhoto(bPhoto: BPhotoSt): Long {
        val cv = ContentValues().apply {
            put("fixDateTime", bPhoto.fixDateTime)
            put("user_id", bPhoto.userId)
            put("photo", bPhoto.photo)
            put("photoNameOnSD", bPhoto.photoNameOnSD)
            put("th_bpose_id", bPhoto.thBPoseId)
            put("comment", bPhoto.comment)
        }
        // Returns the new row's _id from SQLiteDatabase.insert, which is -1 when the insert fails;
        // the entity's id is not written, so the database assigns it.
        return db.insert("bphoto", null, cv)
    }

    override fun getBPhoto(bPhotoId: Long): BPhotoSt? {
        val query = "SELECT * FROM bphoto WHERE _id = $bPhotoId;"
        return getBPhotoByQuery(query)
    }

    override fun getBPhotos(thBPoseId: Long, user: CurrentUser?): List<BPhotoSt> {
        val query = "SELECT * FROM bphoto WHERE th_bpose_id=$thBPoseId AND ${user.getSqlCondition()};"
        return getBPhotosByQuery(query)
    }

    override fun getAllBPhotos(bPhotosFilter: BPhotosFilter?, user: CurrentUser?): List<BPhotoSt> {
        // A null filter selects by the user condition alone. A non-null filter adds its
        // conditions to the user condition.
        val condition = bPhotosFilter?.let {
            // Example: start 100, end 200 and pose 5 give "user condition AND fixDateTime >= 100
            // AND fixDateTime <= 200 AND th_bpose_id = 5"; both bounds are inclusive and any null
            // part is left out.
            val conditions = mutableListOf<String>().also { result ->
                result.add(user.getSqlCondition())
                it.getResultStartTime()?.let { resultStartTime ->
                    result.add("fixDateTime >= $resultStartTime")
                }
                it.getResultEndTime()?.let { resultEndTime ->
                    result.add("fixDateTime <= $resultEndTime")
                }
                it.thBPoseId?.let { thBPoseId ->
                    result.add("th_bpose_id = $thBPoseId")
                }
            }
            conditions.joinToString(" AND ")
        } ?: user.getSqlCondition()

        val c = db.query("bphoto", null, condition, null, null, null, "fixDateTime ASC")

        val result = mutableListOf<BPhotoSt>()
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty list is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            result.add(createBPhoto(c))
            c.moveToNext()
        }
        c.close()
        return result
    }

    /**
     * Both bounds are exclusive here: a photo fixed exactly at after or before is not returned,
     * unlike the inclusive filter bounds above.
     */
    override fun getBPhotosInPeriod(after: Long, before: Long, user: CurrentUser?): List<BPhotoSt> {
        val query =
            "SELECT * FROM bphoto WHERE fixDateTime > $after AND fixDateTime < $before AND ${user.getSqlCondition()} ORDER BY fixDateTime;"
        return getBPhotosByQuery(query)
    }

    /**
     * Newest first, so a limit of 3 returns the user's three most recent photos.
     */
    override fun getLastBPhotos(limit: Int, user: CurrentUser?): List<BPhotoSt> {
        val query =
            "SELECT * FROM bphoto WHERE ${user.getSqlCondition()} ORDER BY fixDateTime DESC LIMIT $limit;"
        return getBPhotosByQuery(query)
    }

    /**
     * Counts how often each non-empty comment text occurs across the whole table, with no user
     * condition, giving one CommentSt per distinct text.
     */
    override fun getComments(): List<CommentSt> {
        val result = mutableListOf<CommentSt>()
        val c = db.rawQuery(
            "SELECT comment, COUNT(*) AS amount FROM bphoto " +
                    "WHERE comment IS NOT NULL AND comment <> '' " +
                    "GROUP BY comment;", null
        )
        c.moveToFirst()
        while (!c.isAfterLast) {
            result.add(
                CommentSt(
                    c.getStringByName("comment"),
                    c.getIntByName("amount"),
                    null
                )
            )
            c.moveToNext()
        }
        c.close()
        return result
    }

    override fun findLastUsageTime(thBPoseId: Long, user: CurrentUser?): Long {
        val query =
            "SELECT MAX(fixDateTime) FROM bphoto WHERE th_bpose_id = $thBPoseId AND ${user.getSqlCondition()};"
        // The aggregate yields one row whose first column is the latest fixDateTime for the pose
        // and user; 0L is returned when no row can be read.
        return db.rawQuery(query, null).use { cursor ->
            if (cursor.moveToFirst()) cursor.getLong(0) else 0L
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
        // Overwrites all six columns of the row with the entity's id, storing null for null
        // fields; no row changes if that id is absent.
        db.update("bphoto", cv, "_id=${bPhoto.id}", null)
    }

    override fun deleteBPhoto(bPhotoId: Long, photoNameOnSD: String?) {
        val sql = "DELETE FROM bphoto WHERE _id=$bPhotoId"
        db.execSQL(sql)
    }

    /**
     * Reads only the first row, so a query matching several rows still yields one photo, and null
     * when none match; use closes the cursor.
     */
    private fun getBPhotoByQuery(query: String): BPhotoSt? {
        return db.rawQuery(query, null).use { c ->
            if (c.moveToFirst()) createBPhoto(c) else null
        }
    }

    private fun getBPhotosByQuery(query: String): List<BPhotoSt> {
        val bPhotos = mutableListOf<BPhotoSt>()
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            bPhotos.add(createBPhoto(c))
            c.moveToNext()
        }
        c.close()
        return bPhotos
    }

    /**
     * Columns are read by name, so the column order of SELECT * does not matter; a null
     * fixDateTime becomes 0 while other nullable columns stay null.
     */
    private fun createBPhoto(c: Cursor): BPhotoSt = BPhotoSt(
        id = c.getLongByName("_id"),
        userId = c.getLongOrNull("user_id"),
        fixDateTime = c.getLongOrNull("fixDateTime") ?: 0,
        thBPoseId = c.getLongOrNull("th_bpose_id"),
        photo = c.getBlobOrNull("photo"),
        photoNameOnSD = c.getStringOrNull("photoNameOnSD"),
        comment = c.getStringOrNull("comment")
    )
}
