/*
 * Reads and writes GetThExerciseResponse as JSON through Moshi, handing each property to a Moshi
 * adapter built once in the constructor. fromJson collects the three fields in locals while it
 * walks the object and builds the response only at the end. toJson writes the fields back under
 * the same names.
 */
package com.torlaria.gymup.feature.thexercise.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class GetThExerciseResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetThExerciseResponse>() {
    /**
     * selectName returns each name's position in this list, 0 to 2, or -1 for an unknown name, so
     * this order must match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "errorText",
        "sharedThExercise")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "errorText")

    private val nullableSharedThExerciseAdapter: JsonAdapter<SharedThExercise?> =
            moshi.adapter(SharedThExercise::class.java, emptySet(), "sharedThExercise")

    /**
     * The capacity of 43 is the exact length: 21 for the prefix, 21 for the class name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("GetThExerciseResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): GetThExerciseResponse {
        var success: Boolean? = null
        var errorText: String? = null
        var sharedThExercise: SharedThExercise? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for success fails at once, and a repeated name overwrites the
                // earlier value.
                0 -> success = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("success", "success", reader)
                1 -> errorText = nullableStringAdapter.fromJson(reader)
                2 -> sharedThExercise = nullableSharedThExerciseAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent errorText or sharedThExercise stays null, but an absent success throws here,
        // after the whole object has been consumed.
        return GetThExerciseResponse(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            errorText = errorText,
            sharedThExercise = sharedThExercise
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetThExerciseResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("errorText")
        nullableStringAdapter.toJson(writer, value_.errorText)
        writer.name("sharedThExercise")
        nullableSharedThExerciseAdapter.toJson(writer, value_.sharedThExercise)
        writer.endObject()
    }
}
