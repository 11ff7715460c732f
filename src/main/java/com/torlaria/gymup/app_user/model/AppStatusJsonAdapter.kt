/*
 * Converts AppStatus to and from JSON by hand with Moshi streaming calls, using one sub-adapter
 * per field type. Reading walks the object key by key, keeps each value in a local, then builds
 * AppStatus at the end; writing emits the three keys in a fixed order.
 */
package com.torlaria.gymup.app_user.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
class AppStatusJsonAdapter(moshi: Moshi) : JsonAdapter<AppStatus>() {

    /**
     * The key order here fixes the indexes that selectName returns in fromJson: 0 is success, 1 is
     * pro and 2 is errorText.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "pro", "errorText")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "pro")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "errorText")

    override fun fromJson(reader: JsonReader): AppStatus {
        // These locals start as null so that, after the loop, a missing success key can be told
        // apart from a present one.
        var success: Boolean? = null
        var pro: Boolean? = null
        var errorText: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("success", "success", reader)
                1 -> pro = nullableBooleanAdapter.fromJson(reader)
                2 -> errorText = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName gives -1 for keys not in options; the key and its whole value are
                    // skipped, so extra fields in the reply are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // An absent success key throws here, while an explicit JSON null for it has already thrown
        // inside the loop.
        return AppStatus(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            pro = pro,
            errorText = errorText,
        )
    }

    override fun toJson(writer: JsonWriter, value: AppStatus?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("pro")
        nullableBooleanAdapter.toJson(writer, value.pro)
        writer.name("errorText")
        nullableStringAdapter.toJson(writer, value.errorText)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 31 is exactly the length of "GeneratedJsonAdapter(AppStatus)": 21 + 9 +
        // 1 characters.
        return StringBuilder(31)
            .append("GeneratedJsonAdapter(")
            .append("AppStatus")
            .append(')')
            .toString()
    }
}
