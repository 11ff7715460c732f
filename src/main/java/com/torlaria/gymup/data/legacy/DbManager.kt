/*
 * Keeps one process-wide SQLiteDatabase handle. It opens the handle lazily through DbHelper, with
 * its dependencies taken from Koin, and opens it again whenever the handle has been closed.
 * initDb, closeDb and concentrateAllDataInDbFile all go through getDb, so each acts on whatever
 * handle getDb returns at that moment.
 */
package com.torlaria.gymup.data.legacy

import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.appcore.database.data.DbHelper
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.common.GymupApp

import kotlin.jvm.JvmStatic

import org.koin.java.KoinJavaComponent

object DbManager {
    private var mSqdb: SQLiteDatabase? = null

    // -------------------------------------------------
    // Public methods
    // -------------------------------------------------
    @JvmStatic
    @Synchronized
    fun getDb(): SQLiteDatabase {
        // A closed handle is treated the same as a missing one. If a handle was closed, or one
        // passed to setDb was already closed, the next call builds a fresh writable database.
        if (mSqdb == null || !mSqdb!!.isOpen) {
            val dbHelper = DbHelper(
                GymupApp.get(),
                KoinJavaComponent.get(com.torlaria.gymup.appcore.database.DbManager::class.java),
                KoinJavaComponent.get(StorageManager::class.java)
            )
            mSqdb = dbHelper.writableDatabase
        }
        return mSqdb!!
    }

    @JvmStatic
    fun setDb(sqdb: SQLiteDatabase) {
        mSqdb = sqdb
    }

    /**
     * Opens DB if it isn't opened yet.
     */
    @JvmStatic
    fun initDb() {
        getDb()
    }

    /**
     * Close DB correctly
     */
    @JvmStatic
    fun closeDb() {
        // Because this goes through getDb, a call made when no handle is open first opens one and
        // then closes it.
        getDb().close()
    }

    /**
     * Закрывает БД и сразу открывает её заново.
     */
    @JvmStatic
    fun concentrateAllDataInDbFile() {
        closeDb()

        // reopen db
        initDb()
    }
}
