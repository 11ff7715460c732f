package com.torlaria.gymup.user.data

/**
 * Access to user avatar files (e.g. photo jpg)
 */
interface UserAvatarStorage {

    /**
     * Get full path of simple avatar jpg-file
     */
    fun getExistOriginPath(guid: String): String?

    /**
     * Get full path of thumb avatar jpg-file
     */
    fun getExistThumbPath(guid: String): String?

    /**
     * Save user avatar from temp-filepath (e.g. after result of making a picture from camera)
     * New path will be returned
     */
    fun useTempImageAsAvatar(guid: String, tmpFilePath: String): String?

    /**
     * Create thumb avatar image jpg-file by origin file.
     * @return path of new thumb file
     */
    fun createAvatarThumbByOrigin(guid: String): String?
}
