package com.torlaria.gymup.data.legacy.net

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.data.legacy.LocaleManager
import com.torlaria.gymup.data.legacy.UserProfileManager

import java.io.IOException

import kotlin.jvm.JvmStatic

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

/**
 * Calls of the app's backend (ConfigManager.backend). Each one blocks, so call them off the main
 * thread; network failures come as IOException.
 */
object GeneralApi {

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            if (GymupApp.sIsDebugMode) {
                addInterceptor(HttpLoggingInterceptor().apply {
                    setLevel(HttpLoggingInterceptor.Level.BODY)
                })
            }
        }.build()
    }

    private fun execute(request: Request): String? =
        okHttpClient.newCall(request).execute().use { response -> response.body?.string() }

    /**
     * Stores the user's data under the export code.
     * @return whether the server answered SUCCESS
     */
    @JvmStatic
    @Throws(IOException::class)
    fun storeUserDataSync(
        strLifting: String,
        strBody: String,
        strPreferences: String,
        exportCode: String
    ): Boolean {
        val formBody = FormBody.Builder()
            .add("inst_id", "m$exportCode")
            .add("lifting", strLifting)
            .add("preferences", strPreferences)
            .add("body", strBody)
            .build()
        val request = Request.Builder()
            .url(ConfigManager.backend + "/app/store_user_data.php")
            .post(formBody)
            .build()
        return execute(request)?.startsWith("SUCCESS") ?: false
    }

    /**
     * Publishes the results of a workout.
     * @return the link to the published results, or the server's answer when it is no link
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
        repsAmount: Int
    ): String? {
        val formBody = FormBody.Builder()
            .add("lang", LocaleManager.getInstance().appLang)
            .add("program", programDay ?: "")
            .add("date", date)
            .add("time", duration)
            .add("tonnage", tonnageStr)
            .add("intension", intensityStr)
            .add("exercises", "$exercisesAmount")
            .add("sets", "$setsAmount")
            .add("repeats", repsAmount.toFloat().toWLN())
            .build()
        val request = Request.Builder()
            .url(ConfigManager.backend + "/app/share_results.php")
            .post(formBody)
            .build()
        return execute(request)
    }

    /**
     * Publishes a record of an exercise.
     * @return the link to the published record; null when the server refused it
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
        val request = Request.Builder()
            .url(ConfigManager.backend + "/api/v2/share_record.php")
            .post(json.toString().toRequestBody("application/json".toMediaType()))
            .build()
        val answer = JSONObject(execute(request) ?: return null)
        return if (answer.optBoolean("success")) answer.optString("url", null) else null
    }

    /**
     * Publishes a program.
     * @return the access code of the published program, or the server's answer
     */
    @JvmStatic
    @Throws(IOException::class)
    fun shareProgramSync(jsonObjectProgram: JSONObject): String? {
        val json = JSONObject()
        json.put("version", 2)
        json.put("time", System.currentTimeMillis())
        json.put("inst_id", UserProfileManager.getInstId())
        json.put("program", jsonObjectProgram)
        val formBody = FormBody.Builder().add("program", json.toString()).build()
        val request = Request.Builder()
            .url(ConfigManager.backend + "/app/share_program.php")
            .post(formBody)
            .build()
        return execute(request)?.trim()
    }

    /**
     * The program published under the access code, as JSON text.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getProgramSync(code: String): String? {
        val request = Request.Builder()
            .url(ConfigManager.backend + "/app/programs/$code.json")
            .build()
        return execute(request)
    }

    /**
     * @return the image at the url; null when there is none or it can't be decoded
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getBitmapByUrlSync(url: String): Bitmap? {
        val request = Request.Builder().url(url).build()
        return okHttpClient.newCall(request).execute().use { response ->
            BitmapFactory.decodeStream(response.body?.byteStream())
        }
    }
}
