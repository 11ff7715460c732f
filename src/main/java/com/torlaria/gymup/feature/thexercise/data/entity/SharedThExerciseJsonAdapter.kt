/*
 * Converts SharedThExercise objects to and from JSON with Moshi. The constructor gets delegate
 * adapters for each property type from the given Moshi instance. fromJson streams the object's
 * members, matches each key against a fixed option table, and stores the value in a local variable
 * chosen by the match index; it builds the data class only after the object closes. toJson writes
 * every property in a fixed key order. guid, name and images are required, while the other fields
 * fall back to null when absent.
 */
package com.torlaria.gymup.feature.thexercise.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SharedThExerciseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SharedThExercise>() {
    /**
     * The position of each key here is the index that the when branches in fromJson switch on, so
     * reordering this list without changing those branches stores values in the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "guid",
            "name",
            "main_muscle_worked",
            "other_muscles",
            "mechanics_type",
            "type",
            "equipment",
            "force",
            "level",
            "guide",
            "comment",
            "images",
        )

    /**
     * The last argument is a property name used in error messages. This non-null adapter is shared
     * by guid and name.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "guid",
        )

    /**
     * Int::class.javaObjectType asks for the boxed Integer type, whose standard adapter accepts
     * JSON null. That lets the seven nullable integer fields read null as Kotlin null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "mainMuscleWorked",
        )

    /**
     * This uses the same String type as stringAdapter, but is typed as nullable and serves
     * otherMuscles, guide and comment.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "otherMuscles",
        )

    /**
     * Types.newParameterizedType rebuilds List<String> at runtime because the element type is
     * erased from List::class.java.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java,
            ),
            emptySet(),
            "images",
        )

    override fun toString(): String = "GeneratedJsonAdapter(SharedThExercise)"

    /**
     * For example, {"guid":"a","name":"b","images":[]} yields an object whose other fields are all
     * null. If a key is repeated, the later value wins, because each branch just reassigns its
     * variable.
     */
    override fun fromJson(reader: JsonReader): SharedThExercise {
        reader.beginObject()
        var guid: String? = null
        var name: String? = null
        var mainMuscleWorked: Int? = null
        var otherMuscles: String? = null
        var mechanicsType: Int? = null
        var type: Int? = null
        var equipment: Int? = null
        var force: Int? = null
        var level: Int? = null
        var guideStr: String? = null
        var comment: String? = null
        var images: List<String>? = null
         while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    guid =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "guid",
                            "guid",
                            reader,
                        )

                1 ->
                    name =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "name",
                            "name",
                            reader,
                        )

                2 -> mainMuscleWorked = nullableIntAdapter.fromJson(reader)
                3 -> otherMuscles = nullableStringAdapter.fromJson(reader)
                4 -> mechanicsType = nullableIntAdapter.fromJson(reader)
                5 -> type = nullableIntAdapter.fromJson(reader)
                6 -> equipment = nullableIntAdapter.fromJson(reader)
                7 -> force = nullableIntAdapter.fromJson(reader)
                8 -> level = nullableIntAdapter.fromJson(reader)
                9 -> guideStr = nullableStringAdapter.fromJson(reader)
                10 -> comment = nullableStringAdapter.fromJson(reader)
                11 ->
                    images =
                        listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "images",
                            "images",
                            reader,
                        )

                -1 -> {
                    // An index of -1 means the key is not in options. Skipping both the name and
                    // its value leaves the reader at the next member, so unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run after the whole object is read, so an absent key raises
        // missingProperty. An explicit JSON null for guid, name or images has already raised
        // unexpectedNull inside the loop.
        return SharedThExercise(
            guid = guid ?: throw Util.missingProperty("guid", "guid", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            mainMuscleWorked = mainMuscleWorked,
            otherMuscles = otherMuscles,
            mechanicsType = mechanicsType,
            type = type,
            equipment = equipment,
            force = force,
            level = level,
            guide = guideStr,
            comment = comment,
            images = images ?: throw Util.missingProperty("images", "images", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: SharedThExercise?,
    ) {
        // A null top-level value is rejected. Callers that need to write null must wrap the
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Nullable fields are passed to their delegates even when null. Whether such pairs appear
        // in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("guid")
        stringAdapter.toJson(writer, value_.guid)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("main_muscle_worked")
        nullableIntAdapter.toJson(writer, value_.mainMuscleWorked)
        writer.name("other_muscles")
        nullableStringAdapter.toJson(writer, value_.otherMuscles)
        writer.name("mechanics_type")
        nullableIntAdapter.toJson(writer, value_.mechanicsType)
        writer.name("type")
        nullableIntAdapter.toJson(writer, value_.type)
        writer.name("equipment")
        nullableIntAdapter.toJson(writer, value_.equipment)
        writer.name("force")
        nullableIntAdapter.toJson(writer, value_.force)
        writer.name("level")
        nullableIntAdapter.toJson(writer, value_.level)
        writer.name("guide")
        nullableStringAdapter.toJson(writer, value_.guide)
        writer.name("comment")
        nullableStringAdapter.toJson(writer, value_.comment)
        writer.name("images")
        listOfStringAdapter.toJson(writer, value_.images)
        writer.endObject()
    }
}
