/*
 * Converts WearSet objects to and from a JSON object with thirteen keys through Moshi. fromJson
 * reads keys in any order into nullable locals and skips unknown keys. It then builds the WearSet,
 * throwing if a required key is missing or explicitly null. Nullable properties simply stay null
 * when their key is absent. toJson writes every key in the same fixed order. A handful of typed
 * adapters are shared across fields of the same type.
 */
package com.torlaria.app_wear.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WearSetJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WearSet>() {
  /**
   * The index selectName returns is this list's position, from 0 for setId up to 12 for effort,
   * and it must line up with the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("setId", "wExerciseId", "type",
      "weight", "koef1", "koef2", "weightUnit", "distance", "distanceUnit", "time", "timeUnit",
      "reps", "effort")

  /**
   * Shared by setId and wExerciseId; the name given only labels error messages.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "setId")

  private val setTypeAdapter: JsonAdapter<SetType> = moshi.adapter(SetType::class.java, emptySet(),
      "type")

  /**
   * Reused for weight, distance, time and reps, all of which accept JSON null.
   */
  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "weight")

  /**
   * Non-null adapters back koef1 and koef2 here, and the three unit fields in intAdapter.
   */
  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "koef1")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "weightUnit")

  private val nullableEffortAdapter: JsonAdapter<Effort?> = moshi.adapter(Effort::class.java,
      emptySet(), "effort")

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("WearSet").append(')') }

  override fun fromJson(reader: JsonReader): WearSet {
    reader.beginObject()
    // Every local starts null so that a missing key can be told apart at the end; a duplicate key
    // simply overwrites the earlier value.
    var setId: Long? = null
    var wExerciseId: Long? = null
    var type: SetType? = null
    var weight: Float? = null
    var koef1: Float? = null
    var koef2: Float? = null
    var weightUnit: Int? = null
    var distance: Float? = null
    var distanceUnit: Int? = null
    var time: Float? = null
    var timeUnit: Int? = null
    var reps: Float? = null
    var effort: Effort? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For nullable fields an explicit null and an absent key both end up as null.
        0 -> setId = nullableLongAdapter.fromJson(reader)
        1 -> wExerciseId = nullableLongAdapter.fromJson(reader)
        // Required fields throw at once on an explicit JSON null, naming the key.
        2 -> type = setTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        3 -> weight = nullableFloatAdapter.fromJson(reader)
        4 -> koef1 = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("koef1", "koef1",
            reader)
        5 -> koef2 = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("koef2", "koef2",
            reader)
        6 -> weightUnit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("weightUnit",
            "weightUnit", reader)
        7 -> distance = nullableFloatAdapter.fromJson(reader)
        8 -> distanceUnit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distanceUnit",
            "distanceUnit", reader)
        9 -> time = nullableFloatAdapter.fromJson(reader)
        10 -> timeUnit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeUnit",
            "timeUnit", reader)
        11 -> reps = nullableFloatAdapter.fromJson(reader)
        12 -> effort = nullableEffortAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required values are checked only here, after endObject, so {"type":...} alone throws
    // missingProperty for koef1, the first missing one checked.
    return WearSet(
        setId = setId,
        wExerciseId = wExerciseId,
        type = type ?: throw Util.missingProperty("type", "type", reader),
        weight = weight,
        koef1 = koef1 ?: throw Util.missingProperty("koef1", "koef1", reader),
        koef2 = koef2 ?: throw Util.missingProperty("koef2", "koef2", reader),
        weightUnit = weightUnit ?: throw Util.missingProperty("weightUnit", "weightUnit", reader),
        distance = distance,
        distanceUnit = distanceUnit ?: throw Util.missingProperty("distanceUnit", "distanceUnit",
            reader),
        time = time,
        timeUnit = timeUnit ?: throw Util.missingProperty("timeUnit", "timeUnit", reader),
        reps = reps,
        effort = effort
    )
  }

  override fun toJson(writer: JsonWriter, value_: WearSet?) {
    // Null values are refused; nullSafe is the way to allow them.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written in the same order as the options list; whether a null nullable value
    // appears in the output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("setId")
    nullableLongAdapter.toJson(writer, value_.setId)
    writer.name("wExerciseId")
    nullableLongAdapter.toJson(writer, value_.wExerciseId)
    writer.name("type")
    setTypeAdapter.toJson(writer, value_.type)
    writer.name("weight")
    nullableFloatAdapter.toJson(writer, value_.weight)
    writer.name("koef1")
    floatAdapter.toJson(writer, value_.koef1)
    writer.name("koef2")
    floatAdapter.toJson(writer, value_.koef2)
    writer.name("weightUnit")
    intAdapter.toJson(writer, value_.weightUnit)
    writer.name("distance")
    nullableFloatAdapter.toJson(writer, value_.distance)
    writer.name("distanceUnit")
    intAdapter.toJson(writer, value_.distanceUnit)
    writer.name("time")
    nullableFloatAdapter.toJson(writer, value_.time)
    writer.name("timeUnit")
    intAdapter.toJson(writer, value_.timeUnit)
    writer.name("reps")
    nullableFloatAdapter.toJson(writer, value_.reps)
    writer.name("effort")
    nullableEffortAdapter.toJson(writer, value_.effort)
    writer.endObject()
  }
}
