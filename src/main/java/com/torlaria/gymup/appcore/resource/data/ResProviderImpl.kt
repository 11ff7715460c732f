/*
 * Implements ResProvider by delegating to the wrapped Context, its Resources and assets, and to
 * UnitHelper, DateResUtils and MyLib. Name lookups and bitmap loading catch every Throwable and
 * return null. Asset drawables fall back to a default resource only when decoding yields null.
 */
package com.torlaria.gymup.appcore.resource.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.utils.DateResUtils
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.drawable
import com.torlaria.gymup.core.toHumanDate

import java.io.File
import java.io.InputStream

class ResProviderImpl(
    private val context: Context
) : ResProvider {

    override fun getStr(resId: Int): String = context.getString(resId)
    /**
     * formatArgs is spread so the format placeholders receive each argument separately rather than
     * one array.
     */
    override fun getStr(resId: Int, vararg formatArgs: Any): String = context.getString(resId, *formatArgs)

    override fun findStr(resName: String): String? {
        return try {
            // getIdentifier returns 0 for an unknown name, and getString(0) throws
            // Resources.NotFoundException, which the catch turns into null.
            val id: Int = context.resources.getIdentifier(resName, "string", context.packageName)
            context.resources.getString(id)
        } catch (t: Throwable) {
            null
        }
    }

    override fun findStrOrDefault(resName: String, default: String): String {
        return findStr(resName) ?: default
    }

    override fun getDrawableFromAssetOrDefault(path: String, defaultDrawableId: Int): Drawable {
        // A missing asset makes open throw. The default is therefore used only when the stream
        // opens but cannot be decoded, and the !! throws if that default id yields no drawable.
        val inputStream: InputStream = context.resources.assets.open(path)
        return Drawable.createFromStream(inputStream, null) ?: context.drawable(defaultDrawableId)!!
    }

    override fun getBitmapByUri(imageUri: Uri): Bitmap? {
        return try {
            // Decodes the full image through the content resolver. Any failure, such as an
            // unreachable URI or undecodable data, yields null.
            MediaStore.Images.Media.getBitmap(context.contentResolver, imageUri)
        } catch (t: Throwable) {
            null
        }
    }

    override fun getUriForFile(file: File): Uri {
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared in the manifest, or getUriForFile throws.
        return FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            File(file.path)
        )
    }

    override fun saveFileFromUri(uriSrc: Uri, filePathDest: String) {
        MyLib.saveFileFromUri(context, uriSrc, filePathDest)
    }

    override fun getColor(resId: Int): Int = ContextCompat.getColor(context, resId)

    override fun toHumanDate(time: Long): String = time.toHumanDate(context)

    override fun getUnit(unit: Int?): String = UnitHelper.getUnit(context.resources, unit)

    override fun getValWithUnit(param: Float, unit: Int): String = UnitHelper.getValWithUnit(context.resources, param, unit)

    override fun getValWithUnit2(param: Float, unit: Int): String = UnitHelper.getValWithUnit2(context.resources, param, unit)

    override fun getDaysAgoDescription(currentDT: Long, previousDT: Long): String =
        DateResUtils.getDaysAgoDescription(context.resources, currentDT, previousDT)

    override fun getStrArray(resId: Int): List<String> {
        return context.resources.getStringArray(resId).toList()
    }
}
