/*
 * Converts WearWExercise to and from a JSON object with fourteen named keys through Moshi.
 * fromJson reads keys in any order into nullable locals, and passes each value to a delegate
 * adapter chosen by the key's index in options. Unknown keys are skipped. Once the object is
 * closed, it checks the required fields and builds the data class. toJson writes every field in
 * one fixed order through the same delegates, which Moshi looks up once, when the adapter is
 * built.
 */
package com.torlaria.gymup.common.domain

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
     * Each key's position here is the branch number in fromJson, from 0 for wExerciseId to 13 for
     * sets, so reordering this list without renumbering those branches would put values into the
     * wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "wExerciseId",
            "inSuperset",
            "thExerciseName",
            "strategy",
            "weightMeasure",
            "distanceMeasure",
            "timeMeasure",
            "repsMeasure",
            "weightUnit",
            "distanceUnit",
            "timeUnit",
            "stepSettings",
            "landmark",
            "sets",
        )

    /**
     * The boxed Long type lets the adapter return null. The string argument only names a field for
     * Moshi's error reporting, and each delegate serves every field of its type.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(
        Long::class.javaObjectType,
        emptySet(),
        "wExerciseId"
    )

    /**
     * This one delegate serves all five required flags, and a null result is rejected at each read
     * site.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(
        Boolean::class.java,
        emptySet(),
        "inSuperset"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "thExerciseName"
    )

    /**
     * This adapter is shared by weightUnit, distanceUnit and timeUnit; it uses the boxed Int, so
     * each of them may be null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(
        Int::class.javaObjectType,
        emptySet(),
        "weightUnit"
    )

    private val stepSettingsAdapter: JsonAdapter<StepSettings> = moshi.adapter<StepSettings>(
        StepSettings::class.java,
        emptySet(),
        "stepSettings"
    )

    /**
     * Built as a parameterized MutableList of WearSet so that Moshi supplies its collection
     * adapter, which hands each element to the WearSet adapter.
     */
    private val mutableListOfWearSetAdapter: JsonAdapter<List<WearSet>> =
        moshi.adapter<List<WearSet>>(
            Types.newParameterizedType(MutableList::class.java,
                WearSet::class.java),
            emptySet(),
            "sets"
        )

    /**
     * The capacity 35 fits the text exactly: 21 characters for the prefix and its bracket, 13 for
     * the class name and 1 for the closing bracket.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("WearWExercise").append(')')
    }

    override fun fromJson(reader: JsonReader): WearWExercise {
        // Required fields are nullable here too, so null can mean "key not seen yet" until the
        // checks after the loop.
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
        var sets: List<WearSet>? = null
        reader.beginObject()
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any name not listed there.
            when (reader.selectName(options)) {
                // For an optional field, an explicit JSON null and an absent key both leave the
                // value null.
                0 -> wExerciseId = nullableLongAdapter.fromJson(reader)
                // For a required field, an explicit null fails here with unexpectedNull, while an
                // absent key is caught after the loop by missingProperty.
                1 -> inSuperset = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("inSuperset","inSuperset",reader)
                2 -> thExerciseName = nullableStringAdapter.fromJson(reader)
                3 -> strategy = nullableStringAdapter.fromJson(reader)
                4 -> weightMeasure = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("weightMeasure","weightMeasure",reader)
                5 -> distanceMeasure = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("distanceMeasure","distanceMeasure",reader)
                6 -> timeMeasure = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timeMeasure","timeMeasure",reader)
                7 -> repsMeasure = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("repsMeasure","repsMeasure",reader)
                8 -> weightUnit = nullableIntAdapter.fromJson(reader)
                9 -> distanceUnit = nullableIntAdapter.fromJson(reader)
                10 -> timeUnit = nullableIntAdapter.fromJson(reader)
                11 -> stepSettings = stepSettingsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("stepSettings","stepSettings",reader)
                12 -> landmark = nullableStringAdapter.fromJson(reader)
                13 -> sets = mutableListOfWearSetAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("sets","sets",reader)
                -1 -> {
                    // Both the name and its whole value, nested or not, are consumed, so extra
                    // keys do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result: WearWExercise
        // The checks run in field order, so only the first missing field is reported: an object
        // lacking both stepSettings and sets fails on stepSettings.
        val inSupersetNotNull = inSuperset ?: throw Util.missingProperty("inSuperset", "inSuperset", reader)
        val weightMeasureNotNull = weightMeasure ?: throw Util.missingProperty("weightMeasure",
            "weightMeasure", reader)
        val distanceMeasureNotNull = distanceMeasure ?: throw Util.missingProperty("distanceMeasure",
            "distanceMeasure", reader)
        val timeMeasureNotNull = timeMeasure
            ?: throw Util.missingProperty("timeMeasure", "timeMeasure", reader)
        val repsMeasureNotNull = repsMeasure
            ?: throw Util.missingProperty("repsMeasure", "repsMeasure", reader)
        val stepSettingsNotNull = stepSettings
            ?: throw Util.missingProperty("stepSettings", "stepSettings", reader)
        val setsNotNull = sets
            ?: throw Util.missingProperty("sets", "sets", reader)
        // Optional fields pass through unchanged, so an absent optional key becomes null in the
        // result.
        result = WearWExercise(
            wExerciseId = wExerciseId,
            inSuperset = inSupersetNotNull,
            thExerciseName = thExerciseName,
            strategy = strategy,
            weightMeasure = weightMeasureNotNull,
            distanceMeasure = distanceMeasureNotNull,
            timeMeasure = timeMeasureNotNull,
            repsMeasure = repsMeasureNotNull,
            weightUnit = weightUnit,
            distanceUnit = distanceUnit,
            timeUnit = timeUnit,
            stepSettings = stepSettingsNotNull,
            landmark = landmark,
            sets = setsNotNull,
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value_: WearWExercise?) {
        // Only a non-null value can be written; a caller that needs a JSON null must wrap this
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All fourteen keys are written in the same order as options. Whether null optional values
        // appear in the output depends on the writer's serializeNulls setting.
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
        // The list goes through the collection delegate, which writes each WearSet as an element
        // of a JSON array.
        mutableListOfWearSetAdapter.toJson(writer, value_.sets)
        writer.endObject()
    }
}
