/*
 * Declares calls that store user data under an export code, fetch a program by code, share a
 * program or a workout summary, and load a bitmap from a URL. Four of the five declare
 * IOException; getBitmapByUrlSync declares none and returns a nullable Bitmap.
 */
package com.torlaria.gymup.common.domain

import android.graphics.Bitmap
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

interface GeneralApiRepo {
    /**
     * @return true if storing was successful, false otherwise
     */
    @Throws(IOException::class)
    fun storeUserDataSync(strLifting: String, strBody: String, strPreferences: String,
                          exportCode: String): Boolean


    /**
     * Returns program. It will raise exception on failure.
     */
    @Throws(IOException::class)
    fun getProgramSync(code: String): String

    /**
     * Only this call may also throw JSONException, and it accepts a null program object.
     */
    @Throws(IOException::class, JSONException::class)
    fun shareProgramSync(instId: String, jsonObjectProgram: JSONObject?): String?

    @Throws(IOException::class)
    fun shareWorkoutResultsSync(
        appLang: String, programDay: String?,
        date: String, duration: String,
        tonnageStr: String, intensityStr: String, exercisesAmount: Int, setsAmount: Int,
        repsAmount: Float
    ): String?

    fun getBitmapByUrlSync(url: String): Bitmap?
}
