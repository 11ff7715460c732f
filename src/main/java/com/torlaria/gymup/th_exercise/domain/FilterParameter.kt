/*
 * Holds a filter's options as parallel lists of ids and titles, plus a set of the selected ids. It
 * renders the selection as readable text joined by a localized "or" word, and saves or restores
 * only the selected ids as a JSON array. ids and titles must be filled in matching order before
 * getTextDescription is called.
 */
package com.torlaria.gymup.th_exercise.domain

import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ResRepo
import org.json.JSONArray
import org.json.JSONException
import org.koin.java.KoinJavaComponent

class FilterParameter{
    private val resRepo: ResRepo by KoinJavaComponent.inject(
        ResRepo::class.java)

    var selectedIds: MutableSet<Int> = mutableSetOf()
    var ids: MutableList<Int> = mutableListOf()
    var titles: MutableList<String> = mutableListOf()

    fun getTextDescription(): String {
        val sb = StringBuilder()
        for (id in selectedIds) {
            // A selected id that is missing from ids is skipped, so ids restored by fromJson that
            // match no option add no text.
            val index = ids.indexOf(id)
            if (index != -1) {
                if (!sb.toString().isEmpty()) {
                    sb.append(String.format(" %s ", resRepo.res.getString(R.string.msg_or)))
                }
                sb.append(titles[index])
            }
        }
        return sb.toString()
    }

    val isEmpty: Boolean
        get() = selectedIds.size == 0

    fun clearSelected() {
        selectedIds.clear()
    }

    fun toJson(): JSONArray {
        val jsonArrayIndexes = JSONArray()
        for (id in selectedIds) {
            jsonArrayIndexes.put(id)
        }
        return jsonArrayIndexes
    }

    @Throws(JSONException::class)
    fun fromJson(jsonArrayIndexes: JSONArray) {
        selectedIds.clear()
        for (i in 0 until jsonArrayIndexes.length()) {
            selectedIds.add(jsonArrayIndexes.getInt(i))
        }
    }
}
