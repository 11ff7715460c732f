/*
 * Reads and writes WorkoutAI.WElement JSON objects, each pairing a required type string with an
 * optional exercise object and an optional superset object. Nested objects go to the Moshi
 * adapters looked up in the constructor, and unknown keys are skipped while reading.
 */
package com.torlaria.gymup.feature.ai.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WorkoutAI_WElementJsonAdapter(moshi: Moshi): JsonAdapter<WorkoutAI.WElement>() {

  /**
   * The order fixes the selectName indices 0, 1 and 2 matched in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "wExercise", "wSuperset")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableWExerciseAdapter: JsonAdapter<WorkoutAI.WExercise?> =
      moshi.adapter(WorkoutAI.WExercise::class.java, emptySet(), "wExercise")

  private val nullableWSupersetAdapter: JsonAdapter<WorkoutAI.WSuperset?> =
      moshi.adapter(WorkoutAI.WSuperset::class.java, emptySet(), "wSuperset")

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("WorkoutAI.WElement").append(')')
  }

  override fun fromJson(reader: JsonReader): WorkoutAI.WElement {
    var type: String? = null
    var wExercise: WorkoutAI.WExercise? = null
    var wSuperset: WorkoutAI.WSuperset? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // type must be a non-null string; {"type": null} throws here, while an object lacking type
        // fails later at missingProperty.
        0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        1 -> wExercise = nullableWExerciseAdapter.fromJson(reader)
        2 -> wSuperset = nullableWSupersetAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Nothing here checks type against which payload is present, so wExercise, wSuperset, both or
    // neither may be null.
    return WorkoutAI.WElement(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        wExercise = wExercise,
        wSuperset = wSuperset
    )
  }

  /**
   * Null input throws; otherwise the three names are written in the same fixed order every time.
   */
  override fun toJson(writer: JsonWriter, value_: WorkoutAI.WElement?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("wExercise")
    nullableWExerciseAdapter.toJson(writer, value_.wExercise)
    writer.name("wSuperset")
    nullableWSupersetAdapter.toJson(writer, value_.wSuperset)
    writer.endObject()
  }
}
