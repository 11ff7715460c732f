/*
 * Models one multi-select filter. The options are the parallel lists ids and titles, and
 * selectedIds holds the chosen ones. textDescription turns the selection into readable text, and
 * toJson/fromJson carry the selection as a JSON array of ints. Titles are looked up by the index
 * of an id, so ids and titles must stay the same length and in the same order.
 */
package com.torlaria.gymup.feature.thexercise.domain

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.resource.ResProvider
import org.json.JSONArray
import org.koin.java.KoinJavaComponent

class FilterParameter {
    private val resProvider: ResProvider by KoinJavaComponent.inject(ResProvider::class.java)

    var selectedIds: MutableSet<Int> = mutableSetOf()
    var ids : MutableList<Int> = mutableListOf()
    var titles : MutableList<String> = mutableListOf()

    val textDescription: String
        get() {
            val sb = StringBuilder()
            for (id in selectedIds) {
                // A selected id missing from ids gives -1 and is skipped, so stale selections add
                // no text.
                val itemPos = ids.indexOf(id)
                if (itemPos != -1) {                                // если найден

                    // The separator is added only after the first title. For example, titles "A"
                    // and "B" for selected ids 3 and 5 give "A <msg_or> B", in the iteration order
                    // of selectedIds.
                    if (sb.toString() != "") {
                        sb.append(String.format(" %s ", resProvider.getStr(R.string.msg_or)))
                    }
                    sb.append(titles[itemPos])
                }
            }
            return sb.toString()
        }


    fun isEmpty(): Boolean {
        return selectedIds.size == 0
    }


    fun clearSelected(){
        selectedIds.clear()
    }

    /**
     * @return JSONArray with items (ids of selected items)
     */
    fun toJson() : JSONArray {
        val result = JSONArray()
        for (id in selectedIds) {
            result.put(id)
        }
        return result
    }


    /**
     * Clears first, so the array replaces the current selection rather than merging into it.
     * getInt throws on an element that isn't an int.
     */
    fun fromJson(jsonArray: JSONArray) {
        selectedIds.clear()
        for(i in 0 until jsonArray.length()) {
            selectedIds.add(jsonArray.getInt(i))
        }
    }
}
