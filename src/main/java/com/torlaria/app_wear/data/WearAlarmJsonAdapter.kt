/*
 * Converts WearAlarm objects to and from JSON objects with two boolean keys, playSound and
 * vibrate, through Moshi. fromJson reads the keys in any order into nullable locals and skips
 * unknown keys. It builds the object only after the whole JSON object has been consumed. toJson
 * writes both keys in a fixed order, and one boolean adapter serves both fields.
 */
package com.torlaria.app_wear.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WearAlarmJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WearAlarm>() {
  /**
   * selectName returns 0 for playSound, 1 for vibrate and -1 for any other key, so this order must
   * match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("playSound", "vibrate")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "playSound")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("WearAlarm").append(')') }

  override fun fromJson(reader: JsonReader): WearAlarm {
    reader.beginObject()
    var playSound: Boolean? = null
    var vibrate: Boolean? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here rather than left unset.
        0 -> playSound = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playSound",
            "playSound", reader)
        1 -> vibrate = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vibrate",
            "vibrate", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared still holds null and throws, so {"playSound":true} fails on
    // vibrate.
    return WearAlarm(
        playSound = playSound ?: throw Util.missingProperty("playSound", "playSound", reader),
        vibrate = vibrate ?: throw Util.missingProperty("vibrate", "vibrate", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: WearAlarm?) {
    // Null values are refused; the nullSafe wrapper is the way to allow them.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("playSound")
    booleanAdapter.toJson(writer, value_.playSound)
    writer.name("vibrate")
    booleanAdapter.toJson(writer, value_.vibrate)
    writer.endObject()
  }
}
