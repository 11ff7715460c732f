package com.torlaria.gymup.feature.thexercise.domain

import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.utils.isPositive
import org.koin.java.KoinJavaComponent
import java.io.File

data class ThExercise(
    var id: Long,

    /** if null or empty, the inner exercise name is used instead */
    var customName: String?,

    var isAddedByUser: Boolean,

    /** Format: 080||120||158 */
    var alternativeExercises: String?,

    /** Format: 050_080||051_080||115_120 */
    var otherMuscles: String?,
    var mainMuscleWorked: Int?,
    var mechanicsType: Int?,

    var type: Int?,
    var equipment: Int?,
    var force: Int?,
    var level: Int?,

    /** Html with exercise guide (tips) */
    var guide: String?,
    var videoUrl: String?,
    var isFavorite: Boolean,
    var comment: String?,
    var lastUsageTime: Long?,

    /** Format: 001||002 */
    var photosIds: String?,
    var archTime: Long?,
    var guid: String?,
    var color: Int?,

    var photos: MutableList<ThExPhoto> = mutableListOf(),

    // --- info fields [
    /** Info about inner exercise image, or null if there is no any */
    var innerImageType: InnerImageType? = null,

    /** Exercise name prepared from language resources */
    var innerName: String? = null,

    // --- ]

    ) {
    /**
     * Declared in the body, so it is left out of equals, hashCode and copy, and it is resolved
     * only on first use.
     */
    private val storageManager: StorageManager by KoinJavaComponent.inject(StorageManager::class.java)

    fun getCustomThumbSdPath(num: Int): String {
        // The id is zero-padded to at least three digits and never truncated, so id 7, num 2 gives
        // "007_2.jpg" and id 1234 gives "1234_2.jpg".
        return String.format(
            "%s/%03d_%d.jpg",
            storageManager.photosThumbDir, id, num
        )
    }

    fun getCustomImageSdPath(num: Int): String {
        return String.format(
            "%s/%03d_%d.jpg",
            storageManager.photosDir, id, num
        )
    }

    fun getCustomImageSdPathForGif(num: Int): String {
        return String.format(
            "%s/%03d_%d.gif",
            storageManager.photosDir, id, num
        )
    }

    /**
     * Сколько кастомных фоток есть для упражнения (считает по изображениям и их превьюшкам)
     */
    fun getCustomImageAndThumbsAmount(): Int {
        var amount = 0
        var i = 1
        // Only slots 1 to 4 are checked, and counting stops at the first slot with no file of any
        // kind, so slots 1, 2 and 4 present give 2.
        while (i < 5) {
            if (File(getCustomThumbSdPath(i)).exists()
                || File(getCustomImageSdPath(i)).exists()
                || File(getCustomImageSdPathForGif(i)).exists()
            ) {
                amount++
            } else break
            i++
        }
        return amount
    }

    val innerThumbNameBest: String get() {
        return String.format(
            "%03d_preview.jpg",
            id
        )
    }

    /**
     * @return существующий путь к файлу полноценной (не размытой) фотки упражнения, либо null
     */
    fun getExistCustomImageOriginPath(num: Int): String? {
        // The gif is preferred over the jpg when both exist for the same slot.
        val path1 = getCustomImageSdPathForGif(num)
        if (File(path1).exists()) return path1
        val path2 = getCustomImageSdPath(num)
        if (File(path2).exists()) return path2
        return null
    }

    /**
     * @return существующий путь к файлу фотки упражнения, либо null
     */
    fun getExistCustomImagePath(num: Int): String? {
        var imgPath = getExistCustomImageOriginPath(num)
        if (imgPath != null) return imgPath

        // The thumbnail is returned only when neither full image exists.
        imgPath = getCustomThumbSdPath(num)
        if (File(imgPath).exists()) return imgPath

        return null
    }

    val bestName: String? get() {
        // An empty custom name falls back to the inner name just like null.
        if (!customName.isNullOrEmpty()) {
            return customName
        }
        return innerName
    }

    fun isPerformedEarly(): Boolean {
        return lastUsageTime.isPositive()
    }
}
