/*
 * One bphoto table row as DbBPhotoStorage reads and writes it.
 */
package com.torlaria.gymup.feature.bphoto.data.storage.entity

data class BPhotoSt(
    val id: Long,
    val userId: Long?,
    val fixDateTime: Long,
    val photo: ByteArray?,
    val photoNameOnSD: String?,
    val thBPoseId: Long?,
    val comment: String?
)
