/*
 * Converts GetThExerciseResponse to and from JSON using Moshi. fromJson reads keys in any order
 * into nullable locals, skips unknown keys, and builds the object once the JSON object ends.
 * toJson writes the three keys in a fixed order. The nested sharedThExercise value goes to the
 * SharedThExercise adapter, which is obtained from Moshi once in the constructor.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class GetThExerciseResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GetThExerciseResponse>() {
  /**
   * Positions 0 to 2 here are the branch numbers tested in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "errorText",
      "sharedThExercise")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "errorText")

  /**
   * Looked up once here and reused on every read and write.
   */
  private val nullableSharedThExerciseAdapter: JsonAdapter<SharedThExercise?> =
      moshi.adapter(SharedThExercise::class.java, emptySet(), "sharedThExercise")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("GetThExerciseResponse").append(')')
    }

  public override fun fromJson(reader: JsonReader): GetThExerciseResponse {
    var success: Boolean? = null
    var errorText: String? = null
    var sharedThExercise: SharedThExercise? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // success has no default, so an explicit null throws here and a missing key throws when
        // the object is constructed below.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> errorText = nullableStringAdapter.fromJson(reader)
        2 -> sharedThExercise = nullableSharedThExerciseAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"success":false,"errorText":"x"} gives success=false, errorText "x" and
    // sharedThExercise null.
    return GetThExerciseResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        errorText = errorText,
        sharedThExercise = sharedThExercise
    )
  }

  /**
   * A null value is rejected instead of being written as JSON null.
   */
  public override fun toJson(writer: JsonWriter, value_: GetThExerciseResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("errorText")
    nullableStringAdapter.toJson(writer, value_.errorText)
    writer.name("sharedThExercise")
    nullableSharedThExerciseAdapter.toJson(writer, value_.sharedThExercise)
    writer.endObject()
  }
}
