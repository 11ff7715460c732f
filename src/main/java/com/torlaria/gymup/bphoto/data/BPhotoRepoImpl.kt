/*
 * Stores body-photo records in the "bphoto" SQLite table, reads them back by filter, day, period
 * or recency, and announces changes through a shared flow of row ids. Adding and deleting both end
 * in registerBPhotoChanged, which pushes the affected id to every collector of listenBPhotoChange.
 * Each reader walks a cursor from first row to after-last, builds one BPhoto per row and closes
 * the cursor before returning. Comment statistics come from grouping stored comment texts and
 * marking each one that appears in CommentRepo's favorites.
 */
package com.torlaria.gymup.bphoto.data

import android.content.ContentValues
import android.text.TextUtils
import com.torlaria.gymup.bphoto.domain.BPhoto
import com.torlaria.gymup.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.th_bpose.domain.ThBPose
import java.io.File
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import timber.log.Timber

class BPhotoRepoImpl(
    private val dbRepo: DbRepo,
    private val commentRepo: CommentRepo
) : BPhotoRepo {
    /**
     * With no replay, a collector that subscribes later never sees earlier ids. Up to 10 unread
     * ids are buffered, and the oldest is dropped when the buffer is full, so tryEmit never
     * suspends.
     */
    private val bPhotoChangeFlow = MutableSharedFlow<Long>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun addBPhoto(bPhoto: BPhoto) {
        val cv = ContentValues()
        // -1 marks an unset value, so that column is left out of the insert instead of storing -1.
        if (bPhoto.fixDateTime != -1L)
            cv.put("fixDateTime", bPhoto.fixDateTime)
        bPhoto.photo?.let {
            cv.put("photo", it)
        }
        bPhoto.photoNameOnSD?.let {
            cv.put("photoNameOnSD", it)
        }
        if (bPhoto.thBPoseId != -1L)
            cv.put("th_bpose_id", bPhoto.thBPoseId)
        bPhoto.comment?.let {
            // Characters up to and including space are trimmed first, so a comment of only blanks
            // or control characters, such as "  ", is not stored at all.
            if (it.trim { c -> c <= ' ' } != "")
                cv.put("comment", it)
        }

        // The id returned by the insert is written back into the passed object, so callers can use
        // it right after this call.
        bPhoto.id = dbRepo.db.insert("bphoto", null, cv)
        val thBPose = bPhoto.thBPose
        // The pose's last usage time only ever moves forward. The pose object is changed in memory
        // only, and no database write for it happens here.
        if (thBPose != null && thBPose.lastUsageTime < bPhoto.fixDateTime) {
            thBPose.lastUsageTime = bPhoto.fixDateTime
        }
        registerBPhotoChanged(bPhoto.id)
    }

    override fun deleteBPhoto(bPhoto: BPhoto) {
        // The row is removed before the file, so a failure while deleting the file still leaves
        // the row deleted and the change announced.
        dbRepo.execSQL("DELETE FROM bphoto WHERE _id=${bPhoto.id}")
        try {
            // A null photoNameOnSD makes the File constructor throw, and the catch below only logs
            // it.
            val photoFile = File(StorageHelper.NEW_PHOTOS_DIR, bPhoto.photoNameOnSD)
            if (photoFile.exists())
                photoFile.delete()
        } catch (e: Exception) {
            Timber.e(e)
        }
        registerBPhotoChanged(bPhoto.id)
    }

    override fun getAllBPhotos(bPhotosFilter: BPhotosFilter?): List<BPhoto> {
        // A null filter gives a null selection, which means no WHERE clause and every row.
        val selection = if (bPhotosFilter != null) {
            val whereConditions = arrayListOf<String>()
            // A bound of zero or less is treated as "no bound". Set bounds are inclusive, so a
            // photo exactly at resultEndTime is included.
            if (bPhotosFilter.resultStartTime > 0L)
                whereConditions.add("fixDateTime >= ${bPhotosFilter.resultStartTime}")
            if (bPhotosFilter.resultEndTime > 0L)
                whereConditions.add("fixDateTime <= ${bPhotosFilter.resultEndTime}")
            if (bPhotosFilter.thBPoseId != -1L)
                whereConditions.add("th_bpose_id = ${bPhotosFilter.thBPoseId}")
            TextUtils.join(" AND ", whereConditions)
        } else {
            null
        }
        // Rows come oldest first.
        val cursor = dbRepo.db.query("bphoto", null, selection, null, null, null, "fixDateTime ASC")
        val bPhotos = arrayListOf<BPhoto>()
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val bPhoto = BPhoto(cursor)
            bPhotos.add(bPhoto)
            cursor.moveToNext()
        }
        cursor.close()
        return bPhotos
    }

    /**
     * Builds the local calendar day that contains date. For example, 14:30 on some day gives a
     * start at 00:00 that day and an end at 00:00 the next day. Adding a day on the calendar,
     * rather than 24 hours, keeps the end at midnight on days of a clock change.
     */
    override fun getBPhotos(date: Date): List<BPhoto> {
        val dateCal = Calendar.getInstance()
        dateCal.time = date
        dateCal.set(Calendar.HOUR_OF_DAY, 0)
        dateCal.set(Calendar.MINUTE, 0)
        dateCal.set(Calendar.SECOND, 0)
        dateCal.set(Calendar.MILLISECOND, 0)
        val periodStart = dateCal.timeInMillis
        dateCal.add(Calendar.DAY_OF_YEAR, 1)
        val periodEnd = dateCal.timeInMillis
        return getBPhotosInPeriod(periodStart, periodEnd)
    }

    /**
     * Both bounds are exclusive, so a photo whose fixDateTime equals after or before is not
     * returned.
     */
    override fun getBPhotosInPeriod(after: Long, before: Long): List<BPhoto> {
        val bPhotos = arrayListOf<BPhoto>()
        val selectQuery = "SELECT * FROM bphoto " +
                "WHERE fixDateTime > $after AND fixDateTime < $before " +
                "ORDER BY fixDateTime;"
        val c = dbRepo.rawQuery(selectQuery)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val bPhoto = BPhoto(c)
            bPhotos.add(bPhoto)
            c.moveToNext()
        }
        c.close()
        return bPhotos
    }

    /**
     * Rows come newest first, and at most limit of them are returned.
     */
    override fun getLastBPhotos(limit: Int): List<BPhoto> {
        val bPhotos = arrayListOf<BPhoto>()
        val selectQuery =
            "SELECT * FROM bphoto ORDER BY fixDateTime DESC LIMIT $limit;"
        val c = dbRepo.rawQuery(selectQuery)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val bPhoto = BPhoto(c)
            bPhotos.add(bPhoto)
            c.moveToNext()
        }
        c.close()
        return bPhotos
    }

    override fun getPhotosComments(): List<Comment> {
        val photosComments = arrayListOf<Comment>()

        // get favorite comments (to know that each comment is favorite)
        val favoriteComments = commentRepo.getFavoriteComments(8)

        // Identical comment texts collapse into one row, and amount counts how many photos carry
        // that text. NULL and empty comments are skipped.
        val selectQuery = "SELECT comment, COUNT(*) AS amount " +
                "FROM bphoto " +
                "WHERE comment IS NOT NULL AND comment <> '' " +
                "GROUP BY comment;"
        val c = dbRepo.rawQuery(selectQuery)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val comment = Comment(8).apply {
                text = c.getString(c.getColumnIndexOrThrow("comment"))
                usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"))
                // The favorite flag is set by looking for this exact text in the favorites fetched
                // before the query.
                isFavorite = favoriteComments.contains(text)
            }
            photosComments.add(comment)
            c.moveToNext()
        }
        c.close()
        return photosComments
    }

    override fun isThBPoseInUse(th_bpose: ThBPose): Boolean {
        val cursor = dbRepo.rawQuery(
            "SELECT * FROM bphoto WHERE th_bpose_id=${th_bpose.id};"
        )
        // Any single photo that refers to the pose is enough to count it as in use.
        val result = cursor.count != 0
        cursor.close()
        return result
    }

    override fun listenBPhotoChange(): SharedFlow<Long> = bPhotoChangeFlow.asSharedFlow()

    /**
     * Returns the tryEmit result. With DROP_OLDEST overflow, this is true even when an older id
     * had to be dropped.
     */
    override fun registerBPhotoChanged(bPhotoId: Long): Boolean {
        return bPhotoChangeFlow.tryEmit(bPhotoId)
    }
}
