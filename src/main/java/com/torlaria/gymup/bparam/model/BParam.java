/*
 * Represents one body-parameter record from the bparam table: a template id, a value, a fix time
 * and an optional comment. Fields are filled from a cursor by init, either from a cursor the
 * caller passes in or from a query by id. The linked ThBParam template is loaded lazily and cached
 * by getThBParam. save writes the fields back and moves the template's last usage time forward.
 * Other callers are then notified through BParamManager. The text builders, the fingerprint and
 * the Combinable/Selectable members feed list display and selection.
 */
package com.torlaria.gymup.bparam.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.DbManager;
import com.torlaria.gymup.common.model.MyEntity;
import com.torlaria.gymup.common.model.NoEntityException;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;
import com.torlaria.gymup.common.ui.base.list_common.Selectable;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.utils.MyLib;

import timber.log.Timber;

/**
 * Параметр тела - значение типа ThBParam с привязкой к конкретной дате
 */
public class BParam extends MyEntity implements Combinable, Selectable {
    /**
     * -1 marks a value that has not been set; the no-argument constructor leaves every numeric
     * field at -1.
     */
    public long fixDateTime = -1L;
    /**
     * getThBParam treats -1 as "no template" and returns null for it.
     */
    public long thBParamId = -1L;
    /**
     * Cache for getThBParam, kept valid by comparing its _id with thBParamId.
     */
    private ThBParam mThBParam = null; // th_bparam associated with bparam
    public float size = -1.0F; // размер параметра
    /**
     * init does not read prevSize or prevFixDateTime, so they stay -1 unless a caller assigns
     * them.
     */
    public float prevSize = -1.0F; // предыдущий размер параметра
    public long prevFixDateTime = -1L; // время фиксации предыдущего размера параметра
    public String comment = null;

    private final GymupApp mApp = GymupApp.get();

    /**
     * The cursor must already be positioned on a row; this constructor neither moves nor closes
     * it.
     */
    public BParam(Cursor c) {
        init(c);
    }

    public BParam() {
    }

    public BParam(long bparamId) throws NoEntityException {
        // The cursor is closed on both the missing-row path and the success path.
        Cursor c = DbManager.getDb().rawQuery("SELECT * FROM bparam WHERE _id = " + bparamId + ";", null);
        if (!c.moveToFirst()) {
            c.close();
            throw new NoEntityException();
        }
        init(c);
        c.close();
    }

    /**
     * Новое поле добавляется сюда и в conctructor
     */
    private void init(Cursor c) {
        // Column names here must match the bparam table and the keys written in save.
        _id = MyLib.getLongSafe(c, "_id");
        fixDateTime = MyLib.getLongSafe(c, "fixDateTime");
        thBParamId = MyLib.getLongSafe(c, "th_bparam_id");
        size = MyLib.getFloatSafe(c, "size");
        comment = MyLib.getStringSafe(c, "comment");
    }

    public ThBParam getThBParam() {
        // Reloads when nothing is cached or the id changed, e.g. cached template 5 with thBParamId
        // set to 7 triggers a fresh load of 7.
        if (mThBParam == null || mThBParam._id != thBParamId) {
            if (thBParamId == -1) {
                return null;
            } else {
                try {
                    mThBParam = new ThBParam(thBParamId);
                } catch (NoEntityException e) {
                    // On a missing row the error is only logged, and the previously cached
                    // mThBParam, possibly null, is returned.
                    Timber.e(e);
                }
            }
        }
        return mThBParam;
    }

    public void save() {
        ContentValues cv = new ContentValues();
        MyLib.putValueOrNull(cv, "fixDateTime", fixDateTime);
        MyLib.putValueOrNull(cv, "th_bparam_id", thBParamId);
        MyLib.putValueOrNull(cv, "size", size);
        MyLib.putValueOrNull(cv, "comment", comment);
        // Only updates an existing row matched by _id; no row is inserted here.
        DbManager.getDb().update("bparam", cv, "_id=" + _id, null);
        // Requires thBParamId to point to an existing template. Only moves the usage time forward,
        // e.g. stored 1000 with fixDateTime 2000 becomes 2000, while fixDateTime 500 leaves it
        // unchanged.
        if (getThBParam().getLastUsageTime() < fixDateTime) {
            getThBParam().setLastUsageTime(fixDateTime);
        }
        // Notification comes after the database writes, so listeners read the saved state.
        BParamManager.INSTANCE.registerBParamChanged(_id);
    }

    /**
     * Сборка данных об объекте в одну строку с номером
     */
    public StringBuilder getPlainInfo(String prefix, int number) {
        StringBuilder sb = new StringBuilder();
        // With prefix "#" and number 3 the line starts "#3. ", followed by the template name and
        // size separated by bullets.
        sb.append(prefix).append(number).append(". ");
        sb.append(getThBParam().name).append(" \u2022 ");
        sb.append(MyLib.getWLN(size));
        if (comment != null) {
            // Line breaks in the comment become spaces so each record stays on a single line.
            sb.append(" \u2022 ").append(comment.replace("\n", " "));
        }
        sb.append("\n");
        return sb;
    }


    /**
     * Сборка данных об объекте построчно: дата, название, размер, комментарий
     */
    public StringBuilder getPlainInfo(String prefix) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(DateUtils.getMyDateTime1(mApp, fixDateTime)).append("\n");
        sb.append(prefix).append(getThBParam().name).append("\n");
        sb.append(prefix).append(MyLib.getWLN(size)).append("\n");
        if (comment != null) {
            // Unlike the numbered form, the comment is appended unchanged and may span several
            // lines.
            sb.append(prefix).append(comment).append("\n");
        }
        return sb;
    }

    /**
     * Get current "fingerprint" of object. Returns value, that unique for current state of object.
     */
    public String getFingerprint() {
        // Concatenates the values with no separators and includes selection, so toggling selection
        // alone changes the fingerprint.
        return String.valueOf(fixDateTime) + thBParamId + size + comment + selected;
    }

    // region Implements Combinable

    @Override
    public int getItemType() {
        // Item types in this package: filter 0, date header 1, parameter header 2, record 3.
        return 3;
    }

    // endregion


    // region Implements Selectable

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // endregion
}
