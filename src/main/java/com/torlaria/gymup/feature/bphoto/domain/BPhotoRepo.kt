/*
 * Declares the storage contract for body photos: saving, adding, deleting and querying them by id,
 * date, period or filter, exposing a stream of photo ids, and persisting a filter.
 */
package com.torlaria.gymup.feature.bphoto.domain

import com.torlaria.gymup.feature.comment.domain.Comment

import java.util.Date

import kotlinx.coroutines.flow.SharedFlow

interface BPhotoRepo {
    fun saveBPhoto(bPhoto: BPhoto)
    fun addBPhoto(bPhoto: BPhoto)
    fun deleteBPhoto(bPhoto: BPhoto)
    fun getBPhoto(bPhotoId: Long): BPhoto?
    fun getLastBPhotos(limit: Int): List<BPhoto>
    fun getBPhotosInPeriod(after: Long, before: Long): List<BPhoto>
    fun getAllBPhotos(bPhotosFilter: BPhotosFilter?): List<BPhoto>
    fun isBPhotoExists(thBPoseId: Long): Boolean
    fun getBPhotos(date: Date): List<BPhoto>
    fun getPhotosComments(): List<Comment>
    fun listenBPhotoChange(): SharedFlow<Long?>
    fun registerBPhotoChanged(bPhotoId: Long): Boolean

    fun saveFilter(bPhotosFilter: BPhotosFilter)
    /**
     * Returns a non-null filter, while getAllBPhotos accepts a nullable one.
     */
    fun getSavedFilter(): BPhotosFilter
}
