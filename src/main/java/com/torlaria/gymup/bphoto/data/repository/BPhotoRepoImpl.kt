/*
 * Connects the body-photo domain model to a storage layer, copying fields between BPhoto and
 * BPhotoSt at each boundary and limiting reads to the user returned by UserRepo. Writes go to
 * storage first. Add and save then move the linked pose's lastUsageTime forward when needed, and
 * add, save and delete all finish by emitting the photo id on an in-memory change flow. Filter
 * settings round-trip through PrefRepo under four fixed keys.
 */
package com.torlaria.gymup.bphoto.data.repository

import com.torlaria.gymup.bphoto.data.storage.BPhotoStorage
import com.torlaria.gymup.bphoto.data.storage.entity.BPhotoSt
import com.torlaria.gymup.bphoto.domain.BPhoto
import com.torlaria.gymup.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.comment.domain.CommentType
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.utils.deleteIfExists
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_bpose.domain.ThBPoseRepo
import com.torlaria.gymup.user.domain.UserRepo
import java.io.File
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class BPhotoRepoImpl(
    private val bPhotoStorage: BPhotoStorage,
    private val commentRepo: CommentRepo,
    private val thBPoseRepo: ThBPoseRepo,
    private val prefRepo: PrefRepo,
    private val userRepo: UserRepo,
) : BPhotoRepo {

    /**
     * There is no replay, so a collector that subscribes after an emit never sees it. With ten
     * buffered slots and DROP_OLDEST, a slow collector loses the oldest ids instead of blocking
     * emitters.
     */
    private val bPhotoChangeFlow = MutableSharedFlow<Long>(
        replay = 0, extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun listenBPhotoChange(): SharedFlow<Long> = bPhotoChangeFlow.asSharedFlow()

    /**
     * Under DROP_OLDEST, tryEmit does not fail for lack of buffer space, so this returns true even
     * when nobody is collecting.
     */
    override fun registerBPhotoChanged(bPhotoId: Long): Boolean = bPhotoChangeFlow.tryEmit(bPhotoId)

    override fun addBPhoto(bPhoto: BPhoto) {
        // The id returned by storage is written back into the caller's object before the pose
        // update and the emit, so both of those use the new row id.
        bPhoto.id = bPhotoStorage.addBPhoto(bPhoto.toBPhotoSt())
        // BPhoto has been added, so update ThBPose lastUsageTime if that time appears later
        thBPoseRepo.getThBPose(bPhoto.thBPoseId)?.let { thBPose ->
            if ((thBPose.lastUsageTime ?: 0L) < bPhoto.fixDateTime) {
                // A pose with no lastUsageTime counts as 0, so null with fixDateTime 1000 becomes
                // 1000, while a stored 2000 is kept.
                thBPose.lastUsageTime = bPhoto.fixDateTime
                thBPoseRepo.saveThBPose(thBPose)
            }
        }
        registerBPhotoChanged(bPhoto.id)
    }

    override fun deleteBPhoto(bPhoto: BPhoto) {
        bPhotoStorage.deleteBPhoto(bPhoto.id, bPhoto.photoNameOnSD)
        // A file under PHOTOS_DIR is removed only when a file name is stored; the row is already
        // gone by this point.
        bPhoto.photoNameOnSD?.let { fileName ->
            File(StorageHelper.PHOTOS_DIR, fileName).deleteIfExists()
        }
        registerBPhotoChanged(bPhoto.id)
    }

    override fun getPhotosComments(): List<Comment> {
        val comments: MutableList<Comment> = mutableListOf()
        val favoriteComments = commentRepo.getFavoriteComments(CommentType.TYPE_BPHOTO)

        // Each distinct text from storage becomes one Comment carrying its usage count and
        // Long.MIN_VALUE as id. It is flagged as favourite when CommentRepo lists the same text.
        bPhotoStorage.getComments().forEach { st ->
            comments.add(
                Comment(CommentType.TYPE_BPHOTO, Long.MIN_VALUE, st.text, st.amount, null,
                    favoriteComments.contains(st.text), false)
            )
        }
        return comments
    }

    /**
     * A null filter is passed through to storage, where it selects rows without any condition.
     */
    override fun getAllBPhotos(bPhotosFilter: BPhotosFilter?): List<BPhoto> =
        bPhotoStorage.getAllBPhotos(bPhotosFilter, userRepo.getCurrentUser())
            .map { st -> st.toBPhoto() }

    override fun isBPhotoExists(thBPoseId: Long): Boolean =
        bPhotoStorage.getBPhotos(thBPoseId, userRepo.getCurrentUser()).isNotEmpty()

    override fun getBPhoto(bPhotoId: Long): BPhoto? =
        bPhotoStorage.getBPhoto(bPhotoId)?.toBPhoto()

    override fun saveBPhoto(bPhoto: BPhoto) {
        // Unlike addBPhoto, the id is not reassigned; storage updates the row matched by
        // bPhoto.id.
        bPhotoStorage.saveBPhoto(bPhoto.toBPhotoSt())
        // BPhoto has been saved, so update ThBPose lastUsageTime if that time appears later
        thBPoseRepo.getThBPose(bPhoto.thBPoseId)?.let { thBPose ->
            if ((thBPose.lastUsageTime ?: 0L) < bPhoto.fixDateTime) {
                // Moving fixDateTime earlier never pulls lastUsageTime back, because this uses the
                // same comparison as addBPhoto.
                thBPose.lastUsageTime = bPhoto.fixDateTime
                thBPoseRepo.saveThBPose(thBPose)
            }
        }
        registerBPhotoChanged(bPhoto.id)
    }

    /**
     * Only groupBy has a default, byDate; the other three fields stay null when they were never
     * saved.
     */
    override fun getSavedFilter(): BPhotosFilter = BPhotosFilter(
        datesType = prefRepo.getStringOrNull("bPhotosFilterDateType"),
        customStartTime = prefRepo.getLongOrNull("bPhotosFilterDateStart"),
        customEndTime = prefRepo.getLongOrNull("bPhotosFilterDateEnd"),
        groupBy = prefRepo.getString("groupPhotosBy", "byDate")
    )

    override fun saveFilter(bPhotosFilter: BPhotosFilter) = prefRepo.run {
        saveString("bPhotosFilterDateType", bPhotosFilter.datesType)
        saveLong("bPhotosFilterDateStart", bPhotosFilter.customStartTime)
        saveLong("bPhotosFilterDateEnd", bPhotosFilter.customEndTime)
        saveString("groupPhotosBy", bPhotosFilter.groupBy)
    }

    override fun getBPhotosInPeriod(after: Long, before: Long): List<BPhoto> =
        bPhotoStorage.getBPhotosInPeriod(after, before, userRepo.getCurrentUser())
            .map { st -> st.toBPhoto() }

    override fun getLastBPhotos(limit: Int): List<BPhoto> =
        bPhotoStorage.getLastBPhotos(limit, userRepo.getCurrentUser()).map { st -> st.toBPhoto() }

    /** Возвращает фото за день. */
    override fun getBPhotos(date: Date): List<BPhoto> {
        val c = Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val begin = c.timeInMillis
        // Midnight is taken in the default time zone, and DAY_OF_YEAR addition crosses month and
        // year ends: 31 December 15:30 gives a range from 31 December 00:00 to 1 January 00:00.
        c.add(Calendar.DAY_OF_YEAR, 1)
        val end = c.timeInMillis
        return getBPhotosInPeriod(begin, end)
    }

    private fun BPhoto.toBPhotoSt() = BPhotoSt(id = id, userId = userId, fixDateTime = fixDateTime,
        photo = photo, photoNameOnSD = photoNameOnSD, thBPoseId = thBPoseId, comment = comment)

    private fun BPhotoSt.toBPhoto() = BPhoto(id = id, userId = userId, fixDateTime = fixDateTime,
        photo = photo, photoNameOnSD = photoNameOnSD, thBPoseId = thBPoseId, comment = comment)
}
