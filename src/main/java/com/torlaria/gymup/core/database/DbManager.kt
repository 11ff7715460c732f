/*
 * Holds a shared, nullable SQLite handle and the calls that open, close and process the database.
 */
package com.torlaria.gymup.core.database

import android.database.sqlite.SQLiteDatabase

interface DbManager {
    var db: SQLiteDatabase?

    fun initDb()

    fun closeDb()

    fun concentrateAllDataInDbFile()
}
