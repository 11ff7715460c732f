/*
 * Lets callers get Android strings, colors, drawables, bitmaps, file URIs, formatted dates and
 * unit values without handling a Context themselves.
 */
package com.torlaria.gymup.appcore.resource

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri

import java.io.File

interface ResProvider {
    fun getStr(resId: Int): String
    fun getStr(resId: Int, vararg formatArgs: Any): String
    /**
     * Looks up a string by resource name and returns null when none is found.
     */
    fun findStr(resName: String): String?
    fun findStrOrDefault(resName: String, default: String): String
    fun getDrawableFromAssetOrDefault(path: String, defaultDrawableId: Int): Drawable
    /**
     * Returns null when the image cannot be loaded.
     */
    fun getBitmapByUri(imageUri: Uri): Bitmap?
    fun getUriForFile(file: File): Uri
    fun saveFileFromUri(uriSrc: Uri, filePathDest: String)
    fun getColor(resId: Int): Int
    fun toHumanDate(time: Long): String
    fun getUnit(unit: Int?): String
    fun getValWithUnit(param: Float, unit: Int): String
    fun getValWithUnit2(param: Float, unit: Int): String
    fun getDaysAgoDescription(currentDT: Long, previousDT: Long): String
    fun getStrArray(resId: Int): List<String>
}
