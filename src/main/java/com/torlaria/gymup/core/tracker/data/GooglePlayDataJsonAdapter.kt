/*
 * Reads and writes GooglePlayData as a JSON object with the keys referrer, referrer_click_time and
 * install_begin_time. fromJson collects each field into a local in whatever order the keys arrive
 * and skips unknown keys. It builds the object only after the closing brace, so both times must be
 * present and non-null, while referrer may be null or absent. toJson writes all three keys in a
 * fixed order and refuses a null value.
 */
package com.torlaria.gymup.core.tracker.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GooglePlayDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GooglePlayData>() {

    /**
     * Positions here are the indices that selectName returns, so they must stay in step with the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "referrer", "referrer_click_time", "install_begin_time"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "referrer")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "referrerClickTimeMs")

    /**
     * Capacity 36 is the exact length: 21 characters for the prefix, 14 for the type name and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("GooglePlayData").append(')')
    }

    override fun fromJson(reader: JsonReader): GooglePlayData {
        var referrer: String? = null
        var referrerClickTimeMs: Long? = null
        var installBeginTimeMs: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> referrer = nullableStringAdapter.fromJson(reader)
                // An explicit JSON null for either time becomes a JsonDataException that names
                // both the Kotlin property and the JSON key.
                1 -> referrerClickTimeMs = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "referrerClickTimeMs", "referrer_click_time", reader
                    )
                2 -> installBeginTimeMs = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "installBeginTimeMs", "install_begin_time", reader
                    )
                -1 -> {
                    // When selectName returns -1 it has not consumed the name, so the name is
                    // skipped before its value to ignore unknown keys.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GooglePlayData(
            referrer = referrer,
            referrerClickTimeMs = referrerClickTimeMs ?: throw Util.missingProperty(
                "referrerClickTimeMs", "referrer_click_time", reader
            ),
            installBeginTimeMs = installBeginTimeMs ?: throw Util.missingProperty(
                "installBeginTimeMs", "install_begin_time", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: GooglePlayData?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("referrer")
        nullableStringAdapter.toJson(writer, value.referrer)
        writer.name("referrer_click_time")
        longAdapter.toJson(writer, value.referrerClickTimeMs)
        writer.name("install_begin_time")
        longAdapter.toJson(writer, value.installBeginTimeMs)
        writer.endObject()
    }
}
