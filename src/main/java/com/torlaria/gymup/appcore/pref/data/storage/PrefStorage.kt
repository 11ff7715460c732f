/*
 * Contract for saving, reading back and clearing name-value preference records.
 */
package com.torlaria.gymup.appcore.pref.data.storage

import com.torlaria.gymup.appcore.pref.data.storage.entity.PrefSt

interface PrefStorage {

    fun addPrefs(keys: Map<String, *>)

    fun getPrefs(): List<PrefSt>

    fun deletePrefs()
}
