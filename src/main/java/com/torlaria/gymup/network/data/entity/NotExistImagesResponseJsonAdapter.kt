/*
 * Converts NotExistImagesResponse objects to and from JSON objects with the keys success,
 * errorText and images, handing each value to a Moshi adapter built once in the constructor.
 * Reading matches keys against a prebuilt options table and collects the values into locals. It
 * then builds the object either directly or through a reflectively found constructor, chosen by a
 * bitmask that records whether errorText appeared. Writing emits the same three keys in a fixed
 * order.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotExistImagesResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<NotExistImagesResponse>() {
    /**
     * Index order here is what the when branches in fromJson rely on: 0 is success, 1 is
     * errorText, 2 is images.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "errorText", "images")
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "errorText")
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "images")

    override fun toString(): String = "GeneratedJsonAdapter(NotExistImagesResponse)"

    override fun fromJson(reader: JsonReader): NotExistImagesResponse {
        var success: Boolean? = null
        var errorText: String? = null
        var images: List<String>? = null
        // Bitmask over constructor parameters; -1 sets every bit, and a set bit tells the defaults
        // constructor to use the declared default for any parameter that has one.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                }
                1 -> {
                    errorText = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 1 (errorText is the second parameter) turns -1 into 0xfffffffd,
                    // which is -3. This happens even for an explicit JSON null, so that null is
                    // kept instead of the default.
                    mask = 0xfffffffd.toInt()
                }
                2 -> {
                    images = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("images",
                            "images", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Key present: all values came from the JSON, so the ordinary constructor is enough.
        return if (mask == 0xfffffffd.toInt()) {
            @Suppress("UNCHECKED_CAST")
            NotExistImagesResponse(
                    success = success ?: throw Util.missingProperty("success", "success", reader),
                    errorText = errorText,
                    images = images ?: throw Util.missingProperty("images", "images", reader)
            )
        } else {
            // Key absent: mask stays -1, so the reflective constructor with its trailing Int mask
            // and marker parameters applies the default for errorText.
            val localConstructor: Constructor<NotExistImagesResponse> = this.constructorRef ?:
                NotExistImagesResponse::class.java.getDeclaredConstructor(Boolean::class.java,
                    String::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                    success ?: throw Util.missingProperty("success", "success", reader),
                    errorText,
                    images ?: throw Util.missingProperty("images", "images", reader),
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: NotExistImagesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("errorText")
        // Moshi's JsonWriter drops a null errorText unless serializeNulls is enabled.
        nullableStringAdapter.toJson(writer, value_.errorText)
        writer.name("images")
        listOfStringAdapter.toJson(writer, value_.images)
        writer.endObject()
    }

    /**
     * Volatile, so a constructor cached by one thread is seen by others; a race only repeats the
     * same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<NotExistImagesResponse>? = null
}
