package com.torlaria.gymup.data.legacy.handbooks.bparam;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.appcore.utils.ExtensionsKt;
import com.torlaria.gymup.common.utils.MyLib;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.NoEntityException;

/**
 * Класс - справочник измеряемых единиц собственных характеристик
 */
public class ThBParam {
    public long _id;
    public String name;

    public boolean isAddedByUser;  // добавлен ли параметр пользователем
    private long mLastUsageTime;    // время последнего использования. Если = 0, то не использовался
    private final GymupApp mApp = GymupApp.get();

    /**
     * Конструктор создает пустой объект
     */
    public ThBParam() {
        _id = -1;
        name = null;
        isAddedByUser = true;
        // -1 means not loaded yet, so getLastUsageTime will query the database. 0 means never
        // used.
        mLastUsageTime = -1;
    }

    /**
     * Конструктор создает объект с параметрами из БД, соответствующими _id
     */
    public ThBParam(long _id) throws NoEntityException {
        SQLiteDatabase db = DbManager.getDb();
        Cursor cursor = db.rawQuery("SELECT * FROM th_bparam WHERE _id = " + _id + ";", null);
        // With no row the cursor is closed before NoEntityException is thrown.
        if (!cursor.moveToFirst()) {
            cursor.close();
            throw new NoEntityException();
        }

        init(cursor);
        cursor.close();
    }

    /**
     * Конструктор создает объект с параметрами, полученными из курсора
     */
    public ThBParam(Cursor cursor) {
        init(cursor);
    }

    // общий код для вызова из конструкторов
    private void init(Cursor cursor) {
        _id = MyLib.getLongSafe(cursor, "_id");
        isAddedByUser = MyLib.getBooleanSafe(cursor, "isAddedByUser");
        // Built-in units take their name from a string resource keyed by _id, e.g. _id 7 looks up
        // "res_thBParam7". The title column is read only for user units.
        if (isAddedByUser) { // пользователем
            name = MyLib.getStringSafe(cursor, "title");
        } else { // берем из ресурсов, если не добавлено пользователем
            name = ExtensionsKt.findInRes("res_thBParam" + _id, mApp);
        }
        mLastUsageTime = MyLib.getLongSafe(cursor, "lastUsageTime");
    }

    public void save() {
        ContentValues values = new ContentValues();
        MyLib.putValueOrNull(values, "title", name);
        MyLib.putValueOrNull(values, "isAddedByUser", isAddedByUser);

        SQLiteDatabase db = DbManager.getDb();
        // This only updates an existing row, so the object needs the _id set by
        // ThBParamManager.add. lastUsageTime is not written here.
        db.update("th_bparam", values, "_id=" + _id, null);    //обновление
    }

    /**
     * Возвращает метку времени последнего использования. Если она = 0, то не использовалось в тренировках
     */
    public long getLastUsageTime() {
        // The query runs only while the value is -1. The result is written back to the row, so
        // later loads skip the query.
        if (mLastUsageTime == -1) {
            SQLiteDatabase db = DbManager.getDb();
            String query = "SELECT MAX(fixDateTime) FROM bparam WHERE th_bparam_id = " + _id + ";";
            Cursor cursor = db.rawQuery(query, null);

            setLastUsageTime((cursor.moveToFirst() ? cursor.getLong(0) : 0));
            cursor.close();
        }

        return mLastUsageTime;
    }

    public void setLastUsageTime(long lastUsageTime) {
        // The setter writes to the database at once, not just to the field.
        mLastUsageTime = lastUsageTime;

        ContentValues values = new ContentValues();
        values.put("lastUsageTime", mLastUsageTime);

        SQLiteDatabase db = DbManager.getDb();
        db.update("th_bparam", values, "_id=" + _id, null);    //обновление
    }
}
