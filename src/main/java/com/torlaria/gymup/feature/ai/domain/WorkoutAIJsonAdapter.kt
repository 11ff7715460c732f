/*
 * Converts between JSON objects and WorkoutAI values using Moshi's streaming JsonReader and
 * JsonWriter. The constructor looks up one adapter per value kind, and fromJson and toJson share
 * each adapter among all properties of that kind. The wElements list is handed to Moshi's adapter
 * for WorkoutAI.WElement. Reading accepts keys in any order, skips unknown keys and requires only
 * startDateTime and wElements; toJson writes all eight names in a fixed order.
 */
package com.torlaria.gymup.feature.ai.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class WorkoutAIJsonAdapter(moshi: Moshi): JsonAdapter<WorkoutAI>() {

  /**
   * The position of each name is the index selectName returns, so the when branches in fromJson
   * must follow this exact order; inserting a name shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("startDateTime",
      "finishDateTime", "name", "programDay", "comment", "avgPulse", "calories", "wElements")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "startDateTime")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "finishDateTime")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  private val nullableFloatAdapter: JsonAdapter<Float?> =
      moshi.adapter(Float::class.javaObjectType, emptySet(), "avgPulse")

  /**
   * Resolves List<WElement> through Moshi's collection support, so each array entry is read and
   * written by the Moshi adapter for WorkoutAI.WElement.
   */
  private val listOfWElementAdapter: JsonAdapter<List<WorkoutAI.WElement>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, WorkoutAI.WElement::class.java),
      emptySet(), "wElements")

  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("WorkoutAI").append(')')
  }

  override fun fromJson(reader: JsonReader): WorkoutAI {
    // Every property starts as null, so after the loop null means the key was absent or, for
    // optional ones, JSON null; a repeated key keeps its last value.
    var startDateTime: Long? = null
    var finishDateTime: Long? = null
    var name: String? = null
    var programDay: String? = null
    var comment: String? = null
    var avgPulse: Float? = null
    var calories: Float? = null
    var wElements: List<WorkoutAI.WElement>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null fails here at once, unlike a missing key: {"startDateTime": null} throws in
        // this branch, while {} throws later at missingProperty.
        0 -> startDateTime = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("startDateTime", "startDateTime", reader)
        1 -> finishDateTime = nullableLongAdapter.fromJson(reader)
        2 -> name = nullableStringAdapter.fromJson(reader)
        3 -> programDay = nullableStringAdapter.fromJson(reader)
        4 -> comment = nullableStringAdapter.fromJson(reader)
        5 -> avgPulse = nullableFloatAdapter.fromJson(reader)
        6 -> calories = nullableFloatAdapter.fromJson(reader)
        7 -> wElements = listOfWElementAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("wElements", "wElements", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required properties are checked only after the whole object is consumed; e.g.
    // {"startDateTime": 5, "wElements": [], "extra": 1} yields a WorkoutAI with those two values
    // and null for the other six.
    return WorkoutAI(
        startDateTime = startDateTime ?: throw Util.missingProperty("startDateTime", "startDateTime",
            reader),
        finishDateTime = finishDateTime,
        name = name,
        programDay = programDay,
        comment = comment,
        avgPulse = avgPulse,
        calories = calories,
        wElements = wElements ?: throw Util.missingProperty("wElements", "wElements", reader)
    )
  }

  /**
   * Null is rejected rather than written; callers needing JSON null must wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: WorkoutAI?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("startDateTime")
    longAdapter.toJson(writer, value_.startDateTime)
    writer.name("finishDateTime")
    nullableLongAdapter.toJson(writer, value_.finishDateTime)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("programDay")
    nullableStringAdapter.toJson(writer, value_.programDay)
    writer.name("comment")
    nullableStringAdapter.toJson(writer, value_.comment)
    writer.name("avgPulse")
    nullableFloatAdapter.toJson(writer, value_.avgPulse)
    writer.name("calories")
    nullableFloatAdapter.toJson(writer, value_.calories)
    writer.name("wElements")
    listOfWElementAdapter.toJson(writer, value_.wElements)
    writer.endObject()
  }
}
