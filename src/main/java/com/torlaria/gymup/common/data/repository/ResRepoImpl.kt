/*
 * Gives access to strings, drawables, bitmaps, colors and file URIs. It caches a Resources object
 * built for the per-app language until resetRes clears it, so the next access rebuilds it with the
 * current locale.
 */
package com.torlaria.gymup.common.data.repository

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.torlaria.gymup.common.domain.ResRepo
import java.io.File

class ResRepoImpl(override val context: Context) : ResRepo {
    private var innerRes: Resources? = null
    private fun getInnerRes(): Resources {
        if (innerRes == null) {
            // res with applied language
            innerRes = ContextCompat.getContextForLanguage(context).resources
        }
        return innerRes!!
    }

    override val res: Resources
        get() = getInnerRes()

    override fun getStr(resId: Int): String {
        return res.getString(resId)
    }

    override fun findStr(resName: String): String? {
        return try {
            // For an unknown name, getIdentifier returns 0 and getString(0) then throws, so a
            // missing string gives null.
            val resId = res.getIdentifier(resName, "string", "com.torlaria.gymup")
            res.getString(resId)
        } catch (e: Throwable) {
            null
        }
    }

    override fun findStrOrDefault(resName: String, default: String): String {
        return findStr(resName) ?: default
    }

    override fun getDrawableFromAssetOrDefault(path: String, defaultDrawableId: Int): Drawable {
        val inputStream = res.assets.open(path) // can be exception if not exist
        // The default is used only when decoding returns null; a missing asset still throws from
        // open.
        return Drawable.createFromStream(inputStream, null) ?: res.getDrawable(defaultDrawableId)
    }

    override fun getBitmapByUri(imageUri: Uri?): Bitmap? {
        return try {
            // Any failure to load the bitmap becomes null.
            MediaStore.Images.Media.getBitmap(context.contentResolver, imageUri)
        }
        catch (e: Throwable) {
            null
        }
    }

    override fun getUriForFile(file: File): Uri {
        return FileProvider.getUriForFile(context, "com.torlaria.gymup.fileprovider", File(file.path))
    }

    override fun getColor(resId: Int): Int {
        // Unlike the string lookups, colors are resolved through the plain context rather than the
        // cached resources for the chosen language.
        return ContextCompat.getColor(context, resId)
    }

    override fun resetRes() {
        innerRes = null
    }
}
