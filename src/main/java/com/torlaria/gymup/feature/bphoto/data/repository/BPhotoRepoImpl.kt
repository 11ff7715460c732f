/*
 * Bridges domain BPhoto objects and the BPhotoStorage layer, converting between BPhoto and
 * BPhotoSt with the two private mappers at the end. The list queries and the existence check pass
 * the current user from CurrentUserManager so storage can scope results, while the single-photo
 * lookup by id does not. Add, delete and save each finish by emitting the photo id on an in-memory
 * shared flow, which listeners collect via listenBPhotoChange. Filter settings live in preferences
 * under four fixed keys, written by saveFilter and read back by getSavedFilter.
 */
package com.torlaria.gymup.feature.bphoto.data.repository

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.utils.deleteIfExists
import com.torlaria.gymup.feature.bphoto.data.storage.BPhotoStorage
import com.torlaria.gymup.feature.bphoto.data.storage.entity.BPhotoSt
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.user.domain.CurrentUserManager

import java.io.File
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class BPhotoRepoImpl(
    private val bPhotoStorage: BPhotoStorage,
    private val prefProvider: PrefProvider,
    private val currentUserManager: CurrentUserManager,
    private val storageManager: StorageManager,
) : BPhotoRepo {
    /**
     * With no replay, only collectors active at emit time get an id. With ten buffered slots and
     * DROP_OLDEST, tryEmit never suspends or fails; the oldest pending id is lost when a slow
     * collector falls behind.
     */
    private val bPhotoChangeFlow = MutableSharedFlow<Long>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    override fun listenBPhotoChange(): SharedFlow<Long> {
        return bPhotoChangeFlow.asSharedFlow()
    }

    /**
     * Returns the tryEmit result, which with this flow's DROP_OLDEST setting is true even when
     * nobody is collecting.
     */
    override fun registerBPhotoChanged(bPhotoId: Long): Boolean {
        return bPhotoChangeFlow.tryEmit(bPhotoId)
    }

    override fun addBPhoto(bPhoto: BPhoto) {
        // Storage assigns the id, and it is written back into the passed object so the caller sees
        // it and the change event carries the new id.
        val id = bPhotoStorage.addBPhoto(bPhoto.toBPhotoSt())
        bPhoto.id = id
        registerBPhotoChanged(bPhoto.id)
    }

    override fun deleteBPhoto(bPhoto: BPhoto) {
        // The storage row is removed first, then the file named by photoNameOnSD in photosDir if
        // that name is non-null; the event fires after both.
        bPhotoStorage.deleteBPhoto(bPhoto.id, bPhoto.photoNameOnSD)
        bPhoto.photoNameOnSD?.let {
            val file = File(storageManager.photosDir, it)
            file.deleteIfExists()
        }
        registerBPhotoChanged(bPhoto.id)
    }

    override fun getPhotosComments(): List<Comment> {
        return bPhotoStorage.getComments().map {
            // Long.MIN_VALUE is passed as the second Comment argument for every entry; only text
            // and amount come from the stored comment.
            Comment(CommentType.TYPE_BPHOTO, Long.MIN_VALUE, it.text, it.amount, null, null, false)
        }
    }

    override fun getAllBPhotos(bPhotosFilter: BPhotosFilter?): List<BPhoto> {
        // A null filter is handed to storage unchanged.
        return bPhotoStorage.getAllBPhotos(bPhotosFilter, user = currentUserManager.currentUser)
            .map { it.toBPhoto() }
    }

    /**
     * True when storage returns at least one photo for this pose for the current user.
     */
    override fun isBPhotoExists(thBPoseId: Long): Boolean {
        return bPhotoStorage.getBPhotos(thBPoseId, user = currentUserManager.currentUser)
            .isNotEmpty()
    }

    override fun getBPhoto(bPhotoId: Long): BPhoto? {
        // Null when storage has no row for the id.
        val bPhotoSt = bPhotoStorage.getBPhoto(bPhotoId)
        return bPhotoSt?.toBPhoto()
    }

    override fun saveBPhoto(bPhoto: BPhoto) {
        bPhotoStorage.saveBPhoto(bPhoto.toBPhotoSt())
        registerBPhotoChanged(bPhoto.id)
    }

    override fun getSavedFilter(): BPhotosFilter {
        // Date type and custom bounds are null when never saved, and grouping falls back to
        // "byDate"; these keys must match the ones saveFilter writes.
        return BPhotosFilter(
            datesType = prefProvider.getStringOrNull("bPhotosFilterDateType"),
            customStartTime = prefProvider.getLongOrNull("bPhotosFilterDateStart"),
            customEndTime = prefProvider.getLongOrNull("bPhotosFilterDateEnd"),
            groupBy = prefProvider.getString("groupPhotosBy", "byDate")
        )
    }

    override fun saveFilter(bPhotosFilter: BPhotosFilter) {
        prefProvider.saveString("bPhotosFilterDateType", bPhotosFilter.datesType)
        prefProvider.saveLong("bPhotosFilterDateStart", bPhotosFilter.customStartTime)
        prefProvider.saveLong("bPhotosFilterDateEnd", bPhotosFilter.customEndTime)
        prefProvider.saveString("groupPhotosBy", bPhotosFilter.groupBy)
    }

    /**
     * after and before are forwarded unchanged; storage decides whether the bounds are inclusive.
     */
    override fun getBPhotosInPeriod(after: Long, before: Long): List<BPhoto> {
        return bPhotoStorage.getBPhotosInPeriod(after, before, user = currentUserManager.currentUser)
            .map { it.toBPhoto() }
    }

    override fun getLastBPhotos(limit: Int): List<BPhoto> {
        return bPhotoStorage.getLastBPhotos(limit, user = currentUserManager.currentUser)
            .map { it.toBPhoto() }
    }

    override fun getBPhotos(date: Date): List<BPhoto> {
        // Truncates the date to local midnight in the default time zone, so 14:35 on some day
        // becomes 00:00 of that day.
        val c = Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val startDate = c.timeInMillis
        c.add(Calendar.DAY_OF_YEAR, 1) // to next day
        // Adding a calendar day rather than 24 hours keeps the window one local day even across a
        // daylight-saving shift.
        val finDate = c.timeInMillis
        return getBPhotosInPeriod(startDate, finDate)
    }

    /**
     * A field-for-field copy, so both mappers must be edited together when either type gains a
     * field.
     */
    private fun BPhotoSt.toBPhoto(): BPhoto {
        return BPhoto(
            id = this.id,
            userId = this.userId,
            fixDateTime = this.fixDateTime,
            thBPoseId = this.thBPoseId,
            photo = this.photo,
            photoNameOnSD = this.photoNameOnSD,
            comment = this.comment,
        )
    }

    private fun BPhoto.toBPhotoSt(): BPhotoSt {
        return BPhotoSt(
            id = this.id,
            userId = this.userId,
            fixDateTime = this.fixDateTime,
            photo = this.photo,
            photoNameOnSD = this.photoNameOnSD,
            thBPoseId = this.thBPoseId,
            comment = this.comment,
        )
    }
}
