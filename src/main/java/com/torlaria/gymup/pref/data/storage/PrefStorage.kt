/*
 * Contract for storing, listing and clearing named preference values as PrefSt records.
 */
package com.torlaria.gymup.pref.data.storage

import com.torlaria.gymup.pref.data.storage.entity.PrefSt

interface PrefStorage {
    fun addPrefs(keys: Map<String, *>)

    fun getPrefs(): List<PrefSt>

    fun deletePrefs()
}
