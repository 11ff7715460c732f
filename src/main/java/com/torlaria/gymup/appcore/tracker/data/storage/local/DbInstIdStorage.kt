/*
 * Keeps the install identifier as the parValue of the 'inst_id' row in the sys table, using the
 * database that DbManager holds.
 */
package com.torlaria.gymup.appcore.tracker.data.storage.local

import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getStringByName

class DbInstIdStorage(
    private val dbManager: DbManager,
) : InstIdStorage {

    /**
     * The database is read from dbManager on every access rather than cached here.
     */
    private val db: SQLiteDatabase
        get() = dbManager.db

    override fun getInstId(): String? {
        val cursor = with(db) {
            rawQuery("SELECT parValue FROM sys WHERE parName = 'inst_id';", null)
        }
        // Returns parValue from the first matching row, or null when there is no row. use closes
        // the cursor.
        return cursor.use {
            if (!it.moveToFirst()) {
                null
            } else {
                it.getStringByName("parValue")
            }
        }
    }

    /**
     * Inserts a row without checking for an existing one.
     */
    override fun addInstId(instId: String) = with(db) {
        execSQL("INSERT INTO sys (parName, parValue) VALUES ('inst_id', ?);", arrayOf<Any>(instId))
    }
}
