/*
 * Declares the persistence operations on BPhotoSt rows that BPhotoRepoImpl calls. Most queries
 * take an optional CurrentUser that defaults to null.
 */
package com.torlaria.gymup.feature.bphoto.data.storage

import com.torlaria.gymup.feature.bphoto.data.storage.entity.BPhotoSt
import com.torlaria.gymup.feature.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.user.domain.CurrentUser

interface BPhotoStorage {
    fun getBPhoto(bPhotoId: Long): BPhotoSt?

    fun getBPhotos(thBPoseId: Long, user: CurrentUser? = null): List<BPhotoSt>

    fun findLastUsageTime(thBPoseId: Long, user: CurrentUser? = null): Long

    fun saveBPhoto(bPhoto: BPhotoSt)

    /**
     * Returns the id of the new row, which the repository writes back into the domain object.
     */
    fun addBPhoto(bPhoto: BPhotoSt): Long

    fun deleteBPhoto(bPhotoId: Long, photoNameOnSD: String?)

    fun getComments(): List<CommentSt>

    /**
     * The repository may pass null for bPhotosFilter.
     */
    fun getAllBPhotos(bPhotosFilter: BPhotosFilter?, user: CurrentUser? = null): List<BPhotoSt>

    fun getBPhotosInPeriod(after: Long, before: Long, user: CurrentUser? = null): List<BPhotoSt>

    fun getLastBPhotos(limit: Int, user: CurrentUser? = null): List<BPhotoSt>
}
