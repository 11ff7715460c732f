/*
 * Converts AppDataRequest to and from a JSON object with four snake_case keys, using a name lookup
 * table and one shared String adapter. fromJson collects each field into a nullable local and
 * builds the object only after the whole JSON object is read, so a null or absent key throws while
 * unknown keys are skipped. toJson writes all four keys in a fixed order.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [AppDataRequest] JSON adapter.
 */
class AppDataRequestJsonAdapter(moshi: Moshi) : JsonAdapter<AppDataRequest>() {
  /**
   * The index order here is what selectName returns below, 0 for appmetrica_device_id through 3
   * for deeplink; reordering breaks the mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("appmetrica_device_id",
      "device_id", "inst_id", "deeplink")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appmetricaDeviceId")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("AppDataRequest").append(')') }

  override fun fromJson(reader: JsonReader): AppDataRequest {
    var appmetricaDeviceId: String? = null
    var deviceId: String? = null
    var instId: String? = null
    var deeplink: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and the last value wins.
      when (reader.selectName(options)) {
        // An explicit JSON null throws at once, naming both the Kotlin property and the JSON key.
        0 -> appmetricaDeviceId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("appmetricaDeviceId", "appmetrica_device_id", reader)
        1 -> deviceId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deviceId", "device_id", reader)
        2 -> instId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("instId", "inst_id", reader)
        3 -> deeplink = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deeplink", "deeplink", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A local still null here means its key never appeared, e.g. {"device_id":"a"} fails on
    // appmetricaDeviceId, the first one checked.
    return AppDataRequest(
        appmetricaDeviceId = appmetricaDeviceId ?: throw
            Util.missingProperty("appmetricaDeviceId", "appmetrica_device_id", reader),
        deviceId = deviceId ?: throw
            Util.missingProperty("deviceId", "device_id", reader),
        instId = instId ?: throw
            Util.missingProperty("instId", "inst_id", reader),
        deeplink = deeplink ?: throw
            Util.missingProperty("deeplink", "deeplink", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AppDataRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("appmetrica_device_id")
    stringAdapter.toJson(writer, value_.appmetricaDeviceId)
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("inst_id")
    stringAdapter.toJson(writer, value_.instId)
    writer.name("deeplink")
    stringAdapter.toJson(writer, value_.deeplink)
    writer.endObject()
  }
}
