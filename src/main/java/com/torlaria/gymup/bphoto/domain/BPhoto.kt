/*
 * Holds one photo record whose image is stored either as bytes in `photo` or as a file named by
 * `photoNameOnSD`, plus fields kept only for the UI; equals and hashCode are written by hand so
 * that the byte array takes part by its length.
 */
package com.torlaria.gymup.bphoto.domain

import android.graphics.Bitmap

data class BPhoto (
    var id: Long,
    var userId: Long?,
    var fixDateTime: Long,
    var thBPoseId: Long?, // BPhoto по одному из Th_BPose

    var photo: ByteArray?, // если хранится в БД
    var photoNameOnSD: String?, // если хранится в sd

    var comment: String?,

    // данные для UI
    var selected: Boolean = false,
    var cachedPhotoFromSD: Bitmap? = null, // кэширование для скорости (если надо фото)
    var cachedThumbnail: Bitmap? = null, // кэширование для скорости (если надо эскиз)
    var thBPoseName: String? = null
) {
    /**
     * Compares id, fixDateTime, thBPoseId, photo, photoNameOnSD, comment and selected; userId,
     * both cached bitmaps and thBPoseName do not affect equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BPhoto

        if (id != other.id) return false
        if (fixDateTime != other.fixDateTime) return false
        if (thBPoseId != other.thBPoseId) return false
        // Arrays are matched by length only, so two different 500-byte photos still count as equal
        // here.
        if (photo != null) {
            if (other.photo == null) return false
            if (photo!!.size != other.photo!!.size) return false
        } else if (other.photo != null) return false
        if (photoNameOnSD != other.photoNameOnSD) return false
        if (comment != other.comment) return false
        if (selected != other.selected) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + fixDateTime.hashCode()
        result = 31 * result + (thBPoseId?.hashCode() ?: 0)
        // Hashes the array length so that the result stays consistent with the length-only
        // comparison in equals.
        result = 31 * result + (photo?.size ?: 0)
        result = 31 * result + (photoNameOnSD?.hashCode() ?: 0)
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + selected.hashCode()
        return result
    }
}
