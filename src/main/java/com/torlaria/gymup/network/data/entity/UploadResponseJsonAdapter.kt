/*
 * Converts UploadResponse to and from JSON through Moshi. fromJson matches each key by its index
 * in options, collects values in locals, skips unknown keys and builds the object only after the
 * closing brace; toJson writes all three keys in fixed order, nulls included. The two value
 * adapters are fetched once at construction and reused for every call.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UploadResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UploadResponse>() {

  /**
   * The order of these names fixes the indices 0, 1 and 2 that selectName returns below, so
   * reordering them would swap fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "errorText", "url")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "errorText")

  override fun toString(): String = "GeneratedJsonAdapter(UploadResponse)"

  override fun fromJson(reader: JsonReader): UploadResponse {
    // Nullable so that a missing key can be told apart from a false value.
    var success: Boolean? = null
    var errorText: String? = null
    var url: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader)
          // An explicit JSON null for success fails here, while an absent key fails later, when
          // the object is built.
          if (success == null) {
            throw Util.unexpectedNull("success", "success", reader)
          }
        }
        1 -> errorText = nullableStringAdapter.fromJson(reader)
        2 -> url = nullableStringAdapter.fromJson(reader)
        else -> {
          // Both the name and its value are consumed so the loop can go on; an extra key such as
          // "code" is ignored.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UploadResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        errorText = errorText,
        url = url
    )
  }

  override fun toJson(writer: JsonWriter, value_: UploadResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("errorText")
    nullableStringAdapter.toJson(writer, value_.errorText)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
