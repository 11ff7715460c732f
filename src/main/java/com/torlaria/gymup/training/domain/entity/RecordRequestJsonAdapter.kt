/*
 * Reads and writes a RecordRequest as a JSON object with six required string properties: lang,
 * name, exercise, date, value and unit. Reading matches each key against a fixed list of names,
 * decodes the value with one shared String adapter and stores it in a local variable. Unknown keys
 * are skipped. An explicit JSON null fails at once, and a key that is absent fails only after the
 * whole object has been read. Writing emits the same six keys in the same fixed order.
 */
package com.torlaria.gymup.training.domain.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "DEPRECATION")
class RecordRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RecordRequest>() {
    /**
     * The index of each name here must match the branches in fromJson: 0 is "lang" and 5 is
     * "unit". The JSON key "exercise" fills the thExerciseName property, and "value" fills value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lang", "name", "exercise", "date",
        "value", "unit")

    /**
     * This one String adapter is shared by all six properties, both when reading and when writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "lang")

    override fun toString(): String = "GeneratedJsonAdapter(${"RecordRequest"})"

    /**
     * If a key appears twice, the later value overwrites the earlier one, because each branch
     * simply reassigns its local variable.
     */
    override fun fromJson(reader: JsonReader): RecordRequest {
        var lang: String? = null
        var name: String? = null
        var thExerciseName: String? = null
        var date: String? = null
        var value__: String? = null
        var unit: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the key in options, or -1 when the key is not one of
            // the six names.
            when (reader.selectName(options)) {
                0 -> {
                    lang = stringAdapter.fromJson(reader)
                    if (lang == null) {
                        throw Util.unexpectedNull("lang", "lang", reader)
                    }
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                2 -> {
                    thExerciseName = stringAdapter.fromJson(reader)
                    if (thExerciseName == null) {
                        throw Util.unexpectedNull("thExerciseName", "exercise", reader)
                    }
                }
                3 -> {
                    date = stringAdapter.fromJson(reader)
                    if (date == null) {
                        throw Util.unexpectedNull("date", "date", reader)
                    }
                }
                4 -> {
                    value__ = stringAdapter.fromJson(reader)
                    if (value__ == null) {
                        throw Util.unexpectedNull("value__", "value", reader)
                    }
                }
                5 -> {
                    unit = stringAdapter.fromJson(reader)
                    if (unit == null) {
                        throw Util.unexpectedNull("unit", "unit", reader)
                    }
                }
                -1 -> {
                    // Both the name and its value are consumed, so an unknown key and any nested
                    // content it holds are ignored without breaking the loop.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The named arguments are checked in the order written, so the first absent key reported
        // wins. For example, {"lang":"en","name":"x"} fails on thExerciseName with JSON name
        // "exercise", before date, value or unit are checked.
        return RecordRequest(
            lang = lang ?: throw Util.missingProperty("lang", "lang", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            thExerciseName = thExerciseName ?: throw Util.missingProperty("thExerciseName",
                "exercise", reader),
            date = date ?: throw Util.missingProperty("date", "date", reader),
            value = value__ ?: throw Util.missingProperty("value__", "value", reader),
            unit = unit ?: throw Util.missingProperty("unit", "unit", reader)
        )
    }

    /**
     * A null argument is rejected rather than written as JSON null. Moshi's nullSafe() wrapper is
     * the way to accept null here.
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
