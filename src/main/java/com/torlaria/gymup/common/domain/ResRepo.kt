package com.torlaria.gymup.common.domain

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import java.io.File

/**
 * The app's resources in the language the user chose, for classes that hold no Context of their
 * own (repositories, view models).
 */
interface ResRepo {
    val context: Context

    /**
     * Built again after [resetRes], e.g. when the app's language changes.
     */
    val res: Resources

    fun getStr(resId: Int): String

    /**
     * The string named [resName], or null where there is none.
     */
    fun findStr(resName: String): String?
    fun findStrOrDefault(resName: String, default: String): String
    fun getDrawableFromAssetOrDefault(path: String, defaultDrawableId: Int): Drawable
    fun getBitmapByUri(imageUri: Uri?): Bitmap?
    fun getUriForFile(file: File): Uri
    fun getColor(resId: Int): Int
    fun resetRes()
}
