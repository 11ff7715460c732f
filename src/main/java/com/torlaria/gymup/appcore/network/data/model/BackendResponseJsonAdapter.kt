/*
 * Moshi adapter that reads and writes BackendResponse, matching the two JSON names through a fixed
 * option list. A missing success becomes false, an explicit null success throws, and unknown names
 * are skipped.
 */
package com.torlaria.gymup.appcore.network.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BackendResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BackendResponse>() {
    /**
     * This order fixes the indices selectName returns: 0 is success, 1 is errorText.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success",
        "errorText")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "errorText")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("BackendResponse").append(')') }

    override fun fromJson(reader: JsonReader): BackendResponse {
        // Starting at false lets a body without success parse, e.g. {"errorText":"x"} gives
        // success false and errorText "x".
        var success: Boolean? = false
        var errorText: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws JsonDataException instead of falling back to false.
                0 -> success = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("success", "success", reader)

                1 -> errorText = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BackendResponse(
            success = success ?: false,
            errorText = errorText
        )
    }

    /**
     * Writes success then errorText, and refuses a null object rather than writing it as JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: BackendResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)

        writer.name("errorText")
        nullableStringAdapter.toJson(writer, value_.errorText)

        writer.endObject()
    }
}
