/*
 * Gives callers strings, string arrays, colors, drawables, bitmaps, file URIs and formatted unit
 * and date text from an Android Context through the ResProvider interface. Every method hands its
 * work straight to the Context, its resources or a helper, and the class keeps no state besides
 * that Context.
 */
package com.torlaria.gymup.core.resource.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.torlaria.gymup.common.utils.drawable
import com.torlaria.gymup.common.utils.toHumanDate
import com.torlaria.gymup.common.utils.UnitHelper
import com.torlaria.gymup.core.resource.ResProvider
import com.torlaria.gymup.core.utils.DateResUtils
import com.torlaria.gymup.core.utils.MyLib
import java.io.File

internal class ResProviderImpl(
    private val context: Context,
) : ResProvider {

    override fun getStr(resId: Int): String = context.getString(resId)

    override fun getStr(resId: Int, vararg formatArgs: Any?): String = context.getString(resId, *formatArgs)

    /**
     * Looks up a string resource by name within the fixed package; an unknown name gives id 0,
     * getString then throws, and runCatching turns that into null.
     */
    override fun findStr(resName: String): String? {
        return runCatching {
        val resId = context.resources.getIdentifier(resName, "string", "com.torlaria.gymup")
            context.resources.getString(resId)
        }.getOrNull()
    }

    /**
     * Falls back to the default both when the name is unknown and when the lookup throws.
     */
    override fun findStrOrDefault(resName: String, default: String): String = findStr(resName) ?: default

    override fun getDrawableFromAssetOrDefault(path: String, defaultDrawableId: Int): Drawable {
        val ims = context.resources.assets.open(path)
        // The default drawable is used only when the opened asset stream cannot be decoded into a
        // Drawable.
        return Drawable.createFromStream(ims, null) ?: context.drawable(defaultDrawableId)
    }

    override fun getBitmapByUri(imageUri: Uri): Bitmap? {
        // Any failure while reading or decoding the image behind the URI yields null instead of an
        // exception.
        return runCatching {
            @Suppress("DEPRECATION")
            MediaStore.Images.Media.getBitmap(context.contentResolver, imageUri)
        }.getOrNull()
    }

    override fun getUriForFile(file: File): Uri {
        // The authority must match the app's declared FileProvider, and getUriForFile throws for a
        // file outside that provider's configured paths.
        return FileProvider.getUriForFile(context, "com.torlaria.gymup.fileprovider", File(file.path))
    }

    override fun saveFileFromUri(uriSrc: Uri, filePathDest: String) {
        MyLib.saveFileFromUri(context, uriSrc, filePathDest)
    }

    override fun getColor(resId: Int): Int = ContextCompat.getColor(context, resId)

    override fun toHumanDate(time: Long): String = time.toHumanDate(context)

    override fun getUnit(unit: Int?): String = UnitHelper.getUnit(context.resources, unit)

    override fun getValWithUnit(param: Float, unit: Int): String = UnitHelper.getValWithUnit(context.resources, param, unit)

    override fun getValWithUnit2(param: Float, unit: Int): String = UnitHelper.getValWithUnit2(context.resources, param, unit)

    override fun getDaysAgoDescription(currentDT: Long, previousDT: Long): String = DateResUtils.getDaysAgoDescription(context.resources, currentDT, previousDT)

    /**
     * Copies the resource array into a List so callers get a Kotlin collection.
     */
    override fun getStrArray(resId: Int): List<String> = context.resources.getStringArray(resId).toList()

}
