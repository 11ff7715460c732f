/*
 * Reads and writes SaveTokenRequest as a JSON object with the keys app_id, device_id, inst_id and
 * token, and one shared String adapter handles every value. fromJson accepts the keys in any order
 * and skips unknown ones, then builds the request once the object closes. toJson writes all four
 * keys back in a fixed order.
 */
package com.torlaria.gymup.appcore.notification.fcm.data.storage

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SaveTokenRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SaveTokenRequest>() {
    /**
     * selectName returns a key's index in this list, and fromJson's numeric branches match on that
     * index, so this order and those branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app_id", "device_id",
        "inst_id", "token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "appId")

    override fun toString(): String = "GeneratedJsonAdapter(SaveTokenRequest)"

    override fun fromJson(reader: JsonReader): SaveTokenRequest {
        var appId: String? = null
        var deviceId: String? = null
        var instId: String? = null
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input overwrites its earlier value, and an explicit JSON null
            // fails at once through unexpectedNull.
            when (reader.selectName(options)) {
                0 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId",
                     "app_id", reader)
                1 -> deviceId = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("deviceId", "device_id", reader)
                2 -> instId = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("instId", "inst_id", reader)
                3 -> token = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("token", "token", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the object leaves its variable null, so it fails here through
        // missingProperty, after the whole object has been read.
        return SaveTokenRequest(
            appId = appId ?: throw Util.missingProperty("appId", "app_id", reader),
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
            instId = instId ?: throw Util.missingProperty("instId", "inst_id", reader),
            token = token ?: throw Util.missingProperty("token", "token", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SaveTokenRequest?) {
        // A null request cannot be written directly, so callers that need null output must wrap
        // this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        // Keys are written in the same order as options, with the shared stringAdapter writing
        // each value.
        writer.beginObject()
        writer.name("app_id")
        stringAdapter.toJson(writer, value.appId)
        writer.name("device_id")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("inst_id")
        stringAdapter.toJson(writer, value.instId)
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.endObject()
    }
}
