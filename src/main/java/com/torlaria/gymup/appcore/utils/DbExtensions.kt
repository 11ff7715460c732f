package com.torlaria.gymup.appcore.utils

import android.content.ContentValues
import android.database.Cursor

/**
 * Adds [key] and [value] pair to current ContentValues and set [value] to null
 * if it is -1, -1f, false or a blank string.
 */
fun ContentValues.putValueOrNull(key: String, value: Any?) {
    when (value) {
        // A null value matches here first and is stored as NULL, and -1L counts as unset too. An
        // Int does not match Long and reaches the exception.
        null, is Long? -> {
            if (value == null || value == -1L) this.putNull(key)
            else this.put(key, value)
        }
        is ByteArray -> {
            if (value == null) this.putNull(key)
            else this.put(key, value)
        }
        is Float -> {
            if (value == -1f) this.putNull(key)
            else this.put(key, value)
        }
        is Boolean -> {
            // false is stored as NULL, not 0. getBooleanOrFalse reads NULL back as false.
            if (value) this.put(key, value)
            else this.putNull(key)
        }
        is String -> {
            // Blank or whitespace-only strings become NULL. Other strings keep their surrounding
            // spaces.
            if (value.trim() == "") this.putNull(key)
            else this.put(key, value)
        }
        else -> throw IllegalArgumentException("Type is not supported")
    }
}

/**
 * Extension function that help obtain Long value without getColumnIndexOrThrow code
 */
fun Cursor.getLongOrNull(field: String): Long? {
    val index = getColumnIndexOrThrow(field)
    return if (isNull(index)) null else getLong(index)
}

fun Cursor.isNull(field: String) = isNull(getColumnIndexOrThrow(field))

/**
 * Extension function that help obtain Int value without getColumnIndexOrThrow code
 */
fun Cursor.getIntOrNull(field: String): Int? {
    val index = getColumnIndexOrThrow(field)
    return if (isNull(index)) null else getInt(index)
}

/**
 * Extension function that help obtain Float value without getColumnIndexOrThrow code
 */
fun Cursor.getFloatOrNull(field: String): Float? {
    val index = getColumnIndexOrThrow(field)
    return if (isNull(index)) null else getFloat(index)
}

/**
 * Extension function that help obtain String value without getColumnIndexOrThrow code
 */
fun Cursor.getStringOrNull(field: String): String? {
    val index = getColumnIndexOrThrow(field)
    return if (isNull(index)) null else getString(index)
}

/**
 * Extension function that help obtain ByteArray? value without getColumnIndexOrThrow code
 */
fun Cursor.getBlobOrNull(field: String): ByteArray? {
    val index = getColumnIndexOrThrow(field)
    return if (isNull(index)) null else getBlob(index)
}

/**
 * Extension function that help obtain Boolean value without getColumnIndexOrThrow code.
 * Boolean type is represented in DB as Int type (0 - false, any other - true).
 */
fun Cursor.getBooleanOrFalse(field: String): Boolean {
    // Only positive values read as true. NULL, zero and negative values give false.
    return (getIntOrNull(field) ?: 0) > 0
}

/* Methods to get not nullable values by column name */

fun Cursor.getLongByName(columnName: String): Long {
    // A missing column name throws IllegalArgumentException from getColumnIndexOrThrow.
    return getLong(getColumnIndexOrThrow(columnName))
}

fun Cursor.getDoubleByName(columnName: String): Double {
    return getDouble(getColumnIndexOrThrow(columnName))
}

fun Cursor.getIntByName(columnName: String): Int {
    return getInt(getColumnIndexOrThrow(columnName))
}

fun Cursor.getStringByName(columnName: String): String {
    return getString(getColumnIndexOrThrow(columnName))
}

fun Cursor.getBlobByName(columnName: String): ByteArray {
    return getBlob(getColumnIndexOrThrow(columnName))
}

fun Cursor.isNullByName(columnName: String): Boolean {
    return isNull(getColumnIndexOrThrow(columnName))
}
