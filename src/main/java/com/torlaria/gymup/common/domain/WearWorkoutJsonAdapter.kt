/*
 * Converts WearWorkout to and from a JSON object through Moshi. fromJson streams the object's keys
 * in any order, stores each known value in a local variable, skips unknown keys, and builds the
 * WearWorkout only after the object closes. toJson writes the six keys in a fixed order. Each
 * property is read and written by a delegate adapter that is fetched once from the Moshi instance
 * in the constructor and shared by both directions.
 */
package com.torlaria.gymup.common.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WearWorkoutJsonAdapter(moshi: Moshi) : JsonAdapter<WearWorkout>() {
    /**
     * The position of each name here is the index selectName returns in fromJson, so reordering
     * this list means renumbering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("workoutId",
            "lastEventTime", "lastEventType", "alarmTime", "wearWExercise",
            "wearWExerciseError")

    /**
     * Typed on primitive long and used only for the required workoutId.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "workoutId")

    /**
     * The boxed adapter is shared by lastEventTime and alarmTime and turns a JSON null into a
     * Kotlin null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "lastEventTime")

    private val nullableEventTypeAdapter: JsonAdapter<EventType?> =
            moshi.adapter(EventType::class.java, emptySet(), "lastEventType")

    private val nullableWearWExerciseAdapter: JsonAdapter<WearWExercise?> =
            moshi.adapter(WearWExercise::class.java, emptySet(), "wearWExercise")

    private val nullableWearWExerciseErrorAdapter: JsonAdapter<WearWExerciseError?> =
            moshi.adapter(WearWExerciseError::class.java, emptySet(), "wearWExerciseError")

    override fun fromJson(reader: JsonReader): WearWorkout {
        // Every local starts as null, so after the loop a key that never appeared can be told
        // apart from one that did, but only workoutId is checked for absence.
        var workoutId: Long? = null
        var lastEventTime: Long? = null
        var lastEventType: EventType? = null
        var alarmTime: Long? = null
        var wearWExercise: WearWExercise? = null
        var wearWExerciseError: WearWExerciseError? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites its earlier value, because each branch simply reassigns
            // its variable.
            when (reader.selectName(options)) {
                0 -> {
                    // Rejects a null result for workoutId here, which is separate from the
                    // missing-key check after the loop.
                    workoutId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("workoutId",
                            "workoutId", reader)
                }
                1 -> {
                    lastEventTime = nullableLongAdapter.fromJson(reader)
                }
                2 -> {
                    lastEventType = nullableEventTypeAdapter.fromJson(reader)
                }
                3 -> {
                    alarmTime = nullableLongAdapter.fromJson(reader)
                }
                4 -> {
                    wearWExercise = nullableWearWExerciseAdapter.fromJson(reader)
                }
                5 -> {
                    wearWExerciseError = nullableWearWExerciseErrorAdapter.fromJson(reader)
                }
                -1 -> {
                    // Consumes the unknown name and its whole value, even a nested array or
                    // object, so the loop continues at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only a missing workoutId throws; every other field falls back to null, e.g.
        // {"workoutId":7} gives WearWorkout(7, null, null, null, null, null).
        return WearWorkout(
                workoutId = workoutId ?: throw Util.missingProperty("workoutId", "workoutId",
                        reader),
                lastEventTime = lastEventTime,
                lastEventType = lastEventType,
                alarmTime = alarmTime,
                wearWExercise = wearWExercise,
                wearWExerciseError = wearWExerciseError
        )
    }

    override fun toJson(writer: JsonWriter, value_: WearWorkout?) {
        // A null top-level value is refused; wrapping the adapter with nullSafe() makes it write
        // JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("workoutId")
        longAdapter.toJson(writer, value_.workoutId)
        writer.name("lastEventTime")
        // Under a JsonWriter whose serializeNulls is off, a null value here drops the
        // lastEventTime key entirely, and the same holds for the other nullable fields below.
        nullableLongAdapter.toJson(writer, value_.lastEventTime)
        writer.name("lastEventType")
        nullableEventTypeAdapter.toJson(writer, value_.lastEventType)
        writer.name("alarmTime")
        nullableLongAdapter.toJson(writer, value_.alarmTime)
        writer.name("wearWExercise")
        nullableWearWExerciseAdapter.toJson(writer, value_.wearWExercise)
        writer.name("wearWExerciseError")
        nullableWearWExerciseErrorAdapter.toJson(writer, value_.wearWExerciseError)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WearWorkout)"
}
