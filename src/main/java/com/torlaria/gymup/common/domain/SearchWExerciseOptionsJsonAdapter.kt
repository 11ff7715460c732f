/*
 * Reads and writes SearchWExerciseOptions as a JSON object with two optional fields, each handled
 * by a Moshi adapter for the boxed type. fromJson reads the object in a single pass and matches
 * names by index against a prebuilt options table. toJson always writes both names and writes null
 * for an absent value.
 */
package com.torlaria.gymup.common.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SearchWExerciseOptionsJsonAdapter(moshi: Moshi) : JsonAdapter<SearchWExerciseOptions>() {
  /**
   * The index order here must match the when branches in fromJson: 0 is currentWExerciseId and 1
   * is step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("currentWExerciseId", "step")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "currentWExerciseId")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "step")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("SearchWExerciseOptions")
      append(')') }

  override fun fromJson(reader: JsonReader): SearchWExerciseOptions {
    // A field missing from the input stays null, so an empty object {} yields
    // SearchWExerciseOptions(null, null).
    var currentWExerciseId: Long? = null
    var step: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // -1 means no listed name matched, so the name and its whole value are skipped and extra
      // keys are tolerated.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          currentWExerciseId = nullableLongAdapter.fromJson(reader)
        }
        1 -> {
          step = nullableIntAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    return SearchWExerciseOptions(
        currentWExerciseId = currentWExerciseId,
        step = step)
  }

  override fun toJson(writer: JsonWriter, value_: SearchWExerciseOptions?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("currentWExerciseId")
    nullableLongAdapter.toJson(writer, value_.currentWExerciseId)
    writer.name("step")
    nullableIntAdapter.toJson(writer, value_.step)
    writer.endObject()
  }
}
