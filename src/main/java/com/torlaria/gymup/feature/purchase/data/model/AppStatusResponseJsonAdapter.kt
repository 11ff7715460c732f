/*
 * Reads and writes AppStatusResponse with Moshi by hand. fromJson collects each recognised key
 * into a nullable local, skips every other key, and builds the object only after the JSON object
 * closes. toJson writes all six keys back under the same names. Three delegate adapters obtained
 * once from the given Moshi cover all fields.
 */
package com.torlaria.gymup.feature.purchase.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [AppStatusResponse].
 */
class AppStatusResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AppStatusResponse>() {
    /**
     * selectName returns a position in this list, so its order must match the when branches in
     * fromJson: 0 is success and 5 is errorText.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "pro",
        "expiredOn",
        "trainer",
        "trainerExpiredOn",
        "errorText"
    )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    /**
     * javaObjectType gives the boxed Boolean, whose Moshi adapter accepts JSON null, which lets
     * pro and trainer stay null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "pro")

    /**
     * Shared by proExpiredOn, trainerExpiredOn and errorText.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "proExpiredOn")

    /**
     * The capacity 39 is the result's length: 21 characters of prefix, 17 of the type name and one
     * bracket.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AppStatusResponse").append(')')
    }

    /**
     * A key that appears twice is simply reassigned, so the last value wins.
     */
    override fun fromJson(reader: JsonReader): AppStatusResponse {
        var success: Boolean? = null
        var pro: Boolean? = null
        var proExpiredOn: String? = null
        var trainer: Boolean? = null
        var trainerExpiredOn: String? = null
        var errorText: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // A JSON null for success is rejected instead of becoming false.
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                }

                1 -> pro = nullableBooleanAdapter.fromJson(reader)
                2 -> proExpiredOn = nullableStringAdapter.fromJson(reader)
                3 -> trainer = nullableBooleanAdapter.fromJson(reader)
                4 -> trainerExpiredOn = nullableStringAdapter.fromJson(reader)
                5 -> errorText = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Both the unknown name and its value must be consumed, or the next selectName
                    // would read the wrong token.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only a missing success key throws; for {"success":true}, pro, trainer, both dates and
        // errorText all come out null.
        return AppStatusResponse(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            pro = pro,
            proExpiredOn = proExpiredOn,
            trainer = trainer,
            trainerExpiredOn = trainerExpiredOn,
            errorText = errorText
        )
    }

    override fun toJson(writer: JsonWriter, value_: AppStatusResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Whether keys with null values appear in the output depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("pro")
        nullableBooleanAdapter.toJson(writer, value_.pro)
        // The property proExpiredOn goes back out under the key expiredOn.
        writer.name("expiredOn")
        nullableStringAdapter.toJson(writer, value_.proExpiredOn)
        writer.name("trainer")
        nullableBooleanAdapter.toJson(writer, value_.trainer)
        writer.name("trainerExpiredOn")
        nullableStringAdapter.toJson(writer, value_.trainerExpiredOn)
        writer.name("errorText")
        nullableStringAdapter.toJson(writer, value_.errorText)
        writer.endObject()
    }
}
