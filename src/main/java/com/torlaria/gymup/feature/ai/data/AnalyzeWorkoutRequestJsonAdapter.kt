/*
 * Maps AnalyzeWorkoutRequest to and from a JSON object with app_data and current_workout keys.
 * Each value is delegated to the adapter Moshi supplies for AppData or WorkoutAI. Both properties
 * are required, so reading fails on a JSON null or on a missing key, and unknown keys are skipped.
 */
package com.torlaria.gymup.feature.ai.data

import com.torlaria.gymup.feature.ai.domain.WorkoutAI
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AnalyzeWorkoutRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AnalyzeWorkoutRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("app_data", "current_workout")

  private val appDataAdapter: JsonAdapter<AppData> = moshi.adapter(AppData::class.java,
      emptySet(), "appData")

  private val workoutAIAdapter: JsonAdapter<WorkoutAI> = moshi.adapter(WorkoutAI::class.java,
      emptySet(), "currentWorkout")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("AnalyzeWorkoutRequest").append(')')
    }

  override fun fromJson(reader: JsonReader): AnalyzeWorkoutRequest {
    var appData: AppData? = null
    var currentWorkout: WorkoutAI? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null throws unexpectedNull at once; if a key appears twice, the last value
        // wins.
        0 -> appData = appDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appData",
            "app_data", reader)
        1 -> currentWorkout = workoutAIAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currentWorkout",
            "current_workout", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-key checks run after endObject, so the whole object is consumed before
    // missingProperty is thrown.
    return AnalyzeWorkoutRequest(
        appData = appData ?: throw Util.missingProperty("appData", "app_data", reader),
        currentWorkout = currentWorkout ?: throw Util.missingProperty("currentWorkout",
            "current_workout", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AnalyzeWorkoutRequest?) {
    // A null value is rejected; callers wrap the adapter with nullSafe() to write JSON null
    // instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in this fixed order, whatever order they had when read.
    writer.name("app_data")
    appDataAdapter.toJson(writer, value_.appData)
    writer.name("current_workout")
    workoutAIAdapter.toJson(writer, value_.currentWorkout)
    writer.endObject()
  }
}
