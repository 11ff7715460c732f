/*
 * Wraps a suggestion parsed from JSON and records in preferences which suggestion the user hid.
 */
package com.torlaria.gymup.data.legacy.home

import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.model.PrefManager

import org.json.JSONObject

class Suggestion(jsonObj: JSONObject) {
    var id: Int = -1
    val title: String?
    val msg: String?
    val actionText: String?
    val actionLink: String?
    val actionEmail: String?
    val emailSubject: String?
    val emailText: String?

    init {
        id = jsonObj.optInt("id", -1)
        title = MyLib.optString(jsonObj, "title")
        msg = MyLib.optString(jsonObj, "msg")
        actionText = MyLib.optString(jsonObj, "actionText")
        actionLink = MyLib.optString(jsonObj, "actionLink")
        actionEmail = MyLib.optString(jsonObj, "actionEmail")
        emailSubject = MyLib.optString(jsonObj, "emailSubject")
        emailText = MyLib.optString(jsonObj, "emailText")
    }

    /**
     * A suggestion can be shown only if it has a real id and a title.
     */
    val isReady: Boolean
        get() = !(id == -1 || title == null)

    /**
     * True when at least one of a link or an email target is present.
     */
    val isActionButtonReady: Boolean
        get() = !(actionLink == null && actionEmail == null)

    fun isHidden(): Boolean {
        val hiddenId = PrefManager.get().getInt("hiddenSuggestionId", -1)
        return hiddenId == id
    }

    fun hide() {
        // Only one id is stored, so hiding a new suggestion makes the previously hidden one count
        // as visible again.
        PrefManager.get().save("hiddenSuggestionId", this.id)
    }

}
