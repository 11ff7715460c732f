/*
 * Declares the contract for finding, saving and deleting exercises, describing their attributes as
 * text, handling their bundled, downloaded and user-replaced images, storing per-exercise
 * increment steps, and sharing or downloading exercises through suspend calls. The shown
 * ThExercisesFilter is one consumer: it reads the six Int-to-String maps to build its choice
 * lists, and its SQL condition is the kind of input getThExercises and getThExercisesAmount take.
 * Change notifications are exposed as a SharedFlow of Long values.
 */
package com.torlaria.gymup.feature.thexercise.domain

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri

import com.torlaria.gymup.feature.thexercise.data.entity.SharedThExercise

import java.io.File

import kotlinx.coroutines.flow.SharedFlow

interface ThExerciseRepo {
    /**
     * Emits Long values to collectors; registerThExerciseChanged and the reset methods below take
     * the same Long exercise ids.
     */
    fun listenThExerciseChange(): SharedFlow<Long>

    fun getUserThExercises(): List<ThExercise>
    /**
     * Keys are the Int codes stored on exercises and values are their titles; ThExercisesFilter
     * copies each entry in the map's iteration order, so that order becomes the order of the
     * filter's choices.
     */
    var muscleMap: MutableMap<Int,String>
    var equipmentMap: MutableMap<Int,String>
    var mechanicsTypeMap: MutableMap<Int,String>
    var forceMap: MutableMap<Int,String>
    var levelMap: MutableMap<Int,String>
    var typeMap: MutableMap<Int,String>
    fun findLastUsageTime(thExerciseId: Long): Long
    /**
     * The filter is nullable, and the filter's own getCondition can also yield null, so both paths
     * must be handled here.
     */
    fun getThExercises(filter: ThExercisesFilter?): List<ThExercise>
    /**
     * Both the id argument and the result may be null.
     */
    fun getThExercise(thExerciseId: Long?): ThExercise?
    fun getThExerciseByName(name: String): ThExercise?
    fun getThExerciseByGuid(guid: String): ThExercise?

    /**
     * @return created or found thExercise
     */
    fun findOrAdd(name: String): ThExercise?
    fun getThExercisesAmount(filter: ThExercisesFilter?): Int
    fun saveThExercise(thExercise: ThExercise)
    fun add(thExercise: ThExercise)
    fun delete(thExercise: ThExercise)

    fun getLastThExercises(limit: Int): List<ThExercise>
    fun replaceThExercise(thExerciseIdFrom: Long, thExerciseIdTo: Long)

    fun isLocked(thExercise: ThExercise): Boolean
    fun getOtherMusclesAsString(thExercise: ThExercise): String?
    fun getOtherMusclesAsList(thExercise: ThExercise): List<Int>
    fun getMainMuscleWorkedAsString(thExercise: ThExercise): String?
    fun getMechanicsTypeAsString(thExercise: ThExercise): String?
    fun getForceAsString(thExercise: ThExercise): String?
    fun getLevelAsString(thExercise: ThExercise): String?
    fun getEquipmentAsString(thExercise: ThExercise): String?
    fun getTypeAsString(thExercise: ThExercise): String?
    fun getGuideAsString(thExercise: ThExercise): String?
    fun getMainInfo(thExercise: ThExercise): String
    /**
     * The num arguments of the image methods below are image positions counted against this
     * amount.
     */
    fun getAssetsImagesAmount(thExercise: ThExercise): Int
    val assetsListMan4: List<String>
    val assetsListMan3: List<String>
    val assetsListMan2: List<String>
    fun getInnerThumbFromAssets(thExercise: ThExercise, num: Int): Bitmap?
    fun getInnerImageSdPath(thExercise: ThExercise, num: Int): String?
    fun getInnerImageFromSD(thExercise: ThExercise, num: Int): Bitmap?

    suspend fun getInnerImageFromServer(thExercise: ThExercise, currNum: Int): Bitmap?

    fun getReplacedImages(thExercise: ThExercise): List<ThExImage>
    fun getCustomImageFromSd(thExercise: ThExercise, num: Int): Bitmap?
    fun getCustomThumbFromSd(thExercise: ThExercise, num: Int): Bitmap?
    fun getInnerThumbsSmart(thExercise: ThExercise): List<Bitmap>
    fun getBestThumb(thExercise: ThExercise): Drawable?
    fun getReplacedThumbsSmart(thExercise: ThExercise): List<Bitmap>

    /**
     * Save photo from the given uri to cache
     * @return true if success
     */
    fun savePhotoToCacheFromUri(thExercise: ThExercise, selectedImageUri: Uri): Boolean

    /**
     * @param destNum destination number
     * @return true if image was save successfully
     */
    fun saveReplacedImageToFilesFromUri(
        thExercise: ThExercise,
        selectedImageUri: Uri,
        destNum: Int
    ): Boolean
    /**
     * The "Smart" variants here and above are separate from the plain SD methods, so a change to
     * image numbering has to keep all of them consistent.
     */
    fun deleteCustomImageFromSdSmart(thExercise: ThExercise, num: Int)
    fun swapCustomImages(thExercise: ThExercise, fromNum: Int, toNum: Int)
    fun deleteInnerImageFromSD(thExercise: ThExercise, num: Int)

    fun createEmptyExercise(): ThExercise
    /**
     * getStep always yields a Float, while getIndividualStep returns null when no value applies;
     * destUnit is optional for both and for getGlobalStep.
     */
    fun getStep(thExerciseId: Long, singleMeasure: Int, destUnit: Int?): Float
    fun getIndividualStep(thExerciseId: Long, singleMeasure: Int, destUnit: Int?): Float?
    fun getGlobalStep(singleMeasure: Int, destUnit: Int?): Float
    /**
     * saveStep and resetStep are keyed by the same exercise id and singleMeasure pair that
     * getIndividualStep reads.
     */
    fun saveStep(thExerciseId: Long, singleMeasure: Int, step: Float)
    fun resetStep(thExerciseId: Long, singleMeasure: Int)

    /**
     * A null result is distinct from an empty list, so callers must treat the two cases
     * separately.
     */
    suspend fun getNotExistImages(images: List<String>): List<String>?
    suspend fun shareThExercise(thExercise: ThExercise, images: List<String>): String?
    suspend fun downloadThExercise(guid: String): SharedThExercise?
    suspend fun uploadThExerciseImage(file: File, customName: String?): Boolean
    /**
     * The three reset methods clear cached data at different scopes: strings, a single exercise,
     * or all exercises.
     */
    fun resetCachedStrings()
    fun resetCachedEntity(thExerciseId: Long)
    fun resetCachedEntities()
    /**
     * Returns a Boolean result for the given id, which callers may check.
     */
    fun registerThExerciseChanged(thExerciseId: Long): Boolean

    /**
     * Save time, but only if new value is greater than current
     */
    fun saveLastUsageTimeIfGreater(thExerciseId: Long, time: Long)
}
