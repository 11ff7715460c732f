/*
 * Converts AppData to and from a JSON object with Moshi, mapping the snake_case keys to the Kotlin
 * fields. fromJson matches names against a prebuilt options table and holds each value in a
 * nullable local. It builds AppData only after the object ends, and throws when a required key is
 * absent or null. toJson writes all six keys in a fixed order. The three delegate adapters are
 * fetched from Moshi once at construction and are shared by both directions.
 */
package com.torlaria.gymup.feature.ai.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AppDataJsonAdapter(moshi: Moshi) : JsonAdapter<AppData>() {
    /**
     * The position of each name here is the number selectName returns, so this order must match
     * the when branches in fromJson; for example, "email" is 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app_id", "device_id", "inst_id",
            "email", "app_status", "lang")

    /**
     * The four required text fields share this adapter, and the callers handle a null result.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "appId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "email")

    /**
     * javaPrimitiveType asks Moshi for the adapter of primitive int.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "appStatus")

    /**
     * The capacity of 29 equals the length of "GeneratedJsonAdapter(AppData)".
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("AppData").append(')')
    }

    override fun fromJson(reader: JsonReader): AppData {
        reader.beginObject()
        // These start as null so that a key never seen can be told apart from one that was read.
        var appId: String? = null
        var deviceId: String? = null
        var instId: String? = null
        var email: String? = null
        var appStatus: Int? = null
        var lang: String? = null
        while (reader.hasNext()) {
            // A result of -1 means the name is not in options; the reader has not consumed it yet,
            // so that branch skips both the name and its value.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field throws here, while the object is
                // still being read.
                0 -> appId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("appId", "app_id", reader)

                1 -> deviceId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("deviceId", "device_id", reader)

                2 -> instId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("instId", "inst_id", reader)

                // A null value and a missing key both leave email null.
                3 -> email = nullableStringAdapter.fromJson(reader)
                4 -> appStatus = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("appStatus", "app_status", reader)

                5 -> lang = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("lang", "lang", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked only after the whole object is read, so key order does not
        // matter; {"lang":"en"} alone fails on appId first.
        return AppData(
                appId = appId ?: throw Util.missingProperty("appId", "app_id", reader),
                deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id",
                        reader),
                instId = instId ?: throw Util.missingProperty("instId", "inst_id", reader),
                email = email,
                appStatus = appStatus ?: throw Util.missingProperty("appStatus", "app_status",
                        reader),
                lang = lang ?: throw Util.missingProperty("lang", "lang", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AppData?) {
        // This adapter rejects a null value itself, so wrap it in nullSafe to allow null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_id")
        stringAdapter.toJson(writer, value.appId)
        writer.name("device_id")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("inst_id")
        stringAdapter.toJson(writer, value.instId)
        // The email name is always written, and whether a null value keeps the key depends on the
        // writer's serializeNulls setting.
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.name("app_status")
        intAdapter.toJson(writer, value.appStatus)
        writer.name("lang")
        stringAdapter.toJson(writer, value.lang)
        writer.endObject()
    }
}
