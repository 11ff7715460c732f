/*
 * Converts AppStatusResponse to and from JSON objects using Moshi. The constructor gets three
 * delegate adapters from the Moshi instance once. fromJson matches each key against options by
 * index, reads the value into a local, and builds the object after the JSON object closes. toJson
 * writes the same six keys in a fixed order.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class AppStatusResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppStatusResponse>() {
  /**
   * The position of each name here is the branch number in fromJson, so reordering this list
   * without changing the when branches would put values into the wrong fields. The JSON key
   * expiredOn fills the proExpiredOn property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "pro",
      "expiredOn", "trainer", "trainerExpiredOn", "errorText")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "pro")

  /**
   * One instance reads and writes all three string keys: expiredOn, trainerExpiredOn and
   * errorText.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "proExpiredOn")

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AppStatusResponse").append(')')
    }

  public override fun fromJson(reader: JsonReader): AppStatusResponse {
    // Every local starts null so a missing key can be told apart from one that was read, though
    // only success is checked later.
    var success: Boolean? = null
    var pro: Boolean? = null
    var proExpiredOn: String? = null
    var trainer: Boolean? = null
    var trainerExpiredOn: String? = null
    var errorText: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected only for success; the other keys accept null.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> pro = nullableBooleanAdapter.fromJson(reader)
        2 -> proExpiredOn = nullableStringAdapter.fromJson(reader)
        3 -> trainer = nullableBooleanAdapter.fromJson(reader)
        4 -> trainerExpiredOn = nullableStringAdapter.fromJson(reader)
        5 -> errorText = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed, or the next selectName would treat the
          // value as a key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing success key throws here, while a missing optional key stays null. Example:
    // {"success":true} gives success=true and leaves the other five properties null.
    return AppStatusResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        pro = pro,
        proExpiredOn = proExpiredOn,
        trainer = trainer,
        trainerExpiredOn = trainerExpiredOn,
        errorText = errorText
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AppStatusResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("pro")
    nullableBooleanAdapter.toJson(writer, value_.pro)
    // proExpiredOn is written back under expiredOn, the same name fromJson reads.
    writer.name("expiredOn")
    nullableStringAdapter.toJson(writer, value_.proExpiredOn)
    writer.name("trainer")
    nullableBooleanAdapter.toJson(writer, value_.trainer)
    writer.name("trainerExpiredOn")
    nullableStringAdapter.toJson(writer, value_.trainerExpiredOn)
    writer.name("errorText")
    nullableStringAdapter.toJson(writer, value_.errorText)
    writer.endObject()
  }
}
