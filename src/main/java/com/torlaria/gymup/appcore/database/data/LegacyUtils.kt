package com.torlaria.gymup.appcore.database.data

import android.content.ContentValues
import android.database.Cursor

/**
 * Use this method to put Long.
 *
 * If value == -1 than value isn't set (Null), else it will be set with the corresponding value.
 */
fun putValueOrNull(contentValues: ContentValues, key: String?, value: Long) {
    // -1 is the sentinel for NULL, so the value -1 itself can never be stored.
    when (value) {
        (-1).toLong() -> contentValues.putNull(key)
        else -> contentValues.put(key, value)
    }
}

/**
 * Use this method to put Integer.
 *
 * If value == -1 than value isn't set (Null), else it will be set with the corresponding value.
 */
fun putValueOrNull(contentValues: ContentValues, key: String?, value: Int) {
    when (value) {
        -1 -> contentValues.putNull(key)
        else -> contentValues.put(key, value)
    }
}

/**
 * Use this method to put Boolean.
 *
 * If value is true, "1" is set. If value is false, nothing is set.
 * At the result a flag will be "null", or "true" only!
 */
fun putValueOrNull(contentValues: ContentValues, key: String?, value: Boolean) {
    // false is stored as NULL, so readers must treat NULL like 0, as the isAddedByUser filters do.
    when (value) {
        true -> contentValues.put(key, 1)
        else -> contentValues.putNull(key)
    }
}

/**
 * Use this method to put String.
 *
 * If string == "" than value isn't set (null), else it will be set with the corresponding string.
 */
fun putValueOrNull(contentValues: ContentValues, key: String?, value: String?) {
    val dbValue = when {
        // Whitespace or control-only strings become NULL. Any other string is stored untrimmed.
        value?.trim { it <= ' ' } == "" -> null
        else -> value
    }
    contentValues.put(key, dbValue)
}

fun ContentValues.putOrNull(name: String, value: Boolean) {
    putValueOrNull(this, name, value)
}

fun ContentValues.putOrNull(name: String, value: String) {
    putValueOrNull(this, name, value)
}

fun ContentValues.putOrNull(name: String, value: Long) {
    putValueOrNull(this, name, value)
}

fun ContentValues.putOrNull(name: String, value: Int) {
    // Goes through the Long overload, so -1 still maps to NULL.
    putOrNull(name, value.toLong())
}

fun Cursor.getLongSafe(field: String): Long =
    when (isNull(getColumnIndexOrThrow(field))) {
        // Pairs with putValueOrNull. NULL reads as -1.
        true -> -1L
        false -> getLong(getColumnIndexOrThrow(field))
    }

fun Cursor.getIntSafe(field: String): Int =
    when (isNull(getColumnIndexOrThrow(field))) {
        true -> -1
        false -> getInt(getColumnIndexOrThrow(field))
    }

fun Cursor.getFloatSafe(field: String): Float =
    when (isNull(getColumnIndexOrThrow(field))) {
        true -> -1.0f
        false -> getFloat(getColumnIndexOrThrow(field))
    }

/**
 * Unlike getFloatSafe, NULL reads as null here, so -1.0f stays a real value.
 */
fun Cursor.getFloat2Safe(field: String): Float? =
    when (isNull(getColumnIndexOrThrow(field))) {
        true -> null
        false -> getFloat(getColumnIndexOrThrow(field))
    }

fun Cursor.getStringSafe(field: String): String? =
    when (isNull(getColumnIndexOrThrow(field))) {
        true -> null
        false -> {
            val value: String? = getString(getColumnIndexOrThrow(field))
            // Blank text reads as null, matching how putValueOrNull writes it.
            when (value?.trim { it <= ' ' }) {
                "" -> null
                else -> value
            }
        }
    }

fun Cursor.getBooleanSafe(field: String): Boolean {
    // Any value other than 1 reads as false.
    return when (getInt(getColumnIndexOrThrow(field))) {
        1 -> true
        0 -> false
        else -> false
    }
}

fun Cursor.getLongSafeExt(columnName: String): Long {
    return getLongSafe(columnName)
}

fun Cursor.getBooleanSafeExt(columnName: String): Boolean {
    return getBooleanSafe(columnName)
}

fun Cursor.getStringSafeExt(columnName: String): String? {
    return getStringSafe(columnName)
}
