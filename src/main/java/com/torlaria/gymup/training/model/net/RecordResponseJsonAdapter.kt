/*
 * Converts RecordResponse to and from a JSON object with the keys success, errorText and url.
 * success goes through a Boolean adapter and must be present and non-null, while the two text
 * fields use a nullable String adapter and stay null when absent.
 */
package com.torlaria.gymup.training.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for [RecordResponse].
 */
@Suppress("DEPRECATION", "ClassName", "REDUNDANT_PROJECTION", "RedundantExplicitType",
    "LocalVariableName", "RedundantVisibilityModifier")
public class RecordResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RecordResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "errorText",
      "url")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "errorText")

  override fun toString(): String = "GeneratedJsonAdapter(${"RecordResponse"})"

  public override fun fromJson(reader: JsonReader): RecordResponse {
    var success: Boolean? = null
    var errorText: String? = null
    var url: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Only success throws on an explicit JSON null; errorText and url simply take the null, and
      // a repeated key keeps its last value.
      when (reader.selectName(options)) {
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
    // An object with no success key throws missingProperty, so {"url":"x"} fails, while
    // {"success":false} gives null errorText and url.
    return RecordResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        errorText = errorText,
        url = url
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RecordResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // All three keys are passed to the writer in a fixed order, including errorText and url when
    // they are null.
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("errorText")
    nullableStringAdapter.toJson(writer, value_.errorText)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
