/*
 * Reads and writes RecordResponse as a JSON object with the keys success, errorText and url.
 * fromJson matches each name against a prebuilt Options table, and the order of that table fixes
 * the indices 0 to 2 used in its when. The success key must be present and non-null. The two
 * strings may be null or absent. toJson writes all three keys in the same fixed order.
 */
package com.torlaria.gymup.training.domain.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RecordResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RecordResponse>() {
  /**
   * The order here must match the when branches in fromJson: index 0 is success, 1 is errorText
   * and 2 is url.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "errorText", "url")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "success")

  /**
   * This one adapter serves both errorText and url.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "errorText")

  override fun fromJson(reader: JsonReader): RecordResponse {
    var success: Boolean? = null
    var errorText: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null is rejected at once, so {"success":null} throws here before the rest of
        // the object is read.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> errorText = nullableStringAdapter.fromJson(reader)
        2 -> url = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing success key throws only after the whole object has been read, so {"url":"x"}
    // fails, while {"success":true} yields errorText and url as null.
    return RecordResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        errorText = errorText,
        url = url
    )
  }

  override fun toJson(writer: JsonWriter, value_: RecordResponse?) {
    // This adapter itself rejects null, so callers that need to write null must use it through
    // nullSafe().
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

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("RecordResponse").append(')') }
}
