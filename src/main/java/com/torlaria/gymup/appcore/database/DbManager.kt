package com.torlaria.gymup.appcore.database

import android.database.sqlite.SQLiteDatabase

interface DbManager {

    /**
     * DbHelper assigns the open connection here in both onCreate and onUpgrade.
     */
    var db: SQLiteDatabase

    /**
     * Open database connection.
     */
    fun initDb()

    /**
     * Close database connection.
     */
    fun closeDb()

    /**
     * Concentrate all data into the main database file.
     */
    fun concentrateAllDataInDbFile()
}
