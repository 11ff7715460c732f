/*
 * Reads and writes SharedThExercise as a JSON object with twelve snake_case keys, using four Moshi
 * delegate adapters created once from the Moshi instance passed in. fromJson matches each key by
 * its index in the options table, stores the value in a nullable local and skips unknown keys.
 * After the object closes, it builds the data class and fails if guid, name or images never
 * appeared. toJson writes all twelve keys in the same fixed order. Every constructor argument is
 * passed explicitly, so no reflective defaults constructor or mask is involved.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SharedThExerciseJsonAdapter(moshi: Moshi) : JsonAdapter<SharedThExercise>() {
    /**
     * Position in this list is the branch index used in fromJson; inserting a key means
     * renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("guid", "name", "main_muscle_worked",
            "other_muscles", "mechanics_type", "type", "equipment", "force", "level", "guide",
            "comment", "images")
    /**
     * The third argument is only a field name given to Moshi, so the adapter made for guid also
     * serves name.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "guid")
    /**
     * javaObjectType gives the boxed Integer, so a JSON null can be read as a Kotlin null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "mainMuscleWorked")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "otherMuscles")
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "images")

    override fun toString(): String = "GeneratedJsonAdapter(SharedThExercise)"

    override fun fromJson(reader: JsonReader): SharedThExercise {
        var guid: String? = null
        var name: String? = null
        var mainMuscleWorked: Int? = null
        var otherMuscles: String? = null
        var mechanicsType: Int? = null
        var type: Int? = null
        var equipment: Int? = null
        var force: Int? = null
        var level: Int? = null
        var guide: String? = null
        var comment: String? = null
        var images: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present key holding a JSON null fails at once with unexpectedNull, while an
                // absent key fails later with missingProperty; a repeated key keeps its last
                // value.
                0 -> guid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("guid", "guid",
                        reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                // Nullable fields accept an explicit null, and an absent key leaves them null as
                // well.
                2 -> mainMuscleWorked = nullableIntAdapter.fromJson(reader)
                3 -> otherMuscles = nullableStringAdapter.fromJson(reader)
                4 -> mechanicsType = nullableIntAdapter.fromJson(reader)
                5 -> type = nullableIntAdapter.fromJson(reader)
                6 -> equipment = nullableIntAdapter.fromJson(reader)
                7 -> force = nullableIntAdapter.fromJson(reader)
                8 -> level = nullableIntAdapter.fromJson(reader)
                9 -> guide = nullableStringAdapter.fromJson(reader)
                10 -> comment = nullableStringAdapter.fromJson(reader)
                11 -> images = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("images",
                        "images", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including nested objects or arrays, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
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
                guide = guide,
                comment = comment,
                images = images ?: throw Util.missingProperty("images", "images", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SharedThExercise?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("guid")
        stringAdapter.toJson(writer, value_.guid)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("main_muscle_worked")
        // Moshi's JsonWriter drops null values for these fields unless serializeNulls is set, so a
        // round trip can lose keys but not values.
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
