/*
 * Converts WearAlarm objects to and from JSON objects with the keys playSound, vibrate and
 * vibrationDurationMs, passing each value to an adapter taken from the supplied Moshi. Reading
 * collects the three values and keeps a bit mask recording whether vibrationDurationMs appeared.
 * It then calls either the plain constructor or a reflected defaults constructor, which is looked
 * up once and cached across calls.
 */
package com.torlaria.gymup.common.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST")
class WearAlarmJsonAdapter(moshi: Moshi) : JsonAdapter<WearAlarm>() {

  /**
   * Position in this list is the index selectName returns: playSound is 0, vibrate 1,
   * vibrationDurationMs 2. Reordering the names would send values into the wrong variables.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("playSound", "vibrate", "vibrationDurationMs")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "playSound")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "vibrationDurationMs")

  /**
   * Caches the reflective lookup; Volatile makes a lookup done on one thread visible to other
   * threads, and a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<WearAlarm>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("WearAlarm").append(')')
  }

  override fun fromJson(reader: JsonReader): WearAlarm {
    var playSound: Boolean? = null
    var vibrate: Boolean? = null
    var vibrationDurationMs: Long? = null
    // All bits start set, and bit 2 stays set while vibrationDurationMs has not been seen, which
    // asks the defaults constructor to supply that parameter itself.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          playSound = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playSound",
              "playSound", reader)
        }
        1 -> {
          vibrate = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vibrate",
              "vibrate", reader)
        }
        2 -> {
          vibrationDurationMs = nullableLongAdapter.fromJson(reader)
          // A present key clears bit 2 even when its value is JSON null, so an explicit null is
          // kept: -1 and the inverse of 4 gives -5.
          mask0 = mask0 and (0x4).inv()
        }
      }
    }
    reader.endObject()
    // A mask of -5 means vibrationDurationMs was read, so the ordinary constructor receives all
    // three values; a missing boolean still fails with missingProperty.
    if (mask0 == -5) {
      return WearAlarm(
          playSound = playSound ?: throw Util.missingProperty("playSound", "playSound", reader),
          vibrate = vibrate ?: throw Util.missingProperty("vibrate", "vibrate", reader),
          vibrationDurationMs = vibrationDurationMs
      )
    } else {
      // The parameter list matches a Kotlin defaults constructor: the declared parameters, then an
      // Int mask and the marker type, which receives null as its argument.
      val localConstructor = constructorRef ?:
          WearAlarm::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, Long::class.javaObjectType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      return localConstructor.newInstance(
          playSound ?: throw Util.missingProperty("playSound", "playSound", reader),
          vibrate ?: throw Util.missingProperty("vibrate", "vibrate", reader),
          vibrationDurationMs,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: WearAlarm?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("playSound")
    booleanAdapter.toJson(writer, value_.playSound)
    writer.name("vibrate")
    booleanAdapter.toJson(writer, value_.vibrate)
    writer.name("vibrationDurationMs")
    nullableLongAdapter.toJson(writer, value_.vibrationDurationMs)
    writer.endObject()
  }
}
