/*
 * Chooses facts to show for workouts and records the choice in the fact table, whose is_opened
 * column holds the id of the training a fact was shown for and stays NULL while the fact is
 * unseen. Each query builds Fact objects from a cursor and closes that cursor before returning.
 */
package com.torlaria.gymup.data.legacy.handbooks.fact;

import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;

import java.util.ArrayList;
import java.util.List;

public class FactManager {
    private static FactManager sFactManager;
    private final GymupApp mApp;


    /**
     * The null check is repeated inside the lock so two threads that pass the first check together
     * do not both create an instance.
     */
    static public FactManager get() {
        if (sFactManager == null) {
            synchronized (FactManager.class) {
                if (sFactManager == null)
                    sFactManager = new FactManager();
            }
        }
        return sFactManager;
    }

    public FactManager() {
        mApp = GymupApp.get();
    }

    /**
     * Gets Fact which opened for training.
     */
    public Fact getOpenedFactForTraining(Workout training) {
        Fact fact = null;
        // Gives null when no fact carries this training id; if several do, only the first row is
        // used.
        String query = "SELECT * FROM fact WHERE is_opened=" + training._id + ";";
        Cursor c = DbManager.getDb().rawQuery(query, null);
        if (c.moveToFirst()) {
            fact = new Fact(c);
        }
        c.close();
        return fact;
    }

    /**
     * Возвращает новый (никогда не показываемый) факт.
     * Если не найден, то самый старый открытый.
     * @param training Training where Fact will be shown.
     */
    public Fact getNewFact(Workout training) {
        Fact fact = null;
        Cursor c;

        // Unseen facts are taken first; only when none remain is the fact with the smallest
        // is_opened value reused, re-tagged with this training and saved. Null is returned only
        // when the table is empty.
        c = DbManager.getDb().rawQuery("SELECT * FROM fact WHERE is_opened IS NULL;", null);
        if (c.moveToFirst()) {
            fact = new Fact(c);
            fact.setOpened(training._id);
            fact.save();
        } else {
            Cursor oldestCursor = DbManager.getDb().rawQuery("SELECT * FROM fact ORDER BY is_opened ASC LIMIT 1;", null);
            if (oldestCursor.moveToFirst()) {
                fact = new Fact(oldestCursor);
                fact.setOpened(training._id);
                fact.save();
            }
            oldestCursor.close();
        }
        c.close();

        return fact;
    }

    public void fill_fact() {
        // Deletes every row and inserts ids 1 to 109 with nothing else set, discarding the record
        // of which facts were shown.
        DbManager.getDb().execSQL("DELETE FROM fact;");
        for (int i = 1; i <= 109; i++) {
            DbManager.getDb().execSQL("INSERT INTO fact (_id) VALUES (" + i + ");");
        }
    }

    /**
     * Gets list of last opened Facts.
     */
    public List<Fact> getLastFacts(int limit) {
        List<Fact> facts = new ArrayList<>();
        // The filter drops NULL rows; descending order puts facts of the highest training ids
        // first, at most limit of them.
        String query = "SELECT * FROM fact WHERE is_opened > 0 ORDER BY is_opened DESC LIMIT "
                + limit + ";";
        Cursor c = DbManager.getDb().rawQuery(query, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            facts.add(new Fact(c));
        }
        c.close();
        return facts;
    }

    public List<Fact> getOpenedFacts() {
        List<Fact> facts = new ArrayList<>();
        Cursor c = DbManager.getDb().rawQuery(
                "SELECT _id FROM fact WHERE is_opened IS NOT NULL ORDER BY _id DESC;", null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            facts.add(new Fact(c));
        }
        c.close();
        return facts;
    }
}
