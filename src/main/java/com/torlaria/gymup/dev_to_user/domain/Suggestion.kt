/*
 * Builds one suggestion from JSON and keeps track of whether the user hid it. Preferences store a
 * single hidden id, so hiding one suggestion un-hides any other.
 */
package com.torlaria.gymup.dev_to_user.domain

import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.pref.domain.PrefRepo

import org.json.JSONObject
import org.koin.java.KoinJavaComponent

/**
 * Предложение от разработчиков.
 */
class Suggestion(jsonObj: JSONObject) {
    /**
     * Injected lazily by Koin, so it is resolved only on the first call to isHidden or hide.
     */
    private val prefRepo: PrefRepo by KoinJavaComponent.inject(PrefRepo::class.java)

    /**
     * A missing id becomes 0, which isReady rejects.
     */
    var id = jsonObj.optInt("id", 0)
    val title = MyLib.optString(jsonObj, "title")
    val msg = MyLib.optString(jsonObj, "msg")
    val actionText = MyLib.optString(jsonObj, "actionText")
    val actionLink = MyLib.optString(jsonObj, "actionLink")
    val actionEmail = MyLib.optString(jsonObj, "actionEmail")
    val emailSubject = MyLib.optString(jsonObj, "emailSubject")
    val emailText = MyLib.optString(jsonObj, "emailText")

    fun isReady(): Boolean {
        return id > 0 && title != null
    }

    fun isActionButtonReady(): Boolean {
        return actionLink != null || actionEmail != null
    }

    fun isHidden(): Boolean {
        val hiddenSuggestionId = prefRepo.getIntOrNull("hiddenSuggestionId")
        // A suggestion counts as hidden only while its id is the last one saved by hide.
        return hiddenSuggestionId != null && hiddenSuggestionId == id
    }

    fun hide() {
        prefRepo.saveInt("hiddenSuggestionId", id)
    }
}
