/*
 * Keeps one writable SQLite connection and shares it; the synchronized getter builds a fresh one
 * through DbHelper whenever the stored one has been closed, so any access after closeDb gets an
 * open connection.
 */
package com.torlaria.gymup.database.data

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.database.domain.DbRepo

class DbRepoImpl(private val app: GymupApp) : DbRepo {

    @get:Synchronized
    override var db: SQLiteDatabase = DbHelper(app, this).writableDatabase
        get() {
            if (!field.isOpen)
                field = DbHelper(app, this).writableDatabase
            return field
        }

    override fun closeDb() {
        db.close()
    }

    override fun initDb() {
        // Reading db runs the getter, which reopens a closed connection.
        db.let {}
    }

    override fun concentrateAllDataInDbFile() {
        // The connection is closed here and then reopened straight away.
        closeDb()

        initDb()
    }

    override fun rawQuery(sql: String): Cursor {
        return db.rawQuery(sql, null)
    }

    override fun execSQL(sql: String) {
        db.execSQL(sql)
    }

}
