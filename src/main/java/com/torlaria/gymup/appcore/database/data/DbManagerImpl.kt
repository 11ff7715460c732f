/*
 * Holds one writable database connection opened through DbHelper, and reopens it whenever a caller
 * reads db after it was closed.
 */
package com.torlaria.gymup.appcore.database.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.storage.StorageManager

/**
 * See description in [DbManager].
 */
internal class DbManagerImpl(
    private val context: Context,
    private val storageManager: StorageManager
) : DbManager {
    /**
     * Opened as soon as the manager is constructed.
     */
    override var db: SQLiteDatabase = DbHelper(context, this, storageManager).writableDatabase
        // reopens the database if it has been closed
        @Synchronized
        get() {
            if (!field.isOpen) {
                field = DbHelper(context, this, storageManager).writableDatabase
            }
            return field
        }

    override fun initDb() {
        db
    }

    override fun closeDb() {
        db.close()
    }

    /**
     * Closing the connection and then reading db again through initDb swaps in a fresh connection
     * from a new DbHelper.
     */
    override fun concentrateAllDataInDbFile() {
        closeDb()
        initDb()
    }
}
