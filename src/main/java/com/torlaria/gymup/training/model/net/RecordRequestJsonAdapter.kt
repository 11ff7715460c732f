/*
 * Converts RecordRequest to and from a JSON object with the keys lang, name, exercise, date, value
 * and unit, all handled by one shared String adapter. fromJson collects each field into a nullable
 * local and builds the object only after the whole JSON object is read, while toJson writes the
 * six keys in a fixed order.
 */
package com.torlaria.gymup.training.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for [RecordRequest].
 */
@Suppress("DEPRECATION", "ClassName", "REDUNDANT_PROJECTION", "RedundantExplicitType",
    "LocalVariableName", "RedundantVisibilityModifier")
public class RecordRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RecordRequest>() {
  /**
   * Each key's position here is the index selectName returns, so it must stay in step with the
   * when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("lang", "name", "exercise",
      "date", "value", "unit")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "lang")

  override fun toString(): String = "GeneratedJsonAdapter(${"RecordRequest"})"

  public override fun fromJson(reader: JsonReader): RecordRequest {
    var lang: String? = null
    var name: String? = null
    var thExerciseName: String? = null
    var date: String? = null
    var value_: String? = null
    var unit: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key keeps its later value, since each branch overwrites its local, and an
      // explicit JSON null for any key throws at once.
      when (reader.selectName(options)) {
        0 -> lang = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lang", "lang",
            reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> thExerciseName = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("thExerciseName", "exercise", reader)
        3 -> date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date",
            reader)
        4 -> value_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
            reader)
        5 -> unit = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unit", "unit",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared throws here, so all six are required; an object without "unit"
    // fails even when the other five are valid.
    return RecordRequest(
        lang = lang ?: throw Util.missingProperty("lang", "lang", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        thExerciseName = thExerciseName ?: throw Util.missingProperty("thExerciseName", "exercise",
            reader),
        date = date ?: throw Util.missingProperty("date", "date", reader),
        value = value_ ?: throw Util.missingProperty("value__", "value", reader),
        unit = unit ?: throw Util.missingProperty("unit", "unit", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RecordRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys go out in the same order as the options, under their JSON names, so thExerciseName is
    // written as "exercise".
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
