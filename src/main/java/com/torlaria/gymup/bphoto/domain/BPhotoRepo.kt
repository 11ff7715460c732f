/*
 * Declares storage access for photo records: lookups by id, date, period, pose or filter, the last
 * N records, saving and loading the chosen filter, add, save and delete, and a SharedFlow of Long
 * ids for change notifications.
 */
package com.torlaria.gymup.bphoto.domain

import com.torlaria.gymup.comment.domain.Comment

import java.util.Date

import kotlinx.coroutines.flow.SharedFlow

interface BPhotoRepo {
    fun listenBPhotoChange(): SharedFlow<Long>
    fun registerBPhotoChanged(bPhotoId: Long): Boolean
    fun getBPhoto(bPhotoId: Long): BPhoto
    fun getAllBPhotos(bPhotosFilter: BPhotosFilter): List<BPhoto>
    fun getBPhotos(date: Date): List<BPhoto>
    fun getBPhotosInPeriod(after: Long, before: Long): List<BPhoto>
    fun isBPhotoExists(thBPoseId: Long): Boolean
    fun getLastBPhotos(limit: Int): List<BPhoto>

    fun saveFilter(bPhotosFilter: BPhotosFilter)
    fun getSavedFilter(): BPhotosFilter

    fun addBPhoto(bPhoto: BPhoto)
    fun saveBPhoto(bPhoto: BPhoto)
    fun deleteBPhoto(bPhoto: BPhoto)

    fun getPhotosComments(): List<Comment>
}
