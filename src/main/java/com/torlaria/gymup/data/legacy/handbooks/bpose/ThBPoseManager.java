/*
 * Single shared gateway to the th_bpose table: it inserts and deletes rows, lists them as ThBPose
 * objects, seeds built-in ids 1 to 13, and exports user-added rows as JSON. Every read builds a
 * ThBPose from the cursor's current row and closes the cursor itself. getLastThBPoses relies on
 * the lastUsageTime values that ThBPose.setLastUsageTime writes.
 */
package com.torlaria.gymup.data.legacy.handbooks.bpose;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.data.legacy.DbManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThBPoseManager {
    private static ThBPoseManager sThBPoseManager;
    private final GymupApp mApp = GymupApp.get();


    /**
     * Created on first call. The null check is repeated inside the lock because another thread may
     * have created the instance while this one waited.
     */
    public static ThBPoseManager get() {
        if (sThBPoseManager == null) {
            synchronized (ThBPoseManager.class) {
                if (sThBPoseManager == null) {
                    sThBPoseManager = new ThBPoseManager();
                }
            }
        }
        return sThBPoseManager;
    }

    public void add(ThBPose pos) {
        ContentValues values = new ContentValues();
        // A null name or a false flag leaves the column out of the insert, so the table defaults
        // apply. A false flag does not write 0.
        if (pos.name != null) values.put("title", pos.name);
        if (pos.isAddedByUser) values.put("isAddedByUser", 1);

        // SQLiteDatabase.insert returns the new row id, or -1 on error. Storing it lets later save
        // and setLastUsageTime calls target this row.
        pos._id = DbManager.getDb().insert("th_bpose", null, values);
    }

    public void delete(ThBPose pos) {
        DbManager.getDb().execSQL("DELETE FROM th_bpose WHERE _id=" + pos._id);
    }

    public List<ThBPose> getThBPoses2() {
        List<ThBPose> list = new ArrayList<>();
        Cursor cursor = DbManager.getDb().rawQuery("SELECT * FROM th_bpose;", null);
        // On an empty table isAfterLast is already true, so the result is an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new ThBPose(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Возвращает cursor на таблицу th_bpose с записям, добавленными пользователем
     * Не забыть закрыть!!!
     */
    private Cursor getUserThBPoses() {
        // Rows come sorted by title, and the caller must close the cursor.
        Cursor cursor = DbManager.getDb().rawQuery(
                "SELECT * FROM th_bpose WHERE isAddedByUser == 1 ORDER BY title;", null);
        return cursor;
    }

    /**
     * Получает JSON, содержащий позы, добавленные пользователем
     */
    public JSONObject getUserBPosesForIos() throws JSONException {
        JSONObject joBpose = new JSONObject();
        JSONArray jaBpose = new JSONArray();
        Cursor c = getUserThBPoses();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            ThBPose pos = new ThBPose(c);
            JSONObject joBpose2 = new JSONObject();
            // Short keys give the shape {"userBPoses":[{"i":id,"n":name},...]}.
            joBpose2.put("i", pos._id);
            joBpose2.put("n", pos.name);
            jaBpose.put(joBpose2);
            c.moveToNext();
        }
        c.close();
        joBpose.put("userBPoses", jaBpose);
        return joBpose;
    }

    public void fill_th_bpose() {
        // Only _id is inserted, so other columns take table defaults. Ids 1 to 13 are the ones
        // that read names and guides from resources.
        for (int i = 1; i <= 13; i += 1) {
            DbManager.getDb().execSQL("INSERT INTO th_bpose (_id) VALUES (" + i + ");");
        }
    }


    /**
     * Возвращает список с последнеи использованными позами
     */
    public List<ThBPose> getLastThBPoses(int needItemsNum) {
        List<ThBPose> list = new ArrayList<>();
        // Rows with lastUsageTime 0 or below are left out, and the newest come first. For example,
        // needItemsNum 3 returns at most three rows.
        String sql = "SELECT * FROM th_bpose WHERE lastUsageTime > 0 " +
                "ORDER BY lastUsageTime DESC LIMIT " + needItemsNum + ";";
        Cursor cursor = DbManager.getDb().rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new ThBPose(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
}
