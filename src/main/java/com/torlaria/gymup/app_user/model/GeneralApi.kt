/*
 * Blocking HTTP helpers that send user, workout, record and program data to the backend and fetch
 * programs and images. Each builds an OkHttp request against ConfigManager.backend and runs it on
 * the shared NetManager client with execute(), which blocks the calling thread. The response is
 * read inside use, so it is closed even when a branch returns early. Results are the raw or
 * lightly checked response text.
 */
package com.torlaria.gymup.app_user.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.data.legacy.ConfigManager

import java.io.IOException
import kotlin.jvm.JvmStatic

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

object GeneralApi {

    /**
     * Store user data.
     */
    @JvmStatic
    fun storeUserDataSync(
        strLifting: String,
        strBody: String,
        strPreferences: String,
        exportCode: String
    ): Boolean {
        // The install id is sent as "m" plus exportCode, so an exportCode of "42" is posted as
        // "m42".
        val formBody = FormBody.Builder()
            .add("inst_id", "m$exportCode")
            .add("lifting", strLifting)
            .add("preferences", strPreferences)
            .add("body", strBody)
            .build()
        val request: Request = Request.Builder()
            .url(ConfigManager.backend + "/app/store_user_data.php")
            .post(formBody)
            .build()
        // The result is true only when the body text starts with "SUCCESS"; a missing body gives
        // false, and network failures from execute() propagate.
        return NetManager.okHttpClient.newCall(request).execute().use { response ->
            val responseBody = response.body
            if (responseBody != null) {
                val gymupResponse = responseBody.string()
                gymupResponse.startsWith("SUCCESS")
            } else {
                false
            }
        }
    }

    /**
     * Share workout data.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun shareWorkoutResultsSync(
        programDay: String?,
        date: String,
        duration: String,
        tonnageStr: String,
        intensityStr: String,
        exercisesAmount: Int,
        setsAmount: Int,
        repsAmount: Float
    ): String? {
        // A null programDay is sent as an empty string, repsAmount is formatted with toWLN before
        // posting, and intensityStr goes under the key "intension".
        val formBody = FormBody.Builder()
            .add("lang", LocaleManager.getInstance().appLang)
            .add("program", programDay ?: "")
            .add("date", date)
            .add("time", duration)
            .add("tonnage", tonnageStr)
            .add("intension", intensityStr)
            .add("exercises", "$exercisesAmount")
            .add("sets", "$setsAmount")
            .add("repeats", repsAmount.toWLN())
            .build()
        val request: Request = Request.Builder()
            .url(ConfigManager.backend + "/app/share_results.php")
            .post(formBody)
            .build()
        // The body text is returned whatever the HTTP status, so callers receive error pages as
        // well as results.
        return NetManager.okHttpClient.newCall(request).execute().use { response ->
            if (response.body != null) {
                response.body!!.string()
            } else {
                null
            }
        }
    }

    /**
     * Share exercise record. Returns the link to the record, or null when the server refused it.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun shareExerciseRecordSync(
        name: String?,
        date: String,
        thExerciseName: String?,
        value: String,
        unit: String?
    ): String? {
        val json = JSONObject()
            .put("lang", LocaleManager.getInstance().appLang)
            .put("name", name ?: "")
            .put("exercise", thExerciseName ?: "")
            .put("date", date)
            .put("value", value)
            .put("unit", unit ?: "")
        // Unlike the form posts in this object, this request sends a JSON body.
        val request: Request = Request.Builder()
            .url(ConfigManager.backend + "/api/v2/share_record.php")
            .post(json.toString().toRequestBody("application/json".toMediaType()))
            .build()
        return NetManager.okHttpClient.newCall(request).execute().use { response ->
            val answer = try {
                // The return inside the use lambda exits the whole function, and use still closes
                // the response first; a missing or non-JSON body yields null.
                JSONObject(response.body?.string() ?: return null)
            } catch (e: JSONException) {
                return null
            }
            // For {"success":true,"url":"u"} this gives "u"; a false or missing success, or a
            // missing url, gives null.
            if (answer.optBoolean("success")) answer.optString("url", null) else null
        }
    }

    /**
     * Share program data.
     */
    @JvmStatic
    fun shareProgramSync(jsonObjectProgram: JSONObject): String? {
        // The program is wrapped in an envelope with format version 2, the current time in
        // milliseconds and the install id, then posted as one form field holding that JSON text.
        val json = JSONObject()
        json.put("version", 2)
        json.put("time", System.currentTimeMillis())
        json.put("inst_id", UserProfileManager.instId)
        json.put("program", jsonObjectProgram)

        val formBody = FormBody.Builder().add("program", json.toString()).build()
        val request: Request = Request.Builder()
            .url(ConfigManager.backend + "/app/share_program.php")
            .post(formBody)
            .build()
        return NetManager.okHttpClient.newCall(request).execute().use { response ->
            if (response.body != null) {
                // The text is trimmed so that surrounding whitespace or a trailing newline does
                // not end up in the returned value.
                response.body!!.string().trim()
            } else {
                null
            }
        }
    }

    @JvmStatic
    fun getProgramSync(code: String): String? {
        // code is placed into the path unescaped, so a code of "abc" fetches
        // /app/programs/abc.json.
        val request: Request = Request.Builder()
            .url(ConfigManager.backend + "/app/programs/$code.json")
            .build()
        return NetManager.okHttpClient.newCall(request).execute().use { response ->
            if (response.body != null) {
                response.body!!.string()
            } else {
                null
            }
        }
    }

    @JvmStatic
    fun getBitmapByUrlSync(url: String): Bitmap? {
        val request = Request.Builder().url(url).build()

        // Decoding happens inside use because the byte stream must be read before the response
        // closes; data that cannot be decoded yields null.
        return NetManager.okHttpClient.newCall(request).execute().use { response ->
            BitmapFactory.decodeStream(response.body?.byteStream())
        }
    }
}
