/*
 * Converts DeviceData to and from a JSON object whose snake_case keys differ from the Kotlin
 * property names, for example device_id for androidId. fromJson finds each key's index in the
 * options table, reads its value with one of three delegate adapters and builds the object only
 * after the whole object is consumed. toJson writes every key in a fixed order with the same
 * delegates. The delegates are built once from the supplied Moshi instance and kept in fields, so
 * one adapter instance serves repeated calls.
 */
package com.torlaria.gymup.appcore.tracker.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeviceDataJsonAdapter(
        moshi: Moshi
) : JsonAdapter<DeviceData>() {
    /**
     * Key order here fixes the indices that selectName returns, so device_id is 0 and google_aid
     * is 8 to match the branches in fromJson; inserting or reordering a key means renumbering
     * those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("device_id", "os",
            "os_version", "brand", "model", "locale", "time_zone_offset", "operator",
            "google_aid")

    /**
     * One String adapter serves all six required text fields; the last argument only labels the
     * lookup if no adapter can be found.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "androidId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "timeZoneOffset")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "operator")

    /**
     * Each field starts as null so the loop can tell a key never seen from one seen; a repeated
     * key simply overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): DeviceData {
        var androidId: String? = null
        var os: String? = null
        var osVersion: String? = null
        var brand: String? = null
        var model: String? = null
        var locale: String? = null
        var timeZoneOffset: Int? = null
        var operator: String? = null
        var googleAid: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Required fields reject an explicit JSON null at the key itself, throwing the
                // exception from Util.unexpectedNull, which names both the property and the JSON
                // key.
                0 -> androidId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "androidId", "device_id", reader)
                1 -> os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "os",
                        reader)
                2 -> osVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "osVersion", "os_version", reader)
                3 -> brand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("brand",
                        "brand", reader)
                4 -> model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model",
                        "model", reader)
                5 -> locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale",
                        "locale", reader)
                6 -> timeZoneOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "timeZoneOffset", "time_zone_offset", reader)
                // operator and google_aid accept a JSON null and stay null when absent, so they
                // need no check in the constructor call.
                7 -> operator = nullableStringAdapter.fromJson(reader)
                8 -> googleAid = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so skipName and then skipValue
                    // must both run to move past the pair; for an extra key holding an array such
                    // as [1,2], the whole array is discarded.
                    reader.skipValue()
                }
            }
        }
        // endObject runs before construction, so the full object is consumed even when a required
        // key turns out to be missing.
        reader.endObject()
        // Missing required keys fail here in argument order, so an object holding only device_id
        // reports os first.
        return DeviceData(
                androidId = androidId ?: throw Util.missingProperty("androidId", "device_id",
                        reader),
                os = os ?: throw Util.missingProperty("os", "os", reader),
                osVersion = osVersion ?: throw Util.missingProperty("osVersion", "os_version",
                        reader),
                brand = brand ?: throw Util.missingProperty("brand", "brand", reader),
                model = model ?: throw Util.missingProperty("model", "model", reader),
                locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
                timeZoneOffset = timeZoneOffset ?: throw Util.missingProperty("timeZoneOffset",
                        "time_zone_offset", reader),
                operator = operator,
                googleAid = googleAid
        )
    }

    /**
     * Writes all nine keys every time, in the order of the options table; the value itself must be
     * non-null.
     */
    override fun toJson(writer: JsonWriter, value_: DeviceData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.androidId)
        writer.name("os")
        stringAdapter.toJson(writer, value_.os)
        writer.name("os_version")
        stringAdapter.toJson(writer, value_.osVersion)
        writer.name("brand")
        stringAdapter.toJson(writer, value_.brand)
        writer.name("model")
        stringAdapter.toJson(writer, value_.model)
        writer.name("locale")
        stringAdapter.toJson(writer, value_.locale)
        writer.name("time_zone_offset")
        intAdapter.toJson(writer, value_.timeZoneOffset)
        writer.name("operator")
        // A null operator or googleAid goes through the nullable adapter, so whether the key
        // appears with null or is dropped follows the writer's null settings.
        nullableStringAdapter.toJson(writer, value_.operator)
        writer.name("google_aid")
        nullableStringAdapter.toJson(writer, value_.googleAid)
        writer.endObject()
    }

    /**
     * Capacity 32 equals the length of GeneratedJsonAdapter(DeviceData), 20 plus 1 plus 10 plus 1
     * characters, so the builder never grows.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("DeviceData").append(')')
    }
}
