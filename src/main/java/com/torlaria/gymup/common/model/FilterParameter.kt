/*
 * Tracks which ids a filter has selected, renders that selection as text using the ids and titles
 * lists, and saves or restores it as a JSON array of ints.
 */
package com.torlaria.gymup.common.model

import com.torlaria.gymup.R
import com.torlaria.gymup.common.GymupApp

import org.json.JSONArray
import org.json.JSONException

class FilterParameter {
    private val app = GymupApp.get()
    var selectedIds = mutableSetOf<Int>()

    /**
     * titles and ids are parallel lists, so titles[i] must label ids[i] for getTextDescription to
     * pick the right title.
     */
    var titles = listOf<String>()  // current titles
    var ids = listOf<Int>()  // current ids

    fun getTextDescription(): String {
        val sb = StringBuilder()
        selectedIds.forEach { selectedId ->
            val selectedIdIndex = ids.indexOf(selectedId)
            // Selected ids absent from ids are skipped, so selected {3, 7} with ids [7] yields
            // only the title of 7.
            if (selectedIdIndex != -1) {
                if (sb.toString() != "") sb.append(String.format(" %s ", app.getString(R.string.msg_or)))
                sb.append(titles[selectedIdIndex])
            }
        }
        return sb.toString()
    }

    fun isEmpty(): Boolean {
        return selectedIds.size == 0
    }

    fun clearSelected() {
        selectedIds.clear()
    }


    fun toJson(): JSONArray {
        val result = JSONArray()
        selectedIds.forEach {
            result.put(it)
        }
        return result
    }

    @Throws(JSONException::class)
    fun fromJson(jsonArray: JSONArray) {
        // Clearing first makes this replace the selection; a failing element leaves it partly
        // filled.
        selectedIds.clear()
        for (i in 0 until jsonArray.length()) {
            selectedIds.add(jsonArray.getInt(i))
        }
    }
}
