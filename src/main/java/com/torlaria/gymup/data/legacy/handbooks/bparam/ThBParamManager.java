/*
 * Creates, deletes, lists and exports rows of the th_bparam table, and reads each row back as a
 * ThBParam built from the cursor. Rows seeded with ids only take their names from resources, while
 * rows marked as user-added carry their own title. A single shared instance comes from get(), and
 * the methods reach the database through DbManager and close the cursors they read.
 */
package com.torlaria.gymup.data.legacy.handbooks.bparam;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.data.legacy.DbManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс управления базой данных последних использованных собственных единиц измерения
 */
public class ThBParamManager {
    // The shared instance
    private static ThBParamManager sThBParamManager;
    private final GymupApp mApp = GymupApp.get();

    /**
     * Получить единственный экземпляр данного класса (Singleton)
     */
    public static ThBParamManager get() {
        if (sThBParamManager == null) {
            synchronized (ThBParamManager.class) {
                if (sThBParamManager == null) {
                    sThBParamManager = new ThBParamManager();
                }
            }
        }
        return sThBParamManager;
    }

    public void add(ThBParam thBParam) {
        ContentValues values;
        values = new ContentValues();
        // Writes only a non-null title and a true user flag, so other columns keep their table
        // defaults. The row id from insert is written back into the object; SQLite's insert yields
        // -1 on failure.
        if (thBParam.name != null) {
            values.put("title", thBParam.name);
        }
        if (thBParam.isAddedByUser) {
            values.put("isAddedByUser", 1);
        }

        SQLiteDatabase db = DbManager.getDb();
        thBParam._id = db.insert("th_bparam", null, values);  //выполняем добавление и получаем _id
    }

    public void delete(ThBParam thBParam) {
        SQLiteDatabase db = DbManager.getDb();
        db.execSQL("DELETE FROM th_bparam WHERE _id=" + thBParam._id);
    }

    /**
     * Возвращает все единицы, хранящиеся в БД
     */
    public List<ThBParam> getThBParams2() {
        List<ThBParam> thBParams = new ArrayList<>();
        SQLiteDatabase db = DbManager.getDb();

        Cursor cursor = db.rawQuery("SELECT * FROM th_bparam;", null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            thBParams.add(new ThBParam(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return thBParams;
    }

    /**
     * Возвращает только сохранённые пользователем единицы
     */
    private Cursor getUserThBParams() {
        SQLiteDatabase db = DbManager.getDb();
        return db.rawQuery("SELECT * FROM th_bparam WHERE isAddedByUser = 1 ORDER BY title;", null);
    }

    /**
     * Возвращает список пользовательских единиц в формате ios
     */
    public JSONObject getUserBParamsForIos() throws JSONException {
        // Produces {"userBParams": [{"i": id, "n": name}, ...]} with user-added rows sorted by
        // title. The cursor from getUserThBParams is closed here.
        JSONObject jo = new JSONObject();
        JSONArray usArr = new JSONArray();
        Cursor itemCursor = getUserThBParams();
        itemCursor.moveToFirst();
        while (!itemCursor.isAfterLast()) {
            ThBParam bParam = new ThBParam(itemCursor);

            JSONObject joBParam = new JSONObject();
            joBParam.put("i", bParam._id);
            joBParam.put("n", bParam.name);
            usArr.put(joBParam);

            itemCursor.moveToNext();
        }
        itemCursor.close();
        jo.put("userBParams", usArr);
        return jo;
    }

    /**
     * Добавление всех единиц в таблицу th_bparam
     */
    public void fill_th_bparam() {
        SQLiteDatabase db = DbManager.getDb();
        // Seeds ids 1 to 19 with no other columns. These rows are therefore not user-added, and
        // ThBParam looks up their names in resources by id.
        for (int i = 1; i <= 19; i++) {
            db.execSQL("INSERT INTO th_bparam (_id) VALUES (" + i + ");");
        }
    }

    /**
     * Возвращает массив последних использованных собственных единиц измерения,
     * отсортированный в порядке убывания по времени использования
     *
     * @param limit - максимум записей в списке
     */
    public List<ThBParam> getLastThBParams(int limit) {
        List<ThBParam> thBParams = new ArrayList<>();
        SQLiteDatabase db = DbManager.getDb();
        // Rows whose lastUsageTime is 0 or less are excluded, so never-used units are left out.
        // With limit 5, at most the five most recently used rows come back, newest first.
        String query = "SELECT * FROM th_bparam WHERE lastUsageTime > 0 " +
                "ORDER BY lastUsageTime DESC " +
                "LIMIT " + limit + ";";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            thBParams.add(new ThBParam(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return thBParams;
    }
}
