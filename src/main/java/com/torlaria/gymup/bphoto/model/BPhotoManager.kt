/*
 * Stores and queries body-photo rows in the bphoto table, and tells listeners which row changed.
 * Each write (addBPhoto, deleteBphoto) ends by emitting the row id on a shared flow, which UI code
 * collects through listenBPhotoChange; other code can also emit an id directly with
 * registerBPhotoChanged. The read methods build SQL from their arguments, turn each cursor row
 * into a BPhoto and close the cursor before returning. getBPhotos narrows a date to one local day
 * and then hands the work to getBPhotosInPeriod.
 */
package com.torlaria.gymup.bphoto.model

import android.content.ContentValues
import android.text.TextUtils
import com.torlaria.gymup.bpose.model.ThBPose
import com.torlaria.gymup.comment.model.Comment
import com.torlaria.gymup.comment.model.CommentManager
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.DbManager
import com.torlaria.gymup.common.model.StorageHelper
import java.io.File
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import timber.log.Timber

object BPhotoManager {

    private val app = GymupApp.get()

    /**
     * The flow has no replay, so only collectors active at emission time see an id. With
     * DROP_OLDEST, tryEmit never fails for lack of room; a collector more than 10 ids behind loses
     * the oldest ones.
     */
    private val bPhotoChangeFlow =
            MutableSharedFlow<Long>(extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun listenBPhotoChange(): SharedFlow<Long> = bPhotoChangeFlow.asSharedFlow()

    /**
     * Returns tryEmit's result without suspending, so plain non-coroutine code can call this.
     */
    fun registerBPhotoChanged(bPhotoId: Long): Boolean {
        return bPhotoChangeFlow.tryEmit(bPhotoId)
    }

    /**
     * A value of -1 or null means unset, and such columns are left out of the insert. A comment
     * made only of whitespace or control characters is not stored.
     */
    fun addBPhoto(bPhoto: BPhoto) {
        val v = ContentValues()
        if (bPhoto.fixDateTime != -1L) {
            v.put("fixDateTime", bPhoto.fixDateTime)
        }
        if (bPhoto.photo != null) {
            v.put("photo", bPhoto.photo)
        }
        if (bPhoto.photoNameOnSD != null) {
            v.put("photoNameOnSD", bPhoto.photoNameOnSD)
        }
        if (bPhoto.thBPoseId != -1L) {
            v.put("th_bpose_id", bPhoto.thBPoseId)
        }
        if (bPhoto.comment != null && bPhoto.comment.trim { it <= ' ' } != "") {
            v.put("comment", bPhoto.comment)
        }
        // Writes the new row id back into the object. SQLiteDatabase.insert returns -1 when the
        // insert fails, and that -1 is still emitted below.
        bPhoto._id = DbManager.db.insert("bphoto", null, v)

        // Only moves the pose's in-memory lastUsageTime forward, never back: a value of 1000
        // becomes 5000 for a photo fixed at 5000. Nothing here writes it to the database.
        bPhoto.thBPose?.let {
            if (it.lastUsageTime < bPhoto.fixDateTime) {
                it.lastUsageTime = bPhoto.fixDateTime
            }
        }

        registerBPhotoChanged(bPhoto._id)
    }

    fun deleteBphoto(bPhoto: BPhoto) {
        DbManager.db
            .execSQL("DELETE FROM bphoto WHERE _id=${bPhoto._id}")
        // Any exception from building or deleting the file is logged and swallowed, so the change
        // event below is still emitted after the row is gone.
        try {
            val file = File(StorageHelper.NEW_PHOTOS_DIR, bPhoto.photoNameOnSD)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        registerBPhotoChanged(bPhoto._id)
    }

    /**
     * Counts rows per distinct non-empty comment. For example, three photos saying "front" and one
     * saying "side" give two items, with usedAmount 3 and 1. Favorite comments never used on a
     * photo are not included.
     */
    fun getPhotosComments(): List<Comment> {
        val result = mutableListOf<Comment>()
        val favoriteComments = CommentManager.getFavoriteComments(Comment.TYPE_BPHOTO)

        val query = "SELECT " +
                "comment, " +
                "COUNT(*) AS amount" +
                " FROM bphoto" +
                " WHERE comment IS NOT NULL" +
                " AND comment <> ''" +
                " GROUP BY comment;"
            val c = DbManager.db.rawQuery(query, null)
        // On an empty result isAfterLast is already true, so the loop adds nothing and an empty
        // list is returned; the other readers below work the same way.
        c.moveToFirst()
        while (!c.isAfterLast) {
            val item = Comment(Comment.TYPE_BPHOTO).apply {
                comment = c.getString(c.getColumnIndexOrThrow("comment"))
                usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"))
                isFavorite = favoriteComments.contains(this.comment)
            }
            result.add(item)
            c.moveToNext()
        }
        c.close()

        return result
    }

    /**
     * A null filter leaves whereClause null, and then every row is returned, oldest first.
     */
    fun getAllBPhotos(bPhotosFilter: BPhotosFilter?): List<BPhoto> {
        var whereClause: String? = null
        bPhotosFilter?.let {
            val whereParts = mutableListOf<String>()

            // A time of zero or less means no bound, and both bounds are inclusive. For example,
            // start 1000 and pose 7 give "fixDateTime >= 1000 AND th_bpose_id = 7".
            if (it.resultStartTime > 0) {
                whereParts.add("fixDateTime >= ${it.resultStartTime}")
            }
            if (it.resultEndTime > 0) {
                whereParts.add("fixDateTime <= ${it.resultEndTime}")
            }
            if (it.thBPoseId != -1L) {
                whereParts.add("th_bpose_id = ${it.thBPoseId}")
            }

            // When no condition is set, this yields an empty string, which the query treats like
            // having no WHERE clause.
            whereClause = TextUtils.join(" AND ", whereParts)
        }

        val c = DbManager.db.query(
                "bphoto", null,
                whereClause, null, null, null,
                "fixDateTime ASC"
            )
        val result = mutableListOf<BPhoto>()
        c.moveToFirst()
        while (!c.isAfterLast) {
            result.add(BPhoto(c))
            c.moveToNext()
        }
        c.close()
        return result
    }

    fun isThBPoseInUse(th_bpose: ThBPose): Boolean {
        val c = DbManager.db.rawQuery(
                "SELECT * FROM bphoto " +
                        "WHERE th_bpose_id=${th_bpose._id};", null
            )
        // Any matching row counts as use, whatever its other columns hold.
        val inUse = c.count != 0
        c.close()
        return inUse
    }

    /**
     * Both bounds are exclusive, unlike in getAllBPhotos; results come oldest first.
     */
    fun getBPhotosInPeriod(after: Long, before: Long): List<BPhoto> {
        val result = mutableListOf<BPhoto>()
        val c = DbManager.db.rawQuery(
                "SELECT * FROM bphoto " +
                        "WHERE fixDateTime > $after " +
                        "AND fixDateTime < $before " +
                        "ORDER BY fixDateTime;", null
            )
        c.moveToFirst()
        while (!c.isAfterLast) {
            result.add(BPhoto(c))
            c.moveToNext()
        }
        c.close()

        return result
    }

    /**
     * Returns the newest photos first, at most limit rows.
     */
    fun getLastBPhotos(limit: Int): List<BPhoto> {
        val result = mutableListOf<BPhoto>()
        val c = DbManager.db.rawQuery(
                "SELECT * FROM bphoto " +
                        "ORDER BY fixDateTime DESC " +
                        "LIMIT $limit;", null
            )
        c.moveToFirst()
        while (!c.isAfterLast) {
            result.add(BPhoto(c))
            c.moveToNext()
        }
        c.close()

        return result
    }

    fun getBPhotos(date: Date): List<BPhoto> {
        // Truncates the date to midnight in the device's default time zone.
        val calendar = Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val bPhotosStartTime = calendar.timeInMillis

        // Adding a calendar day rather than 24 hours keeps the end at the next midnight across
        // year ends and daylight-saving changes, such as a 23-hour day.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val bPhotosEndTime = calendar.timeInMillis

        return getBPhotosInPeriod(bPhotosStartTime, bPhotosEndTime)
    }
}
