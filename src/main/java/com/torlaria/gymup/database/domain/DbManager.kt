/*
 * Contract exposing a reassignable SQLiteDatabase handle together with methods to initialise and
 * close it.
 */
package com.torlaria.gymup.database.domain

import android.database.sqlite.SQLiteDatabase

interface DbManager {
    var db: SQLiteDatabase
    fun initDb()
    fun closeDb()
    fun concentrateAllDataInDbFile()
}
