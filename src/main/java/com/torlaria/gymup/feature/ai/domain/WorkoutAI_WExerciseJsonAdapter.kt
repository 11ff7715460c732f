/*
 * Maps WorkoutAI.WExercise to and from JSON with Moshi streaming. fromJson fills local variables
 * key by key and builds the exercise once the object ends. Each wSets entry is delegated to
 * Moshi's adapter for WorkoutAI.WSet. Only thExerciseName and wSets are required; the other six
 * properties may be absent or null.
 */
package com.torlaria.gymup.feature.ai.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class WorkoutAI_WExerciseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WorkoutAI.WExercise>() {

  /**
   * The indices 0 to 7 that selectName returns map to the when branches in this order, so this
   * list and the branches must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("thExerciseName", "rule", "restAfterWarming",
      "restAfterWorking", "restAfterExercise", "comment", "finishDateTime", "wSets")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "thExerciseName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "rule")

  /**
   * A boxed Int lookup, so the three rest fields accept JSON null; Moshi's int reading rejects a
   * fractional number such as 90.5 instead of rounding it.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "restAfterWarming")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "finishDateTime")

  private val listOfWSetAdapter: JsonAdapter<List<WorkoutAI.WSet>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, WorkoutAI.WSet::class.java), emptySet(),
      "wSets")

  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(").append("WorkoutAI.WExercise").append(')')
  }

  override fun fromJson(reader: JsonReader): WorkoutAI.WExercise {
    // A key that occurs twice keeps its last value, since each branch just reassigns its local.
    var thExerciseName: String? = null
    var rule: String? = null
    var restAfterWarming: Int? = null
    var restAfterWorking: Int? = null
    var restAfterExercise: Int? = null
    var comment: String? = null
    var finishDateTime: Long? = null
    var wSets: List<WorkoutAI.WSet>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for thExerciseName throws now, distinct from the missingProperty error
        // raised after the loop when the key is absent.
        0 -> thExerciseName = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("thExerciseName", "thExerciseName", reader)
        1 -> rule = nullableStringAdapter.fromJson(reader)
        2 -> restAfterWarming = nullableIntAdapter.fromJson(reader)
        3 -> restAfterWorking = nullableIntAdapter.fromJson(reader)
        4 -> restAfterExercise = nullableIntAdapter.fromJson(reader)
        5 -> comment = nullableStringAdapter.fromJson(reader)
        6 -> finishDateTime = nullableLongAdapter.fromJson(reader)
        7 -> wSets = listOfWSetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wSets",
            "wSets", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also consumes a whole nested object or array, so unknown structured fields
          // are dropped without parsing and the next selectName sees the following name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"thExerciseName":"Squat","wSets":[]} gives an exercise with an empty set list and
    // null for rule, the three rests, comment and finishDateTime.
    return WorkoutAI.WExercise(
        thExerciseName = thExerciseName ?: throw
            Util.missingProperty("thExerciseName", "thExerciseName", reader),
        rule = rule,
        restAfterWarming = restAfterWarming,
        restAfterWorking = restAfterWorking,
        restAfterExercise = restAfterExercise,
        comment = comment,
        finishDateTime = finishDateTime,
        wSets = wSets ?: throw Util.missingProperty("wSets", "wSets", reader)
    )
  }

  /**
   * Null is refused; each property name is written before its value, in the same order as the
   * options list.
   */
  override fun toJson(writer: JsonWriter, value_: WorkoutAI.WExercise?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("thExerciseName")
    stringAdapter.toJson(writer, value_.thExerciseName)
    writer.name("rule")
    nullableStringAdapter.toJson(writer, value_.rule)
    writer.name("restAfterWarming")
    nullableIntAdapter.toJson(writer, value_.restAfterWarming)
    writer.name("restAfterWorking")
    nullableIntAdapter.toJson(writer, value_.restAfterWorking)
    writer.name("restAfterExercise")
    nullableIntAdapter.toJson(writer, value_.restAfterExercise)
    writer.name("comment")
    nullableStringAdapter.toJson(writer, value_.comment)
    writer.name("finishDateTime")
    nullableLongAdapter.toJson(writer, value_.finishDateTime)
    writer.name("wSets")
    listOfWSetAdapter.toJson(writer, value_.wSets)
    writer.endObject()
  }
}
