/*
 * Converts AppmetricaData to and from a one-key JSON object through Moshi, passing the string
 * value to a String adapter obtained once at construction. Reading skips unknown keys, rejects an
 * explicit null at the key with unexpectedNull, and throws missingProperty after the object closes
 * if appmetrica_device_id never appeared. Writing rejects a null value outright and otherwise
 * emits the single key.
 */
package com.torlaria.gymup.appcore.tracker.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AppmetricaDataJsonAdapter(moshi: Moshi) : JsonAdapter<AppmetricaData>() {
    /**
     * With one name in the list, selectName returns 0 for appmetrica_device_id and -1 for any
     * other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appmetrica_device_id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "appmetricaDeviceId"
    )

    /**
     * Capacity 36 equals the result length: 21 for "GeneratedJsonAdapter(", 14 for
     * "AppmetricaData" and 1 for ")".
     */
    override fun toString(): kotlin.String = buildString(36) {
        append("GeneratedJsonAdapter(").append("AppmetricaData").append(')')
    }

    override fun fromJson(reader: JsonReader): AppmetricaData {
        var appmetricaDeviceId: kotlin.String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> appmetricaDeviceId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "appmetricaDeviceId",
                        "appmetrica_device_id", reader
                    )
            }
        }
        // The local is still null here only if the key was absent, because a JSON null already
        // threw inside the loop.
        reader.endObject()
        return AppmetricaData(
            appmetricaDeviceId = appmetricaDeviceId ?: throw Util.missingProperty(
                "appmetricaDeviceId", "appmetrica_device_id", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: AppmetricaData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("appmetrica_device_id")
        stringAdapter.toJson(writer, value_.appmetricaDeviceId)
        writer.endObject()
    }
}
