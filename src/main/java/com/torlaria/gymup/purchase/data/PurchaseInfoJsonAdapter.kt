/*
 * Converts PurchaseInfo to and from JSON through Moshi's streaming reader and writer, using the
 * backend's field names. fromJson accepts the keys in any order, collects them into nullable
 * locals and builds the object only after the whole JSON object is read. toJson writes the four
 * keys in a fixed order, so its output can be read back by fromJson.
 */
package com.torlaria.gymup.purchase.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PurchaseInfoJsonAdapter(moshi: Moshi) : JsonAdapter<PurchaseInfo>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson, so reordering
   * the names would send values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "expiredOn", "trainer",
      "trainerExpiredOn")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "pro")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "proExpiredOn")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "trainer")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PurchaseInfo").append(')')
  }

  override fun fromJson(reader: JsonReader): PurchaseInfo {
    // The locals start as null, so a key that never appears can be told apart from one that does.
    // Only pro is mandatory.
    var pro: Boolean? = null
    var proExpiredOn: String? = null
    var trainer: Boolean? = null
    var trainerExpiredOn: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for success throws instead of defaulting to false.
        0 -> pro = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pro", "success",
            reader)
        // If a key repeats, its last value wins, because each match overwrites the local.
        1 -> proExpiredOn = nullableStringAdapter.fromJson(reader)
        2 -> trainer = nullableBooleanAdapter.fromJson(reader)
        3 -> trainerExpiredOn = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If success was never seen, construction fails with an error that names both pro and success.
    return PurchaseInfo(
        pro = pro ?: throw Util.missingProperty("pro", "success", reader),
        proExpiredOn = proExpiredOn,
        trainer = trainer,
        trainerExpiredOn = trainerExpiredOn
    )
  }

  override fun toJson(writer: JsonWriter, value: PurchaseInfo?) {
    if (value == null) {
      // To write a null PurchaseInfo, the adapter must be wrapped with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.pro)
    writer.name("expiredOn")
    nullableStringAdapter.toJson(writer, value.proExpiredOn)
    writer.name("trainer")
    nullableBooleanAdapter.toJson(writer, value.trainer)
    writer.name("trainerExpiredOn")
    nullableStringAdapter.toJson(writer, value.trainerExpiredOn)
    writer.endObject()
  }
}
