/*
 * Contract for the shared database connection: close it, reopen it, and run raw SQL on it.
 */
package com.torlaria.gymup.database.domain

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

interface DbRepo {
    var db: SQLiteDatabase
    fun closeDb()
    fun initDb()
    fun concentrateAllDataInDbFile()
    fun rawQuery(sql: String): Cursor
    fun execSQL(sql: String)
}
