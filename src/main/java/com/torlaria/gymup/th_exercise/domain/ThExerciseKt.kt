/*
 * Builds storage paths for an exercise's custom photos from its id and a slot number, checks which
 * of those files exist, and picks a display name; every existence check goes through
 * StorageHelper.
 */
package com.torlaria.gymup.th_exercise.domain

import com.torlaria.gymup.appcore.utils.isPositive
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExercise

/**
 * Zero-pads id to at least three digits: id 7 and num 2 give PHOTOS_THUMB_DIR/007_2.jpg, while
 * longer ids are not cut.
 */
fun ThExercise.getCustomThumbSdPath(num: Int): String {
    return String.format("%s/%03d_%d.jpg", StorageHelper.PHOTOS_THUMB_DIR, id, num)
}

fun ThExercise.getCustomImageSdPath(num: Int): String {
    return String.format("%s/%03d_%d.jpg", StorageHelper.PHOTOS_DIR, id, num)
}

/**
 * Uses the same name as the full image but with .gif, so a slot can hold either form.
 */
fun ThExercise.getCustomImageSdPathForGif(num: Int): String {
    return String.format("%s/%03d_%d.gif", StorageHelper.PHOTOS_DIR, id, num)
}

/**
 * Количество картинок и их миниатюр для этого пользовательского упражнения.
 */
fun ThExercise.getCustomImageAndThumbsAmount(): Int {
    var amount = 0
    val maxAmount = 4

    // Counts only consecutive slots from 1: with files in slots 1, 2 and 4 the loop stops at slot
    // 3 and returns 2.
    for (i in 1..maxAmount) {
        val existAnyThumbFile =
            StorageHelper.isFileExists(getCustomThumbSdPath(i)) || StorageHelper.isFileExists(getCustomImageSdPath(i)) || StorageHelper.isFileExists(getCustomImageSdPathForGif(i))
        if (existAnyThumbFile) {
            amount++
        } else break
    }
    return amount
}

/**
 * Returns a bare file name with no directory, e.g. 005_preview.jpg for id 5.
 */
fun ThExercise.getInnerThumbNameBest(): String {
    return String.format("%03d_preview.jpg", id)
}

/**
 * Возвращает лучшую доступную картинку для пользовательского упражнения.
 */
fun ThExercise.getExistCustomImageOriginPath(num: Int): String? {
    // The GIF is checked first, so it wins over a JPEG in the same slot; thumbnails are not
    // considered here.
    var pathName = getCustomImageSdPathForGif(num)
    if (StorageHelper.isFileExists(pathName)) {
        return pathName
    }

    pathName = getCustomImageSdPath(num)
    if (StorageHelper.isFileExists(pathName)) {
        return pathName
    }
    return null
}

/**
 * Возвращает лучшую подходящую картинку для пользовательского упражнения.
 */
fun ThExercise.getExistCustomImagePath(num: Int): String? {
    val imageSdPath = getExistCustomImageOriginPath(num)
    if (imageSdPath != null) return imageSdPath

    // The thumbnail is used only when neither full-size file exists.
    val thumbSdPath = getCustomThumbSdPath(num)
    if (StorageHelper.isFileExists(thumbSdPath)) {
        return thumbSdPath
    }
    return null
}

/**
 * Возвращает лучшее доступное название для упражнения.
 */
val ThExercise.bestName: String?
    get() {
        // An empty customName counts as missing, so innerName is used instead; the result can
        // still be null.
        if (!customName.isNullOrEmpty()) {
            return customName
        } else {
            return innerName
        }
    }

/**
 * Упражнение выполнялось раньше или нет.
 */
val ThExercise.isPerformedEarly: Boolean
    get() = lastUsageTime.isPositive()
