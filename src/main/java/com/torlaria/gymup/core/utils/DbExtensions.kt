/*
 * Helpers for SQLite rows: one writes a value into ContentValues, turning sentinel and empty
 * values into NULL, and the rest read a Cursor column looked up by name.
 */
package com.torlaria.gymup.core.utils

import android.content.ContentValues
import android.database.Cursor

/**
 * Types other than Long, ByteArray, Float, Boolean and String throw IllegalArgumentException.
 */
fun ContentValues.putValueOrNull(key: String, value: Any?) {
    when {
        // A null value matches here first and is stored as NULL; a Long of -1 is also stored as
        // NULL.
        value is Long || value == null -> {
            if (value != -1L) this.put(key, value as Long?)
            else this.putNull(key)
        }
        value is ByteArray || value == null -> {
            if (value != null) this.put(key, value as ByteArray)
            else this.putNull(key)
        }
        value is Float || value == null -> { // float can have 0!
            if (value != -1f) this.put(key, value as Float?)
            else this.putNull(key)
        }
        // Only true is written; false is stored as NULL, which getBooleanOrFalse reads back as
        // false.
        value is Boolean || value == null -> {
            if (value == true) this.put(key, value as Boolean?)
            else this.putNull(key)
        }
        // Strings that are empty or only whitespace are stored as NULL.
        value is String || value == null -> {
            if (value != null && (value as String).trim() != "") {
                this.put(key, value)
            } else this.putNull(key)
        }
        else -> throw IllegalArgumentException("Type is not supported")
    }
}

fun Cursor.getLongOrNull(field: String): Long? {
    // The index lookup throws IllegalArgumentException for an unknown column; a NULL cell yields
    // null instead of being read.
    val columnIndex = this.getColumnIndexOrThrow(field)
    return if (this.isNull(columnIndex)) null else this.getLong(columnIndex)
}

fun Cursor.isNull(field: String): Boolean {
    // Resolves to the Cursor member that takes an index, not to this extension, so it does not
    // recurse.
    return this.isNull(this.getColumnIndexOrThrow(field))
}

fun Cursor.getIntOrNull(field: String): Int? {
    val columnIndex = this.getColumnIndexOrThrow(field)
    return if (this.isNull(columnIndex)) null else this.getInt(columnIndex)
}

fun Cursor.getFloatOrNull(field: String): Float? {
    val columnIndex = this.getColumnIndexOrThrow(field)
    return if (this.isNull(columnIndex)) null else this.getFloat(columnIndex)
}

fun Cursor.getStringOrNull(field: String): String? {
    val columnIndex = this.getColumnIndexOrThrow(field)
    return if (this.isNull(columnIndex)) null else this.getString(columnIndex)
}

fun Cursor.getBlobOrNull(field: String): ByteArray? {
    val columnIndex = this.getColumnIndexOrThrow(field)
    return if (this.isNull(columnIndex)) null else this.getBlob(columnIndex)
}

fun Cursor.getBooleanOrFalse(field: String): Boolean {
    // Any positive stored integer reads as true; zero, negative or NULL read as false.
    return this.getIntOrNull(field)?.let { it > 0 } ?: false
}

fun Cursor.getLongByName(columnName: String) =
    this.getLong(this.getColumnIndexOrThrow(columnName))

fun Cursor.getIntByName(columnName: String) =
    this.getInt(this.getColumnIndexOrThrow(columnName))

/**
 * The column must not be NULL, since a null from getString fails the non-null String return type.
 */
fun Cursor.getStringByName(columnName: String): String =
    this.getString(this.getColumnIndexOrThrow(columnName))

fun Cursor.getBlobByName(columnName: String): ByteArray =
    this.getBlob(this.getColumnIndexOrThrow(columnName))

fun Cursor.isNullByName(columnName: String) =
    this.isNull(this.getColumnIndexOrThrow(columnName))
