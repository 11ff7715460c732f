/*
 * Blocking HTTP helpers built on the OkHttp client from NetRepo. They download an image or a
 * program JSON, and they upload a shared program, workout results or user data as form posts to
 * paths under the configured backend. Each call runs execute on the calling thread, so callers
 * must stay off Android's main thread. use closes each response after its body is read.
 */
package com.torlaria.gymup.common.data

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
    private val netRepo: NetRepo
) : GeneralApiRepo {

    /**
     * decodeStream returns null when the bytes are not a decodable image, and so does a missing
     * body.
     */
    override fun getBitmapByUrlSync(url: String): Bitmap? {
        val request: Request = Request.Builder().url(url).build()
        return netRepo.getOkHttpClient().newCall(request).execute().use { response ->
            BitmapFactory.decodeStream(response.body?.byteStream())
        }
    }

    override fun getProgramSync(code: String): String? {
        // The program code becomes part of the path, so code "abc" fetches
        // "/app/programs/abc.json" from the backend.
        val request: Request = Request.Builder().url("${configRepo.backend}/app/programs/$code.json").build()
        return netRepo.getOkHttpClient().newCall(request).execute().use { response ->
            response.body?.string()
        }
    }

    /**
     * The program is wrapped in an envelope with format version 2, the current time in
     * milliseconds and the install id. The whole envelope is sent as one JSON string in the form
     * field "program".
     */
    override fun shareProgramSync(instId: String, jsonObjectProgram: JSONObject): String? {
        val uploadJsonObj = JSONObject()
        uploadJsonObj.apply {
            put("version", 2)
            put("time", System.currentTimeMillis())
            put("inst_id", instId)
            put("program", jsonObjectProgram)
        }
        val formBody: RequestBody = FormBody.Builder()
            .add("program", uploadJsonObj.toString())
            .build()
        val request: Request = Request.Builder()
            .url("${configRepo.backend}/app/share_program.php")
            .post(formBody)
            .build()

        // The reply is trimmed of surrounding whitespace before it is returned.
        return netRepo.getOkHttpClient().newCall(request).execute().use { response ->
            response.body?.string()?.trim()
        }
    }

    override fun shareWorkoutResultsSync(  // sends results to the server
        appLang: String,  // results language
        programDay: String?,
        date: String,
        duration: String,
        tonnageStr: String,
        intensityStr: String,
        exercisesAmount: Int,
        setsAmount: Int,
        repsAmount: Float
    ): String? {
        // A null programDay is sent as an empty field rather than being left out. The reps count
        // is formatted with toWLN, while the other counts use plain toString.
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

        val request: Request = Request.Builder()
            .url("${configRepo.backend}/app/share_results.php")
            .post(formBody)
            .build()
        return netRepo.getOkHttpClient().newCall(request).execute().use { response ->
            response.body?.string()
        }
    }

    override fun storeUserDataSync(
        strLifting: String,
        strBody: String,
        strPreferences: String,
        exportCode: String
    ): Boolean {
        // The install id field is the export code with "m" in front, so exportCode "abc" is sent
        // as "mabc".
        val formBody: RequestBody = FormBody.Builder()
            .add("inst_id", "m$exportCode")
            .add("lifting", strLifting)
            .add("preferences", strPreferences)
            .add("body", strBody)
            .build()
        val request: Request = Request.Builder()
            .url("${configRepo.backend}/app/store_user_data.php")
            .post(formBody)
            .build()
        // Success means the body starts with "SUCCESS". A null body, or any other text, gives
        // false.
        return netRepo.getOkHttpClient().newCall(request).execute().use { response ->
            response.body?.string()?.startsWith("SUCCESS") == true
        }
    }
}
