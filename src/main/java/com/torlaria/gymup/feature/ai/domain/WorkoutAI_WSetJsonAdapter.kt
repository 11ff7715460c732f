/*
 * Reads and writes WorkoutAI.WSet JSON objects in which finishDateTime is the only required
 * property. Three adapters from the constructor serve all seven properties. One nullable Float
 * adapter serves weightKg, distanceM, timeMin and reps, one nullable String adapter serves effort
 * and comment, and a primitive Long adapter serves finishDateTime.
 */
package com.torlaria.gymup.feature.ai.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WorkoutAI_WSetJsonAdapter(moshi: Moshi): JsonAdapter<WorkoutAI.WSet>() {

  /**
   * selectName indices follow this list, so finishDateTime is branch 5 even though it is declared
   * first among the locals in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("weightKg", "distanceM",
      "timeMin", "reps", "effort", "finishDateTime", "comment")

  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "weightKg")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "effort")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "finishDateTime")

  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("WorkoutAI.WSet").append(')')
  }

  override fun fromJson(reader: JsonReader): WorkoutAI.WSet {
    var finishDateTime: Long? = null
    var weightKg: Float? = null
    var distanceM: Float? = null
    var timeMin: Float? = null
    var reps: Float? = null
    var effort: String? = null
    var comment: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> weightKg = nullableFloatAdapter.fromJson(reader)
        1 -> distanceM = nullableFloatAdapter.fromJson(reader)
        2 -> timeMin = nullableFloatAdapter.fromJson(reader)
        // reps is read through the same nullable Float adapter as the measures, so a fractional
        // value such as 8.5 is accepted and kept.
        3 -> reps = nullableFloatAdapter.fromJson(reader)
        4 -> effort = nullableStringAdapter.fromJson(reader)
        // finishDateTime must be a number: a JSON null throws here, and an object without the key,
        // e.g. {"reps": 10}, throws missingProperty after the loop.
        5 -> finishDateTime = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("finishDateTime", "finishDateTime", reader)
        6 -> comment = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WorkoutAI.WSet(
        finishDateTime = finishDateTime ?: throw Util.missingProperty("finishDateTime", "finishDateTime", reader),
        weightKg = weightKg,
        distanceM = distanceM,
        timeMin = timeMin,
        reps = reps,
        effort = effort,
        comment = comment
    )
  }

  /**
   * Null is refused; wrap this adapter with nullSafe() to allow writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: WorkoutAI.WSet?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("weightKg")
    nullableFloatAdapter.toJson(writer, value_.weightKg)
    writer.name("distanceM")
    nullableFloatAdapter.toJson(writer, value_.distanceM)
    writer.name("timeMin")
    nullableFloatAdapter.toJson(writer, value_.timeMin)
    writer.name("reps")
    nullableFloatAdapter.toJson(writer, value_.reps)
    writer.name("effort")
    nullableStringAdapter.toJson(writer, value_.effort)
    // The output order follows the options list, which places finishDateTime between effort and
    // comment.
    writer.name("finishDateTime")
    longAdapter.toJson(writer, value_.finishDateTime)
    writer.name("comment")
    nullableStringAdapter.toJson(writer, value_.comment)
    writer.endObject()
  }
}
