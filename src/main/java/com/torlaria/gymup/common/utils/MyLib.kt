package com.torlaria.gymup.common.utils

import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Spanned
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.appcore.database.data.getBooleanSafe
import com.torlaria.gymup.appcore.database.data.getFloat2Safe
import com.torlaria.gymup.appcore.database.data.getFloatSafe
import com.torlaria.gymup.appcore.database.data.getIntSafe
import com.torlaria.gymup.appcore.database.data.getLongSafe
import com.torlaria.gymup.appcore.database.data.getStringSafe
import com.torlaria.gymup.appcore.database.data.putValueOrNull as putLegacyValueOrNull
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.appcore.utils.getBlobOrNull
import com.torlaria.gymup.appcore.utils.isAppInstalled
import com.torlaria.gymup.appcore.utils.isAppLaunchable
import com.torlaria.gymup.appcore.utils.putValueOrNull
import com.torlaria.gymup.core.toWLN
import org.json.JSONObject
import com.torlaria.gymup.appcore.utils.MyLib as CurrentMyLib

/**
 * The older screens' helpers: database values with -1/blank as NULL, numbers without a needless
 * ".0", theme lookups and list updates. What the current version also has is passed on to it.
 */
object MyLib {

    @JvmStatic
    fun putValueOrNull(cv: ContentValues, key: String, value: Long) = putLegacyValueOrNull(cv, key, value)

    @JvmStatic
    fun putValueOrNull(cv: ContentValues, key: String, value: Int) = putLegacyValueOrNull(cv, key, value)

    @JvmStatic
    fun putValueOrNull(cv: ContentValues, key: String, value: Boolean) = putLegacyValueOrNull(cv, key, value)

    @JvmStatic
    fun putValueOrNull(cv: ContentValues, key: String, value: String?) = putLegacyValueOrNull(cv, key, value)

    /**
     * -1 is stored as NULL.
     */
    @JvmStatic
    fun putValueOrNull(cv: ContentValues, key: String, value: Float) = cv.putValueOrNull(key, value)

    @JvmStatic
    fun putValueOrNull(cv: ContentValues, key: String, value: ByteArray?) = cv.putValueOrNull(key, value)

    /**
     * NULL reads as -1.
     */
    @JvmStatic
    fun getLongSafe(c: Cursor, field: String): Long = c.getLongSafe(field)

    @JvmStatic
    fun getIntSafe(c: Cursor, field: String): Int = c.getIntSafe(field)

    @JvmStatic
    fun getFloatSafe(c: Cursor, field: String): Float = c.getFloatSafe(field)

    /**
     * NULL reads as null.
     */
    @JvmStatic
    fun getFloat2Safe(c: Cursor, field: String): Float? = c.getFloat2Safe(field)

    /**
     * NULL and blank text read as null.
     */
    @JvmStatic
    fun getStringSafe(c: Cursor, field: String): String? = c.getStringSafe(field)

    @JvmStatic
    fun getBooleanSafe(c: Cursor, field: String): Boolean = c.getBooleanSafe(field)

    @JvmStatic
    fun getBlobSafe(c: Cursor, field: String): ByteArray? = c.getBlobOrNull(field)

    /**
     * The number Without Last Nulls: 12.0 is "12", 12.5 is "12.5".
     */
    @JvmStatic
    fun getWLN(value: Float): String = value.toWLN()

    /**
     * The conditions joined by AND for a query's selection; none gives null (all rows).
     */
    @JvmStatic
    fun getSqlConditionsAnd(conditions: List<String>): String? =
        if (conditions.isEmpty()) null else conditions.joinToString(" AND ")

    /**
     * The string of [key], or null where the object lacks it or holds null there.
     */
    @JvmStatic
    fun optString(jsonObject: JSONObject, key: String?): String? =
        if (jsonObject.isNull(key)) null else jsonObject.optString(key)

    /**
     * The resource id that the theme's attribute [attrResId] points to (e.g. an icon).
     */
    @JvmStatic
    fun getResIdFromAttr(theme: Resources.Theme, attrResId: Int): Int {
        val typedValue = TypedValue()
        theme.resolveAttribute(attrResId, typedValue, true)
        return typedValue.resourceId
    }

    /**
     * Passes the list's changes to the adapter and keeps the list's scroll position, so that items
     * inserted at the top don't scroll the list away from what was shown.
     */
    @JvmStatic
    fun smartDispatchUpdatesTo(
        recyclerView: RecyclerView,
        diffResult: DiffUtil.DiffResult,
        adapter: RecyclerView.Adapter<*>
    ) {
        val state = recyclerView.layoutManager?.onSaveInstanceState()
        diffResult.dispatchUpdatesTo(adapter)
        if (state != null) recyclerView.layoutManager?.onRestoreInstanceState(state)
    }

    /**
     * [text] cut to [maxLength] characters, the last of them "…" where it was longer.
     */
    @JvmStatic
    fun ellipsize(text: String, maxLength: Int): String =
        if (text.length <= maxLength) text else text.take(maxLength - 1) + "\u2026"

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean = context.isAppInstalled(packageName)

    @JvmStatic
    fun isAppLaunchable(context: Context, packageName: String): Boolean = context.isAppLaunchable(packageName)

    @JvmStatic
    fun getBitmapFromDrawable(drawable: Drawable): Bitmap = MediaHelper.getBitmapFromDrawable(drawable)

    @JvmStatic
    fun getColoredDot(color: Int): CharSequence = CurrentMyLib.getColoredDot(color)

    @JvmStatic
    fun getDotVal(dotNumber: Int?, str: String?): CharSequence = CurrentMyLib.getDotVal(dotNumber, str)

    @JvmStatic
    fun getCharForNumber(number: Int): String = CurrentMyLib.getCharForNumber(number)

    @JvmStatic
    fun round(value: Float, places: Int): Float = CurrentMyLib.round(value, places)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = CurrentMyLib.dpToPx(context, dp)

    @JvmStatic
    fun getRandomValueFromRange(min: Int, max: Int): Int = CurrentMyLib.getRandomValueFromRange(min, max)

    @JvmStatic
    fun getScaledTextSize(columnsAmount: Int, defaultTextSize: Float): Float =
        CurrentMyLib.getScaledTextSize(columnsAmount, defaultTextSize)

    @JvmStatic
    fun getNameAbbr(name: String?): String = CurrentMyLib.getNameAbbr(name)

    @JvmStatic
    fun getDontKillMyAppLink(manufacturer: String): String = CurrentMyLib.getDontKillMyAppLink(manufacturer)

    @JvmStatic
    fun isNightMode(context: Context): Boolean = CurrentMyLib.isNightMode(context)

    @JvmStatic
    fun getColorFromAttr(context: Context, theme: Resources.Theme, attrResId: Int): Int =
        CurrentMyLib.getColorFromAttr(context, theme, attrResId)

    @JvmStatic
    fun fromHtml(html: String): Spanned = CurrentMyLib.fromHtml(html)

    @JvmStatic
    fun saveFileFromUri(context: Context, uri: Uri, filePathDest: String) =
        CurrentMyLib.saveFileFromUri(context, uri, filePathDest)

    @JvmStatic
    fun getDateTakenFromURI(context: Context, uri: Uri): Long? = CurrentMyLib.getDateTakenFromURI(context, uri)

    @JvmStatic
    fun expand(view: View) = CurrentMyLib.expand(view)

    @JvmStatic
    fun collapse(view: View) = CurrentMyLib.collapse(view)
}
