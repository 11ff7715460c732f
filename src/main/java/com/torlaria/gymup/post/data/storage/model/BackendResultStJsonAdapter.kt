/*
 * Reads and writes BackendResultSt as a JSON object with the keys errorText and success, using
 * Moshi's streaming reader and writer. Parsing accepts fields in any order and skips unknown keys.
 * It then builds a default instance and overwrites only the fields that appeared, so absent keys
 * keep the class's own defaults.
 */
package com.torlaria.gymup.post.data.storage.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter for [BackendResultSt].
 */
public class BackendResultStJsonAdapter(moshi: Moshi) : JsonAdapter<BackendResultSt>() {
  /**
   * selectName returns the index in this list, so 0 means errorText and 1 means success in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("errorText", "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "errorText")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "success")

  override fun toString(): String = "GeneratedJsonAdapter(BackendResultSt)"

  override fun fromJson(reader: JsonReader): BackendResultSt {
    reader.beginObject()
    var errorText: String? = null
    // A separate flag is needed because null is a valid errorText, and it tells an explicit null
    // apart from a missing key.
    var errorTextSet: Boolean = false
    var success: Boolean? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          errorText = nullableStringAdapter.fromJson(reader)
          errorTextSet = true
        }
        // An explicit JSON null for success throws JsonDataException rather than being treated as
        // a missing key.
        1 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BackendResultSt().apply {
      this.errorText = if (errorTextSet) {
          errorText
        } else {
          this.errorText
        }
      this.success = success ?: this.success
    }
  }

  override fun toJson(writer: JsonWriter, value_: BackendResultSt?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("errorText")
    // errorText is always written, as a JSON null when it has no value.
    nullableStringAdapter.toJson(writer, value_.errorText)
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.endObject()
  }
}
