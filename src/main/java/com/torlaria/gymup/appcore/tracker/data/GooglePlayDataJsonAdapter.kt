/*
 * Converts GooglePlayData to and from a JSON object keyed referrer, referrer_click_time and
 * install_begin_time. fromJson reads keys in any order by their index in the options table, keeps
 * values in local variables and checks the required ones only after the object ends. toJson writes
 * all three keys in a fixed order. Two delegate adapters from the supplied Moshi instance handle
 * the nullable referrer string and both millisecond timestamps.
 */
package com.torlaria.gymup.appcore.tracker.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GooglePlayDataJsonAdapter(
        moshi: Moshi
) : JsonAdapter<GooglePlayData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("referrer",
            "referrer_click_time", "install_begin_time")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "referrer")

    /**
     * The single Long adapter serves both timestamps; the last argument only labels the lookup if
     * no adapter is found.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "referrerClickTimeMs")

    override fun fromJson(reader: JsonReader): GooglePlayData {
        var referrer: String? = null
        var referrerClickTimeMs: Long? = null
        var installBeginTimeMs: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> referrer = nullableStringAdapter.fromJson(reader)
                // A JSON null for either timestamp fails at that key, while a missing key is only
                // caught after the loop.
                1 -> referrerClickTimeMs = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("referrerClickTimeMs", "referrer_click_time", reader)
                2 -> installBeginTimeMs = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("installBeginTimeMs", "install_begin_time", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so both skips are needed to step
                    // over the whole pair.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // referrer may be absent or null, but both timestamps must appear; if neither does,
        // referrer_click_time is reported because arguments are evaluated in order.
        return GooglePlayData(
                referrer = referrer,
                referrerClickTimeMs = referrerClickTimeMs ?: throw
                        Util.missingProperty("referrerClickTimeMs", "referrer_click_time", reader),
                installBeginTimeMs = installBeginTimeMs ?: throw
                        Util.missingProperty("installBeginTimeMs", "install_begin_time", reader)
        )
    }

    /**
     * Timestamps are written as plain numbers through the Long adapter; the value itself must be
     * non-null.
     */
    override fun toJson(writer: JsonWriter, value_: GooglePlayData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("referrer")
        nullableStringAdapter.toJson(writer, value_.referrer)
        writer.name("referrer_click_time")
        longAdapter.toJson(writer, value_.referrerClickTimeMs)
        writer.name("install_begin_time")
        longAdapter.toJson(writer, value_.installBeginTimeMs)
        writer.endObject()
    }

    /**
     * Capacity 36 equals the length of GeneratedJsonAdapter(GooglePlayData), so the builder never
     * grows.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("GooglePlayData").append(')')
    }
}
