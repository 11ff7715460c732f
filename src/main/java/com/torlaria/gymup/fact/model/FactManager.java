/*
 * Answers queries on the fact table and hands out the facts to show after workouts. The instance
 * returned by get() has no state of its own; each query method runs its SQL on DbManager's
 * database, builds Fact objects from the cursor rows and closes the cursor. getNewFact changes
 * data by marking a fact with the workout id, and fill_fact resets the whole table.
 */
package com.torlaria.gymup.fact.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.training.model.Workout;

import java.util.ArrayList;
import java.util.List;

public class FactManager {
    private static FactManager factManager;
    private final GymupApp mApp = GymupApp.get();

    /**
     * Created on the first call, with the null check repeated inside the class lock.
     */
    public static FactManager get() {
        if (factManager == null) {
            synchronized (FactManager.class) {
                if (factManager == null) {
                    factManager = new FactManager();
                }
            }
        }
        return factManager;
    }


    /**
     * Возвращает открытый факт для тренировки с конкретным ID
     */
    public Fact getOpenedFactForTraining(Workout training) {
        Fact result = null;
        SQLiteDatabase db = DbManager.getDb();
        // Only the first matching row is used; returns null when no fact carries this workout's
        // id.
        Cursor cursor = db.rawQuery("SELECT * FROM fact WHERE " + "is_opened" + "=" + training._id + ";",
                null);
        if (cursor.moveToFirst()) {
            result = new Fact(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Получает неоткрытый факт (или открытый раньше всех), отмечает его открытым для тренировки и сохраняет в БД
     * @return null if facts absence
     */
    public Fact getNewFact(Workout lastWorkout) {
        Fact result = null;
        SQLiteDatabase db = DbManager.getDb();
        // Facts never shown have is_opened NULL and are taken first, starting with the first such
        // row in query order.
        Cursor cursor = db.rawQuery("SELECT * FROM fact WHERE " + "is_opened" + " IS NULL;", null);
        if (cursor.moveToFirst()) {
            result = new Fact(cursor);
            result.setOpened(lastWorkout._id);
            result.save();
        } else {
            // все факты открыты - берется факт с наименьшим is_opened
            Cursor oldestCursor = DbManager.getDb().rawQuery(
                    "SELECT * FROM fact ORDER BY is_opened ASC LIMIT 1;",
                    null);
            // When every fact has been shown, the row with the smallest is_opened is reused and
            // given the new workout id: for example, with facts opened at trainings 4, 9 and 12,
            // the one at 4 is taken. Only an empty table yields null.
            if (oldestCursor.moveToFirst()) {
                result = new Fact(oldestCursor);
                result.setOpened(lastWorkout._id);
                result.save();
            }
            oldestCursor.close();
        }
        // The first cursor stays open until here, across both branches.
        cursor.close();
        return result;
    }


    /**
     * @return Возвращает список просмотренных фактов
     */
    public List<Fact> getOpenedFacts() {
        List<Fact> result = new ArrayList<>();
        SQLiteDatabase db = DbManager.getDb();
        // Includes every fact ever marked, ordered by newest id first rather than by when it was
        // shown.
        String qr = "SELECT * FROM fact WHERE is_opened IS NOT NULL ORDER BY _id DESC;";
        Cursor cursor = db.rawQuery(qr, null);
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop adds
        // nothing and an empty list is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Fact fact = new Fact(cursor);
            result.add(fact);
        }
        cursor.close();
        return result;
    }


    /**
     * Заполняет таблицу fact, добавляя факты с id = 1..max
     */
    public void fill_fact() {
        int maxFactId = 109;
        SQLiteDatabase db = DbManager.getDb();

        // Clearing first drops all is_opened marks, so afterwards every fact counts as unshown
        // again.
        db.execSQL("DELETE FROM fact;");
        // кладем все записи,
        // (записи в локализации пронумерованы следующим образом: res_factQuestion1, res_factAnswer1 ...)
        for (int i = 1; i <= maxFactId; i++) {
            // Each insert sets only _id, leaving is_opened NULL.
            DbManager.getDb().execSQL("INSERT INTO fact (_id) VALUES (" + i + ");");
        }
    }


    /**
     *
     * @return Возвращает список последних просмотренных фактов (не более limit)
     */
    public List<Fact> getLastFacts(int limit) {
        List<Fact> result = new ArrayList<>();

        SQLiteDatabase db = DbManager.getDb();
        // Sorting by is_opened in descending order returns the facts shown at the highest training
        // ids first: for example, limit 2 with marks 4, 9 and 12 returns the facts at 12 and 9. A
        // limit of 0 gives an empty list.
        String qr = "SELECT * FROM fact WHERE is_opened > 0 ORDER BY is_opened DESC LIMIT " + limit + ";";
        Cursor cursor = db.rawQuery(qr, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Fact fact = new Fact(cursor);
            result.add(fact);
        }
        cursor.close();
        return result;
    }
}
