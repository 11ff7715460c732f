/*
 * Contract for locating, installing and thumbnailing a user's avatar files by guid.
 */
package com.torlaria.gymup.feature.user.data

interface UserAvatarStorage {
    fun getExistOriginPath(guid: String): String?
    fun getExistThumbPath(guid: String): String?
    fun useTempImageAsAvatar(guid: String, tmpFilePath: String): String?
    fun createAvatarThumbByOrigin(guid: String): String?
}
