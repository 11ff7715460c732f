package com.torlaria.gymup.common.model

import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.common.GymupApp

/**
 * Manager for database access object.
 */
object DbManager {
    private val app = GymupApp.get()

    // Reopens the database on access if it was closed
    @JvmStatic
    var db: SQLiteDatabase
        @Synchronized get() {
            if (!field.isOpen)
                field = DbHelper(app).writableDatabase
            return field
        }

    init {
        db = DbHelper(app).writableDatabase
    }

    @JvmStatic
    fun initDb() {
        // Reading db runs its getter, which reopens the database if it was closed.
        db
    }

    /**
     * Closes db.
     */
    @JvmStatic
    fun closeDb() {
        // A later read of db reopens the database through the getter.
        db.close()
    }
}
