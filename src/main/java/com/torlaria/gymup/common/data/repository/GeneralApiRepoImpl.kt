/*
 * Makes blocking HTTP calls through the network repository's shared OkHttp client, with URLs built
 * from the configured backend base. Each method runs its request on the calling thread and closes
 * the response with use after reading the body. Failures from execute are not caught and propagate
 * to the caller. Downloads fetch an image or a program's JSON text, and uploads post forms for a
 * shared program, workout results or user data.
 */
package com.torlaria.gymup.common.data.repository

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.common.domain.GeneralApiRepo
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.network.domain.NetRepo

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

class GeneralApiRepoImpl(
    private val configRepo: ConfigRepo,
    private val netRepo: NetRepo,
) : GeneralApiRepo {

    override fun getBitmapByUrlSync(url: String): Bitmap? {
        val request = Request.Builder().url(url).build()
        // decodeStream returns null when the body is missing or cannot be decoded as an image.
        return netRepo.okHttpClient.newCall(request).execute().use { response -> // TODO catch error
            BitmapFactory.decodeStream(response.body?.byteStream())
        }
    }

    override fun getProgramSync(code: String): String? {
        // For code abc the URL is backend plus /app/programs/abc.json, and the body text is
        // returned whatever the HTTP status.
        val request =
            Request.Builder().url(configRepo.backend + "/app/programs/" + code + ".json").build()
        return netRepo.okHttpClient.newCall(request).execute().use { response ->
            response.body?.string()
        }
    }

    override fun shareProgramSync(
        instId: String,
        jsonObjectProgram: JSONObject,
    ): String? {
        // The program is wrapped with format version 2, a millisecond timestamp and the
        // installation id, then sent as a single JSON string in the program form field.
        val data = JSONObject()
        data.put("version", 2)
        data.put("time", System.currentTimeMillis())
        data.put("inst_id", instId)
        data.put("program", jsonObjectProgram)

        val jsonDataStr = data.toString()

        val formBody: RequestBody = FormBody.Builder().add("program", jsonDataStr).build()

        val request = Request.Builder()
            .url(configRepo.backend + "/app/share_program.php")
            .post(formBody)
            .build()

        // The reply is trimmed, so surrounding whitespace or newlines from the server are dropped.
        return netRepo.okHttpClient.newCall(request).execute()
            .use { response -> response.body?.string()?.trim(); }
    }

    override fun shareWorkoutResultsSync(
        appLang: String,
        programDay: String?,
        date: String,
        duration: String,
        tonnageStr: String,
        intensityStr: String,
        exercisesAmount: Int,
        setsAmount: Int,
        repsAmount: Float,
    ): String? {
        // A null programDay is sent as an empty string, so every key is always present in the
        // form.
        val formBody: RequestBody = FormBody.Builder()
            .add("lang", appLang)
            .add("program", programDay ?: "")
            .add("date", date)
            .add("time", duration)
            .add("tonnage", tonnageStr)
            .add("intension", intensityStr)
            .add("exercises", exercisesAmount.toString())
            .add("sets", setsAmount.toString())
            .add("repeats", toWLN(repsAmount))
            .build()

        val request = Request.Builder()
            .url(configRepo.backend + "/app/share_results.php")
            .post(formBody)
            .build()

        return netRepo.okHttpClient.newCall(request).execute()
            .use { response -> response.body?.string() }
    }

    override fun storeUserDataSync(
        strLifting: String,
        strBody: String,
        strPreferences: String,
        exportCode: String,
    ): Boolean {
        val formBody: RequestBody = FormBody.Builder()
            .add("inst_id", "m$exportCode")
            .add("lifting", strLifting)
            .add("preferences", strPreferences)
            .add("body", strBody)
            .build()

        val request = Request.Builder()
            .url(this.configRepo.backend + "/app/store_user_data.php")
            .post(formBody)
            .build()

        // The call counts as a success only when the reply starts with SUCCESS, and a missing body
        // gives false.
        return netRepo.okHttpClient.newCall(request).execute()
            .use { response -> response.body?.string()?.startsWith("SUCCESS") ?: false }
    }
}
