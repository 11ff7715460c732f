/*
 * Reads and writes NotExistImagesResponse as JSON through Moshi. fromJson gathers the fields into
 * locals and records in a bit mask whether errorText appeared. It then picks either the plain
 * constructor or a reflective one that lets the Kotlin default for errorText apply. The reflective
 * constructor is looked up once and cached in constructorRef for later calls.
 */
package com.torlaria.gymup.feature.thexercise.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class NotExistImagesResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotExistImagesResponse>() {
    /**
     * Volatile so that a constructor cached by one thread is seen by other threads; two threads
     * racing here may both look it up, which only repeats the work.
     */
    @Volatile
    private var constructorRef: Constructor<NotExistImagesResponse>? = null

    /**
     * This order fixes the indexes 0 to 2 that the when branches in fromJson expect; -1 means an
     * unknown name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "errorText", "images")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "errorText")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "images")

    /**
     * The capacity of 44 is 21 for the prefix, 22 for the class name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("NotExistImagesResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): NotExistImagesResponse {
        var success: Boolean? = null
        var errorText: String? = null
        var images: List<String>? = null
        // Bit 1 is cleared once "errorText" has been read, so its default is not applied.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("success", "success", reader)
                1 -> {
                    errorText = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                // Unlike errorText, images has no default, so a JSON null fails at once and an
                // absent value fails after the object is read.
                2 -> images = listOfStringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("images", "images", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reading errorText turns -1 (all bits set) into -3, so -3 means every property with a
        // default was present and the plain constructor can be used.
        if (mask0 == -3) {
            return NotExistImagesResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                errorText = errorText,
                images = images ?: throw Util.missingProperty("images", "images", reader)
            )
        } else {
            // Uses the synthetic defaults constructor so that the default of errorText applies.
            val localConstructor: Constructor<NotExistImagesResponse> = this.constructorRef
                    ?: NotExistImagesResponse::class.java.getDeclaredConstructor(
                        Boolean::class.javaPrimitiveType, String::class.java, List::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // The trailing arguments are the mask, which is still -1 when errorText was absent so
            // its default is taken, and null for the marker parameter.
            return localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                errorText,
                images ?: throw Util.missingProperty("images", "images", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: NotExistImagesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("errorText")
        nullableStringAdapter.toJson(writer, value_.errorText)
        writer.name("images")
        listOfStringAdapter.toJson(writer, value_.images)
        writer.endObject()
    }
}
