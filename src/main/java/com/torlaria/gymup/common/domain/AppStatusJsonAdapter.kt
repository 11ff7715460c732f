/*
 * Converts AppStatus to and from JSON with Moshi, matching the four keys by index against one
 * prepared options table. Reading collects each field into a nullable local and then builds the
 * object, so a missing or null success fails while the other three may stay null. Writing names
 * all four keys in a fixed order.
 */
package com.torlaria.gymup.common.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AppStatusJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppStatus>() {
  /**
   * The order here sets the indices 0 to 3 that selectName returns in fromJson, so reordering it
   * would misroute values.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "pro", "expiredOn",
      "errorText")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "pro")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "expiredOn")

  override fun fromJson(reader: JsonReader): AppStatus {
    // The nullable locals record which keys were seen, and a repeated key overwrites the earlier
    // value.
    var success: Boolean? = null
    var pro: Boolean? = null
    var expiredOn: String? = null
    var errorText: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for success throws here, while an absent key is caught only after
        // the loop.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> pro = nullableBooleanAdapter.fromJson(reader)
        2 -> expiredOn = nullableStringAdapter.fromJson(reader)
        3 -> errorText = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AppStatus(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        pro = pro,
        expiredOn = expiredOn,
        errorText = errorText
    )
  }

  override fun toJson(writer: JsonWriter, value_: AppStatus?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("pro")
    nullableBooleanAdapter.toJson(writer, value_.pro)
    writer.name("expiredOn")
    nullableStringAdapter.toJson(writer, value_.expiredOn)
    writer.name("errorText")
    nullableStringAdapter.toJson(writer, value_.errorText)
    writer.endObject()
  }

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("AppStatus").append(')') }
}
