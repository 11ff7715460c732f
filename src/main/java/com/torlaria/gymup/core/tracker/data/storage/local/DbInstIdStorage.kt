/*
 * Stores the installation ID as the 'inst_id' row of the sys name/value table, using the database
 * that dbManager currently exposes.
 */
package com.torlaria.gymup.core.tracker.data.storage.local

import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.core.database.DbManager
import com.torlaria.gymup.core.utils.getStringByName

/**
 * Database-backed implementation of [InstIdStorage].
 * Uses the 'sys' table to store installation ID.
 */
internal class DbInstIdStorage(private val dbManager: DbManager) : InstIdStorage {
    /**
     * Fetched from dbManager on each access instead of being held from construction.
     */
    private val db: SQLiteDatabase get() = dbManager.db

    override fun getInstId(): String? {
        return db.rawQuery("SELECT parValue FROM sys WHERE parName = 'inst_id';", null).use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getStringByName("parValue")
            } else {
                // No 'inst_id' row yet, so callers see null until addInstId has run.
                null
            }
        }
    }

    override fun addInstId(instId: String) {
        // The ID is bound as a parameter, not spliced into the SQL text.
        db.execSQL("INSERT INTO sys (parName, parValue) VALUES ('inst_id', ?);", arrayOf<Any>(instId))
    }
}
