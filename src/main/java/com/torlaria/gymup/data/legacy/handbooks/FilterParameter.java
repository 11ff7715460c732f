/*
 * Holds one filter criterion: parallel arrays of titles and database ids, plus the set of ids the
 * user picked. It builds a readable summary of the selection and saves or loads the selection as
 * JSON.
 */
package com.torlaria.gymup.data.legacy.handbooks;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.google.common.primitives.Ints;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Класс для параметра участвующего в фильтрации
 */
public class FilterParameter {

    private final GymupApp mApp;
    public String[] titles;     // массив наименований
    public int[] ids;           // массив id в БД (категорий, групп мышц и т.п.)
    public Set<Integer> selectedIds = new HashSet<>();    // список выбранных

    public FilterParameter() {
        mApp = GymupApp.get();
    }

    /**
     * Joins the titles of selected ids with a localized "or" word and skips ids absent from the
     * ids array. With ids {3,7}, titles {A,B} and selection {7,3}, the result is A and B joined by
     * that word in HashSet iteration order, not selection order; the emptiness check keeps a
     * separator from leading.
     */
    public String getTextDescription() {
        StringBuilder desc = new StringBuilder();
        for (int selectedId : selectedIds) {
            int ind = Ints.indexOf(ids, selectedId);
            if (ind == -1) continue;

            if (!desc.toString().equals("")) {
                desc.append(String.format(" %s ", mApp.getString(R.string.msg_or)));
            }
            desc.append(titles[ind]);
        }
        return desc.toString();
    }

    public boolean isEmpty() {
        return (selectedIds.size() == 0);
    }

    /**
     * Очищает список выбранных параметров
     */
    public void clearSelected() {
        selectedIds.clear();
    }

    /**
     * Преобразует в JSONArray
     */
    public JSONArray toJson() {
        JSONArray json = new JSONArray();
        for (int selectedId : selectedIds) {
            json.put(selectedId);
        }
        return json;
    }

    /**
     * Считывает из массива JSONArray
     */
    public void fromJson(JSONArray json) throws JSONException {
        // Clearing first makes the selection match the array's contents exactly, and repeated
        // values collapse into one entry.
        selectedIds.clear();
        for (int i = 0; i < json.length(); i++) {
            selectedIds.add(json.getInt(i));
        }
    }
}
