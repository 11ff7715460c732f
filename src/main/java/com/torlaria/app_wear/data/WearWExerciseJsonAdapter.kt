/*
 * Converts WearWExercise to and from a JSON object whose fourteen keys match the class's property
 * names. Element adapters are fetched from the Moshi instance once, at construction, and reused by
 * every call, with one adapter shared by all properties of the same type. fromJson reads keys in
 * any order into nullable locals, then builds the object, so a JSON null in a required property
 * and an absent required key both end in an exception. toJson writes the same keys in declaration
 * order, so fromJson can read its output back.
 */
package com.torlaria.app_wear.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class WearWExerciseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WearWExercise>() {
  /**
   * Each name's position is the index selectName returns, so the when branches in fromJson depend
   * on this exact order; a name not in the list yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("wExerciseId",
      "inSuperset", "thExerciseName", "strategy", "weightMeasure", "distanceMeasure",
      "timeMeasure", "repsMeasure", "weightUnit", "distanceUnit", "timeUnit", "stepSettings",
      "landmark", "sets")

  /**
   * Adapters are looked up through Moshi once here rather than on every read or write, so whatever
   * adapter Moshi has for each type is the one used.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "wExerciseId")

  /**
   * Shared by inSuperset and the four measure flags; for those keys a JSON null read through it is
   * turned into an exception in fromJson.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "inSuperset")

  /**
   * Shared by thExerciseName, strategy and landmark, all of which accept JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "thExerciseName")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "weightUnit")

  private val stepSettingsAdapter: JsonAdapter<StepSettings> = moshi.adapter(StepSettings::class.java,
      emptySet(), "stepSettings")

  /**
   * Built from a parameterized MutableList<WearSet> type so that each list element is read and
   * written with Moshi's adapter for WearSet.
   */
  private val mutableListOfWearSetAdapter: JsonAdapter<MutableList<WearSet>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, WearSet::class.java),
      emptySet(), "sets")

  /**
   * Returns the fixed label GeneratedJsonAdapter(WearWExercise); 35 is only the initial buffer
   * capacity.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("WearWExercise").append(')')
  }

  override fun fromJson(reader: JsonReader): WearWExercise {
    // Every local starts null, even for non-null properties, so that after the loop a null still
    // means the key never appeared.
    var wExerciseId: Long? = null
    var inSuperset: Boolean? = null
    var thExerciseName: String? = null
    var strategy: String? = null
    var weightMeasure: Boolean? = null
    var distanceMeasure: Boolean? = null
    var timeMeasure: Boolean? = null
    var repsMeasure: Boolean? = null
    var weightUnit: Int? = null
    var distanceUnit: Int? = null
    var timeUnit: Int? = null
    var stepSettings: StepSettings? = null
    var landmark: String? = null
    var sets: MutableList<WearSet>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may come in any order; if a key repeats, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> wExerciseId = nullableLongAdapter.fromJson(reader)
        1 -> {
          // A key that is present with JSON null fails here with unexpectedNull, which is separate
          // from the missingProperty failure raised later for an absent key.
          inSuperset = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("inSuperset", "inSuperset", reader)
        }
        2 -> thExerciseName = nullableStringAdapter.fromJson(reader)
        3 -> strategy = nullableStringAdapter.fromJson(reader)
        4 -> {
          weightMeasure = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("weightMeasure", "weightMeasure", reader)
        }
        5 -> {
          distanceMeasure = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("distanceMeasure", "distanceMeasure", reader)
        }
        6 -> {
          timeMeasure = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("timeMeasure", "timeMeasure", reader)
        }
        7 -> {
          repsMeasure = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("repsMeasure", "repsMeasure", reader)
        }
        8 -> weightUnit = nullableIntAdapter.fromJson(reader)
        9 -> distanceUnit = nullableIntAdapter.fromJson(reader)
        10 -> timeUnit = nullableIntAdapter.fromJson(reader)
        11 -> {
          stepSettings = stepSettingsAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("stepSettings", "stepSettings", reader)
        }
        12 -> landmark = nullableStringAdapter.fromJson(reader)
        13 -> {
          sets = mutableListOfWearSetAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("sets", "sets", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the unknown key's whole value, nested arrays or objects included,
          // so the next loop pass starts at a name.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, leaving the reader positioned for whatever encloses this object.
    reader.endObject()
    // Required properties are checked in argument order, so for input
    // {"inSuperset":true,"sets":[]} the exception is missingProperty for weightMeasure, even
    // though stepSettings is also absent.
    return WearWExercise(
        wExerciseId = wExerciseId,
        inSuperset = inSuperset ?: throw Util.missingProperty("inSuperset", "inSuperset", reader),
        thExerciseName = thExerciseName,
        strategy = strategy,
        weightMeasure = weightMeasure ?: throw Util.missingProperty("weightMeasure",
            "weightMeasure", reader),
        distanceMeasure = distanceMeasure ?: throw Util.missingProperty("distanceMeasure",
            "distanceMeasure", reader),
        timeMeasure = timeMeasure ?: throw Util.missingProperty("timeMeasure", "timeMeasure",
            reader),
        repsMeasure = repsMeasure ?: throw Util.missingProperty("repsMeasure", "repsMeasure",
            reader),
        weightUnit = weightUnit,
        distanceUnit = distanceUnit,
        timeUnit = timeUnit,
        stepSettings = stepSettings ?: throw Util.missingProperty("stepSettings", "stepSettings",
            reader),
        landmark = landmark,
        sets = sets ?: throw Util.missingProperty("sets", "sets", reader)
    )
  }

  /**
   * Writes all fourteen names in declaration order; for a null nullable value the adapter writes
   * JSON null, which Moshi's writer drops together with its name unless serializeNulls is enabled.
   */
  override fun toJson(writer: JsonWriter, value_: WearWExercise?) {
    // A null object itself cannot be written; a caller that needs null output has to wrap this
    // adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("wExerciseId")
    nullableLongAdapter.toJson(writer, value_.wExerciseId)
    writer.name("inSuperset")
    booleanAdapter.toJson(writer, value_.inSuperset)
    writer.name("thExerciseName")
    nullableStringAdapter.toJson(writer, value_.thExerciseName)
    writer.name("strategy")
    nullableStringAdapter.toJson(writer, value_.strategy)
    writer.name("weightMeasure")
    booleanAdapter.toJson(writer, value_.weightMeasure)
    writer.name("distanceMeasure")
    booleanAdapter.toJson(writer, value_.distanceMeasure)
    writer.name("timeMeasure")
    booleanAdapter.toJson(writer, value_.timeMeasure)
    writer.name("repsMeasure")
    booleanAdapter.toJson(writer, value_.repsMeasure)
    writer.name("weightUnit")
    nullableIntAdapter.toJson(writer, value_.weightUnit)
    writer.name("distanceUnit")
    nullableIntAdapter.toJson(writer, value_.distanceUnit)
    writer.name("timeUnit")
    nullableIntAdapter.toJson(writer, value_.timeUnit)
    writer.name("stepSettings")
    stepSettingsAdapter.toJson(writer, value_.stepSettings)
    writer.name("landmark")
    nullableStringAdapter.toJson(writer, value_.landmark)
    writer.name("sets")
    mutableListOfWearSetAdapter.toJson(writer, value_.sets)
    writer.endObject()
  }
}
