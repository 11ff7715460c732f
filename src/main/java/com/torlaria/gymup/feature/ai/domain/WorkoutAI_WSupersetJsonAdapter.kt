/*
 * Converts WorkoutAI.WSuperset to and from a JSON object with Moshi. fromJson matches each key
 * against a fixed name table, collects values into local variables and then builds the superset.
 * toJson writes all four keys in one fixed order. The three rest fields share one nullable Int
 * adapter, while the exercise list uses a list adapter taken from the same Moshi instance.
 */
package com.torlaria.gymup.feature.ai.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class WorkoutAI_WSupersetJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WorkoutAI.WSuperset>() {
    /**
     * The order of these names sets the indices 0 to 3 that selectName returns in fromJson, so
     * reordering them without changing the when branches would send values to the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("restAfterWarming", "restAfterWorking", "restAfterExercise",
            "wExercises")

    /**
     * Uses the boxed Int type so that a JSON null for any rest field decodes to null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "restAfterWarming")

    private val listOfWExerciseAdapter: JsonAdapter<List<WorkoutAI.WExercise>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, WorkoutAI.WExercise::class.java),
        emptySet(), "wExercises")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("WorkoutAI.WSuperset").append(')')
    }

    override fun fromJson(reader: JsonReader): WorkoutAI.WSuperset {
        var restAfterWarming: Int? = null
        var restAfterWorking: Int? = null
        var restAfterExercise: Int? = null
        var wExercises: List<WorkoutAI.WExercise>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key that is not in options.
            when (reader.selectName(options)) {
                0 -> {
                    restAfterWarming = nullableIntAdapter.fromJson(reader)
                }
                1 -> {
                    restAfterWorking = nullableIntAdapter.fromJson(reader)
                }
                2 -> {
                    restAfterExercise = nullableIntAdapter.fromJson(reader)
                }
                3 -> {
                    // An explicit JSON null is rejected here, unlike the rest fields, which accept
                    // null.
                    wExercises = listOfWExerciseAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("wExercises", "wExercises", reader)
                }
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  // The name and its value are both consumed, so the reader ends up at the next
                  // key or at the end of the object.
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Rest keys that are absent stay null, but an absent wExercises key throws. If a key
        // appears twice, the later value overwrites the earlier one.
        return WorkoutAI.WSuperset(
            restAfterWarming,
            restAfterWorking,
            restAfterExercise,
            wExercises ?: throw Util.missingProperty("wExercises", "wExercises", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: WorkoutAI.WSuperset?) {
        if (value_ == null) {
            // A null superset is refused rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("restAfterWarming")
        nullableIntAdapter.toJson(writer, value_.restAfterWarming)
        writer.name("restAfterWorking")
        nullableIntAdapter.toJson(writer, value_.restAfterWorking)
        writer.name("restAfterExercise")
        nullableIntAdapter.toJson(writer, value_.restAfterExercise)
        writer.name("wExercises")
        listOfWExerciseAdapter.toJson(writer, value_.wExercises)
        writer.endObject()
    }
}
