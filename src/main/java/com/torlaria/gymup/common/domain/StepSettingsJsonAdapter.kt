/*
 * Converts StepSettings to and from a JSON object with four required float fields, all decoded by
 * one shared Moshi Float adapter. fromJson collects each field into a nullable local and builds
 * the object only after endObject, so key order in the input does not matter. toJson writes the
 * four names in a fixed order.
 */
package com.torlaria.gymup.common.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StepSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<StepSettings>() {
  /**
   * Positions 0 to 3 here select the when branches below, so reordering the names without the
   * branches would swap values.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("weightStep", "distanceStep",
      "timeStep", "repsStep")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
      emptySet(), "weightStep")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("StepSettings").append(')') }

  override fun fromJson(reader: JsonReader): StepSettings {
    // Locals start as null to tell a missing key from a present one, and a duplicate key simply
    // overwrites, so the last value wins.
    var weightStep: Float? = null
    var distanceStep: Float? = null
    var timeStep: Float? = null
    var repsStep: Float? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          val _tmp = floatAdapter.fromJson(reader)
          // An explicit JSON null is rejected here with unexpectedNull, before the missing-key
          // check ever runs.
          weightStep = _tmp ?: throw Util.unexpectedNull("weightStep", "weightStep", reader)
        }
        1 -> {
          val _tmp = floatAdapter.fromJson(reader)
          distanceStep = _tmp ?: throw Util.unexpectedNull("distanceStep", "distanceStep", reader)
        }
        2 -> {
          val _tmp = floatAdapter.fromJson(reader)
          timeStep = _tmp ?: throw Util.unexpectedNull("timeStep", "timeStep", reader)
        }
        3 -> {
          val _tmp = floatAdapter.fromJson(reader)
          repsStep = _tmp ?: throw Util.unexpectedNull("repsStep", "repsStep", reader)
        }
      }
    }
    reader.endObject()
    // Any absent key throws missingProperty in argument order, so {"weightStep":1} fails on
    // distanceStep first.
    return StepSettings(
        weightStep = weightStep ?: throw Util.missingProperty("weightStep", "weightStep", reader),
        distanceStep = distanceStep ?: throw Util.missingProperty("distanceStep", "distanceStep",
            reader),
        timeStep = timeStep ?: throw Util.missingProperty("timeStep", "timeStep", reader),
        repsStep = repsStep ?: throw Util.missingProperty("repsStep", "repsStep", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: StepSettings?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("weightStep")
    floatAdapter.toJson(writer, value_.weightStep)
    writer.name("distanceStep")
    floatAdapter.toJson(writer, value_.distanceStep)
    writer.name("timeStep")
    floatAdapter.toJson(writer, value_.timeStep)
    writer.name("repsStep")
    floatAdapter.toJson(writer, value_.repsStep)
    writer.endObject()
  }
}
