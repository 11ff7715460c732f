/*
 * Converts WearWorkoutResponse to and from JSON by reading keys in any order into locals and then
 * constructing the object. The fields formatVersion, pro and prevOrNextExerciseAllowed are
 * required, so fromJson throws if any of them is missing or null. wearWorkout may be absent or
 * null. The nested workout is handled by whichever WearWorkout adapter the Moshi instance
 * supplies.
 */
package com.torlaria.gymup.common.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WearWorkoutResponseJsonAdapter(moshi: Moshi) : JsonAdapter<WearWorkoutResponse>() {
    /**
     * The index of each name must match its branch number in the when of fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("formatVersion", "pro",
            "prevOrNextExerciseAllowed", "wearWorkout")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "formatVersion")

    /**
     * One boolean adapter serves both pro and prevOrNextExerciseAllowed.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "pro")

    private val nullableWearWorkoutAdapter: JsonAdapter<WearWorkout?> =
            moshi.adapter(WearWorkout::class.java, emptySet(), "wearWorkout")

    override fun fromJson(reader: JsonReader): WearWorkoutResponse {
        var formatVersion: Int? = null
        var pro: Boolean? = null
        var prevOrNextExerciseAllowed: Boolean? = null
        var wearWorkout: WearWorkout? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null is rejected, but there is no range check, so any int is accepted as
                    // formatVersion.
                    formatVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("formatVersion",
                            "formatVersion", reader)
                }
                1 -> {
                    pro = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pro", "pro", reader)
                }
                2 -> {
                    prevOrNextExerciseAllowed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prevOrNextExerciseAllowed",
                            "prevOrNextExerciseAllowed", reader)
                }
                3 -> {
                    // A JSON null here leaves wearWorkout null, the same as an absent key.
                    wearWorkout = nullableWearWorkoutAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields in the
                    // input do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"formatVersion":1,"pro":true} throws for the missing
        // prevOrNextExerciseAllowed; adding "prevOrNextExerciseAllowed":false yields a response
        // whose wearWorkout is null.
        return WearWorkoutResponse(
                formatVersion = formatVersion ?: throw Util.missingProperty("formatVersion", "formatVersion",
                        reader),
                pro = pro ?: throw Util.missingProperty("pro", "pro", reader),
                prevOrNextExerciseAllowed = prevOrNextExerciseAllowed ?:
                throw Util.missingProperty("prevOrNextExerciseAllowed", "prevOrNextExerciseAllowed",
                        reader),
                wearWorkout = wearWorkout
        )
    }

    override fun toJson(writer: JsonWriter, value_: WearWorkoutResponse?) {
        // Refuses a null top-level value; wrap the adapter with nullSafe() to write JSON null
        // instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("formatVersion")
        intAdapter.toJson(writer, value_.formatVersion)
        writer.name("pro")
        booleanAdapter.toJson(writer, value_.pro)
        writer.name("prevOrNextExerciseAllowed")
        booleanAdapter.toJson(writer, value_.prevOrNextExerciseAllowed)
        writer.name("wearWorkout")
        // A null wearWorkout is left out as a key unless the writer has serializeNulls enabled.
        nullableWearWorkoutAdapter.toJson(writer, value_.wearWorkout)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WearWorkoutResponse)"
}
