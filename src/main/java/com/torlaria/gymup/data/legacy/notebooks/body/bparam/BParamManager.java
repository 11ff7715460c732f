/*
 * Reads, inserts and deletes body measurements in the bparam table and lists the reference entries
 * in th_bparam that measurements use. addBParam and deleteBparam here, and BParam.save, end by
 * calling onBParamChanged, which runs every registered listener. The list methods return different
 * orders: ascending by time, unsorted, newest first, or grouped by entry for getBParamsSmart,
 * which also links each measurement to the one before it. SQL is built by joining numeric values
 * into the query text.
 */
package com.torlaria.gymup.data.legacy.notebooks.body.bparam;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.data.legacy.notebooks.comments.Comment;
import com.torlaria.gymup.data.legacy.notebooks.comments.CommentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class BParamManager {
    private static BParamManager me;
    private final GymupApp mApp = GymupApp.get();
    /**
     * A HashSet, so a listener added twice is stored and called once per change.
     */
    private final HashSet<BParamChangeListener> listeners = new HashSet<>();

    public static BParamManager get() {
        if (me == null) {
            synchronized (BParamManager.class) {
                if (me == null) {
                    me = new BParamManager();
                }
            }
        }
        return me;
    }

    public interface BParamChangeListener {
        void onChange();
    }

    public synchronized void addListener(BParamChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BParamChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls each listener on the caller's thread, in the set's iteration order.
     */
    public void onBParamChanged() {
        for (BParamChangeListener listener : listeners) {
            listener.onChange();
        }
    }

    /**
     * Получает все замеры указанной позиции из справочника, в порядке возрастания времени
     */
    public List<BParam> getBParams(ThBParam thBParam) {
        List<BParam> res = new ArrayList<>();
        String qr = "SELECT * FROM bparam WHERE th_bparam_id = " + thBParam._id + " ORDER by fixDateTime;";
        Cursor crs = DbManager.getDb().rawQuery(qr, null);
        for (crs.moveToFirst(); !crs.isAfterLast(); crs.moveToNext()) {
            res.add(new BParam(crs));
        }
        crs.close();
        return res;
    }

    /**
     * Получает все замеры тела в порядке не сортированном
     */
    public List<BParam> getBParams() {
        List<BParam> res = new ArrayList<>();
        String qr = "SELECT * FROM bparam;";
        Cursor crs = DbManager.getDb().rawQuery(qr, null);
        for (crs.moveToFirst(); !crs.isAfterLast(); crs.moveToNext()) {
            res.add(new BParam(crs));
        }
        crs.close();
        return res;
    }

    /**
     * Uses the ranged query when either bound is positive; a non-positive bound is dropped. For
     * example, start > 0 with end -1 returns everything from start onward for all entries; with no
     * bounds every row is read.
     */
    public List<BParam> getBParamsSmart(BParamsFilter pBParamsFilter) {
        // из фильтра берем входные данные
        long startDateTime = pBParamsFilter.getResultStartTime();
        long finishDateTime = pBParamsFilter.getResultEndTime();

        List<BParam> bParams;
        if (startDateTime > 0 || finishDateTime > 0)
            bParams = getBParams(null, startDateTime, finishDateTime);
        else
            bParams = getBParams();

        // сортировка списка
        Collections.sort(bParams, (o1, o2) -> {
            long date1;
            long date2;
            if (o1.thBParamId != o2.thBParamId) {
                date1 = o1.thBParamId;
                date2 = o2.thBParamId;
            } else {
                date1 = o2.fixDateTime;
                date2 = o1.fixDateTime;
            }
            if (date1 < date2) return -1;
            else if (date1 == date2) return 0;
            return 1;
        });
        // Within a group the next element is the older measurement. For example, rows [80 at t3,
        // 79 at t2, 78 at t1] give 80 prevSize 79, 79 prevSize 78, and 78 keeps -1. Only loaded
        // rows are linked, so with a date filter the earliest row in range keeps -1 even if an
        // older one exists.
        for (int i = 0; i < bParams.size(); i++) {
            if (i + 1 < bParams.size()) {   // проверяем уже перепрыгнувшего
                BParam bworkout1 = bParams.get(i);
                BParam bworkout2 = bParams.get(i + 1);
                if (bworkout1.thBParamId == bworkout2.thBParamId) {    // если замеры из одной позиции, то запоминает

                    bworkout1.prevSize = bworkout2.size;
                    bworkout1.prevFixDateTime = bworkout2.fixDateTime;
                }
            }
        }
        return bParams;
    }


    public void deleteBparam(BParam bparam) {
        deleteBparam(bparam._id);
    }

    /**
     * Notifies listeners even when no row had this id.
     */
    public void deleteBparam(long bparamId) {
        DbManager.getDb().execSQL("DELETE FROM bparam WHERE _id=" + bparamId);
        onBParamChanged();
    }

    /**
     * Fields still at their unset markers (-1, or a null or blank comment) are left out of the
     * insert. The id returned by insert is stored in _id, so a later save() updates this row;
     * SQLiteDatabase.insert returns -1 on failure.
     */
    public void addBParam(BParam bparam) {
        ContentValues cv = new ContentValues();
        if (bparam.fixDateTime != -1)
            cv.put("fixDateTime", bparam.fixDateTime);
        if (bparam.thBParamId != -1)
            cv.put("th_bparam_id", bparam.thBParamId);
        if (bparam.size != -1)
            cv.put("size", bparam.size);
        if (bparam.comment != null && !bparam.comment.trim().equals(""))
            cv.put("comment", bparam.comment);

        bparam._id = DbManager.getDb().insert("bparam", null, cv);

        // Applies the same forward-only last-usage rule as BParam.save.
        if (bparam.getThBParam().getLastUsageTime() < bparam.fixDateTime)
            bparam.getThBParam().setLastUsageTime(bparam.fixDateTime);
        onBParamChanged();
    }

    public boolean isThBParamInUse(ThBParam thBParam) {
        Cursor crs = DbManager.getDb().rawQuery("SELECT * FROM bparam WHERE " +
                        "th_bparam_id=" + thBParam._id + ";",
                null);
        // Any single measurement that refers to the entry counts as use.
        boolean res = crs.getCount() != 0;
        crs.close();
        return res;
    }

    public List<ThBParam> getUsedThBParams() {
        List<ThBParam> res = new ArrayList<>();
        // The IN subquery returns each referenced entry once, however many measurements refer to
        // it.
        String qr = "SELECT * FROM th_bparam WHERE _id IN (SELECT th_bparam_id FROM bparam);";
        Cursor crs = DbManager.getDb().rawQuery(qr, null);
        for (crs.moveToFirst(); !crs.isAfterLast(); crs.moveToNext()) {
            res.add(new ThBParam(crs));
        }
        crs.close();
        return res;
    }

    /**
     * Получает список ThBParam, используемых в параметрах тела за указанный период (указыватся в мс)
     *
     * @param startDateTime ms (следует указывать начало дня)
     * @param finishDateTime ms (следует указывать конец дня)
     */
    public List<ThBParam> getUsedThBParamsInPeriod(long startDateTime, long finishDateTime) {
        List<ThBParam> thBParams = new ArrayList<>();
        // The bounds here are strict (> and <), unlike the inclusive >= and <= in getBParams, so a
        // measurement exactly at a bound is excluded.
        Cursor crs = DbManager.getDb().rawQuery("SELECT * FROM th_bparam WHERE _id IN " +
                "(SELECT th_bparam_id FROM bparam WHERE fixDateTime > " + startDateTime +
                " AND fixDateTime < " + finishDateTime + ");", null);
        for (crs.moveToFirst(); !crs.isAfterLast(); crs.moveToNext()) {
            thBParams.add(new ThBParam(crs));
        }
        crs.close();
        return thBParams;
    }


    /**
     * Same grouping as the fixday comments, but over bparam comments with kind value 7.
     */
    public List<Comment> getMeasuresComments() {
        List<Comment> comments = new ArrayList<>();

        List<String> favComments = CommentManager.getFavoriteComments(7);
        Cursor crs = DbManager.getDb().rawQuery("SELECT comment, COUNT(*) AS amount FROM bparam WHERE " +
                "comment IS NOT NULL AND comment <> '' GROUP BY comment;", null);
        for (crs.moveToFirst(); !crs.isAfterLast(); crs.moveToNext()) {
            Comment c = new Comment(7);
            c.comment = crs.getString(crs.getColumnIndexOrThrow("comment"));
            c.usedAmount = crs.getInt(crs.getColumnIndexOrThrow("amount"));
            c.isFavorite = favComments.contains(c.comment);
            comments.add(c);
        }
        crs.close();

        return comments;
    }

    public String getBParamsAsText() {
        StringBuilder res = new StringBuilder();

        List<BParam> bParams = getBParams();
        // Sorts newest first and appends the multi-line block of each measurement, with a blank
        // line after each one.
        Collections.sort(bParams, (o1, o2) -> {
            if (o2.fixDateTime < o1.fixDateTime) return -1;
            else if (o2.fixDateTime == o1.fixDateTime) return 0;
            return 1;
        });
        for (BParam bParam : bParams) {
            res.append(bParam.getPlainInfo("").append("\n"));
        }
        return res.toString();
    }


    /**
     * Вернет замеры в порядке возрастания даты замера
     */
    public List<BParam> getBParams(ThBParam thBParam, long startDateTime, long finishDateTime) {
        // Формируем запрос
        List<String> listWhere = new ArrayList<>();
        // Each condition is added only when given. With none, the joined string is empty, no WHERE
        // clause is used, and all rows come back in time order.
        if (thBParam != null)
            listWhere.add("th_bparam_id = " + thBParam._id);
        if (startDateTime > 0)
            listWhere.add("fixDateTime >= " + startDateTime);
        if (finishDateTime > 0)
            listWhere.add("fixDateTime <= " + finishDateTime);
        String sWhere = TextUtils.join(" AND ", listWhere);
        Cursor crs = DbManager.getDb().query("bparam", null, sWhere, null, null,
                null, "fixDateTime ASC");
        List<BParam> res = new ArrayList<>();
        for (crs.moveToFirst(); !crs.isAfterLast(); crs.moveToNext()) {
            res.add(new BParam(crs));
        }
        crs.close();
        return res;
    }

    public List<BParam> getLastBParams(int amount) {
        List<BParam> res = new ArrayList<>();
        // Returns up to amount rows, newest first.
        String qr = "SELECT * FROM bparam ORDER BY fixDateTime DESC LIMIT " + amount + ";";
        Cursor crs = DbManager.getDb().rawQuery(qr, null);

        for (crs.moveToFirst(); !crs.isAfterLast(); crs.moveToNext()) {
            res.add(new BParam(crs));
        }
        crs.close();
        return res;
    }

    /**
     * Возвращает вес тела, указанный ВО время или ДО указанного времени. Если время задано в будущем,
     * то смысла в параметре offsetForNow нет.
     * <p>
     * Это позволяет вернуть вес тела которым вы владели в период времени.
     * <p>
     * PS: Если необходимо вернуть вес тела, которым владели С указанного периода, то так не получится.
     * Поскольку мы не получим СЛЕДУЮЩЕГО веса в выборке.
     *
     * @param timeMs      время, для которого ищем, мс
     * @param offsetForNow добавка ко времени, если нужно найти за текущее время
     * @return вес, если не найден, то -1
     */
    public float getBodyWeightOnTime(long timeMs, long offsetForNow) {
        BParam res = null;

        // Picks the newest row for entry id 1 at or before timeMs + offsetForNow. For example,
        // with rows at 100 (80.0) and 200 (81.0), timeMs 150 and offset 0 give 80.0, and timeMs 50
        // gives -1.
        String qr = "SELECT * FROM bparam " +
                "WHERE th_bparam_id = 1 " +
                "AND fixDateTime <= " + (timeMs + offsetForNow) + " " +
                "ORDER by fixDateTime DESC " +
                "LIMIT 1;";
        Cursor crs = DbManager.getDb().rawQuery(qr, null);
        if (crs.moveToFirst()) {
            res = new BParam(crs);
        }
        crs.close();
        return res != null ? res.size : -1;
    }
}
