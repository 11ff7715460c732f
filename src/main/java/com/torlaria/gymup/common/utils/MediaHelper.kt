package com.torlaria.gymup.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.media.Ringtone
import android.media.SoundPool
import android.net.Uri
import java.io.File
import java.io.InputStream
import okhttp3.ResponseBody
import com.torlaria.gymup.appcore.utils.MediaHelper as CurrentMediaHelper

/**
 * Images and sounds for the older screens; the work is done by the current version's MediaHelper.
 */
object MediaHelper {

    /**
     * The first [length] bytes of [bytes] as an image, decoded to save memory; null if they are none.
     */
    @JvmStatic
    fun getBitmapSmart(bytes: ByteArray, length: Int): Bitmap? =
        CurrentMediaHelper.getBitmapEconomy(if (length == bytes.size) bytes else bytes.copyOf(length))

    @JvmStatic
    fun getBitmapSmart(stream: InputStream): Bitmap? = CurrentMediaHelper.getBitmapEconomy(stream)

    @JvmStatic
    fun getBitmapSmart(path: String): Bitmap? = CurrentMediaHelper.getBitmapEconomy(File(path))

    /**
     * [bitmap] turned as the EXIF data of the image file at [path] says.
     */
    @JvmStatic
    fun getRotatedImg(bitmap: Bitmap, path: String): Bitmap = CurrentMediaHelper.rotateImageByExif(bitmap, path)

    @JvmStatic
    fun getThumbnail(bitmap: Bitmap, size: Int): Bitmap = CurrentMediaHelper.extractThumbnail(bitmap, size)

    @JvmStatic
    fun getSmartRingtone(context: Context, uri: Uri, streamType: Int): Ringtone? =
        CurrentMediaHelper.getSmartRingtone(context, uri, streamType)

    @JvmStatic
    fun createSoundPool(streamType: Int): SoundPool = CurrentMediaHelper.createSoundPool(streamType)

    @JvmStatic
    fun getBitmapEconomy(bytes: ByteArray): Bitmap? = CurrentMediaHelper.getBitmapEconomy(bytes)

    @JvmStatic
    fun getBitmapEconomy(stream: InputStream): Bitmap? = CurrentMediaHelper.getBitmapEconomy(stream)

    @JvmStatic
    fun getBitmapEconomy(file: File): Bitmap? = CurrentMediaHelper.getBitmapEconomy(file)

    @JvmStatic
    fun getBitmapByPath(path: String): Bitmap? = CurrentMediaHelper.getBitmapByPath(path)

    @JvmStatic
    fun decodeSampledBitmapFromSD(path: String, reqWidth: Int, reqHeight: Int): Bitmap? =
        CurrentMediaHelper.decodeSampledBitmapFromSD(path, reqWidth, reqHeight)

    @JvmStatic
    fun extractThumbnail(bitmap: Bitmap, size: Int): Bitmap = CurrentMediaHelper.extractThumbnail(bitmap, size)

    @JvmStatic
    fun rotateImageByExif(bitmap: Bitmap, fullPath: String): Bitmap =
        CurrentMediaHelper.rotateImageByExif(bitmap, fullPath)

    @JvmStatic
    fun getMaxSideOfImage(path: String): Int = CurrentMediaHelper.getMaxSideOfImage(path)

    @JvmStatic
    fun saveResizedImage(srcPath: String, maxSide: Int, destPath: String): Boolean =
        CurrentMediaHelper.saveResizedImage(srcPath, maxSide, destPath)

    @JvmStatic
    @JvmOverloads
    fun saveBitmapToFile(bitmap: Bitmap, file: File, quality: Int = 100): Boolean =
        CurrentMediaHelper.saveBitmapToFile(bitmap, file, quality)

    @JvmStatic
    fun saveImage(body: ResponseBody, file: File): Boolean = CurrentMediaHelper.saveImage(body, file)

    @JvmStatic
    fun getBitmapFromDrawable(drawable: Drawable): Bitmap = CurrentMediaHelper.getBitmapFromDrawable(drawable)

    @JvmStatic
    fun floodFill(bitmap: Bitmap, point: Point, targetColor: Int, replaceColor: Int) =
        CurrentMediaHelper.floodFill(bitmap, point, targetColor, replaceColor)
}
