/*
 * Converts a RecordRequest to and from a JSON object with six string members, and every field goes
 * through one String adapter taken from the Moshi instance. Reading walks the object's names and
 * matches each one against options by index. Each value is collected into a local, and the adapter
 * checks that all six arrived only after endObject. Writing emits the same six names in a fixed
 * order. The JSON key "exercise" maps to the property thExerciseName, and every other key matches
 * its property name.
 */
package com.torlaria.gymup.feature.training.domain.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ! this file was generated dynamically with Moshi
 */
class RecordRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RecordRequest>() {
    /**
     * The position of each string here is the branch number used in fromJson's when, so reordering
     * these names would route values into the wrong locals.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lang", "name", "exercise",
        "date", "value", "unit")

    /**
     * All six fields share this single String adapter because every RecordRequest property is a
     * non-null String.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "lang")

    /**
     * The initial capacity of 35 exactly fits the 35-character result
     * "GeneratedJsonAdapter(RecordRequest)".
     */
    override fun toString(): String = StringBuilder(35)
        .append("GeneratedJsonAdapter(").append("RecordRequest").append(')')
        .toString()

    /**
     * A JSON null for any known key throws unexpectedNull at once, while an absent key throws
     * missingProperty only after the whole object has been read. If a key repeats, the later value
     * overwrites the earlier one because each branch simply reassigns its local.
     */
    override fun fromJson(reader: JsonReader): RecordRequest {
        var lang: String? = null
        var name: String? = null
        var thExerciseName: String? = null
        var date: String? = null
        var value: String? = null
        var unit: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> lang = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("lang", "lang", reader)
                1 -> name = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("name", "name", reader)
                2 -> thExerciseName = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("thExerciseName", "exercise", reader)
                3 -> date = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("date", "date", reader)
                4 -> value = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("value__", "value", reader)
                5 -> unit = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("unit", "unit", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well as the name, or the next selectName would
                    // land on the value instead of a key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"lang":"en","name":"x"} fails here with missingProperty for
        // thExerciseName, reported under the JSON name "exercise".
        return RecordRequest(
            lang = lang ?: throw Util.missingProperty("lang", "lang", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            thExerciseName = thExerciseName ?: throw Util.missingProperty("thExerciseName",
                "exercise", reader),
            date = date ?: throw Util.missingProperty("date", "date", reader),
            value = value ?: throw Util.missingProperty("value__", "value", reader),
            unit = unit ?: throw Util.missingProperty("unit", "unit", reader)
        )
    }

    /**
     * Non-null input always produces all six keys in the same order that fromJson accepts.
     */
    override fun toJson(writer: JsonWriter, value_: RecordRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lang")
        stringAdapter.toJson(writer, value_.lang)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("exercise")
        stringAdapter.toJson(writer, value_.thExerciseName)
        writer.name("date")
        stringAdapter.toJson(writer, value_.date)
        writer.name("value")
        stringAdapter.toJson(writer, value_.value)
        writer.name("unit")
        stringAdapter.toJson(writer, value_.unit)
        writer.endObject()
    }
}
