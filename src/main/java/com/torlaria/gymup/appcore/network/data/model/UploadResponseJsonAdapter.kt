/*
 * Moshi adapter for UploadResponse that reads the three names by index and skips any others.
 * Unlike the BackendResponse adapter, success has no default, so a missing or null success fails
 * the parse, while errorText and url stay null when absent.
 */
package com.torlaria.gymup.appcore.network.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UploadResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UploadResponse>() {
    /**
     * This order fixes the selectName indices: 0 is success, 1 is errorText, 2 is url.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success",
        "errorText", "url")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")
    /**
     * This one nullable string adapter serves both errorText and url.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "errorText")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("UploadResponse").append(')') }

    override fun fromJson(reader: JsonReader): UploadResponse {
        // Null marks success as not yet seen, and the constructor call below turns that into an
        // error.
        var success: Boolean? = null
        var errorText: String? = null
        var url: String? = null

        reader.beginObject()
        // Each pass reads one name and its value; a repeated name overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success =
                    booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("success", "success", reader)

                1 -> errorText = nullableStringAdapter.fromJson(reader)
                2 -> url = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"url":"u"} throws missingProperty, while {"success":true,"url":"u"} gives
        // UploadResponse(true, null, "u").
        return UploadResponse(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            errorText = errorText,
            url = url
        )
    }

    /**
     * Emits success, errorText and url in that order, and refuses a null object.
     */
    override fun toJson(writer: JsonWriter, value_: UploadResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)

        writer.name("errorText")
        nullableStringAdapter.toJson(writer, value_.errorText)

        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)

        writer.endObject()
    }
}
