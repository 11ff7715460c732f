/*
 * Converts an UploadThExerciseRequest to and from JSON with Moshi, mapping snake_case JSON keys to
 * the Kotlin properties. Four delegate adapters are built once from the Moshi instance and shared
 * across fields by value type. fromJson collects each field into a local variable while scanning
 * the object, and it builds the request only after the object is closed. toJson writes every
 * property in one fixed order. Only inst_id, guid, name and images are required: an explicit JSON
 * null for them fails at once, and a missing key fails at the end.
 */
package com.torlaria.gymup.feature.thexercise.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UploadThExerciseRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UploadThExerciseRequest>() {
  /**
   * The position of each key here is the number selectName returns in fromJson, so inserting or
   * reordering a key means renumbering the when branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("inst_id", "guid", "name",
      "main_muscle_worked", "other_muscles", "mechanics_type", "type", "equipment", "force", "level",
      "guide", "comment", "images")

  /**
   * Shared by inst_id, guid and name; fromJson checks its results for null itself and throws, so a
   * JSON null never reaches a non-null property.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "instId")

  /**
   * Uses the boxed Integer class so a JSON null can be read as a Kotlin null; shared by all six
   * optional integer fields.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "mainMuscleWorked")

  /**
   * Shared by other_muscles, guide and comment, where a null or absent value simply stays null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "otherMuscles")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "images")

  /**
   * The 45 is only the initial builder capacity and does not limit the result.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("UploadThExerciseRequest").append(')') }

  override fun fromJson(reader: JsonReader): UploadThExerciseRequest {
    // Null here means the key has not been seen yet; if a key appears twice, the later value
    // overwrites the earlier one.
    var instId: String? = null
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
      // Returns the key's index in options, or -1 for any key not listed there.
      when (reader.selectName(options)) {
        // Unlike the end-of-object check, this catches a key that is present but explicitly null,
        // for example "inst_id": null.
        0 -> instId = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("instId", "inst_id", reader)
        1 -> guid = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("guid", "guid", reader)
        2 -> name = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("name", "name", reader)
        // Optional fields treat an explicit null and an absent key the same way: both leave null.
        3 -> mainMuscleWorked = nullableIntAdapter.fromJson(reader)
        4 -> otherMuscles = nullableStringAdapter.fromJson(reader)
        5 -> mechanicsType = nullableIntAdapter.fromJson(reader)
        6 -> type = nullableIntAdapter.fromJson(reader)
        7 -> equipment = nullableIntAdapter.fromJson(reader)
        8 -> force = nullableIntAdapter.fromJson(reader)
        9 -> level = nullableIntAdapter.fromJson(reader)
        10 -> guide = nullableStringAdapter.fromJson(reader)
        11 -> comment = nullableStringAdapter.fromJson(reader)
        12 -> images = listOfStringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("images", "images", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed; otherwise the next selectName call would
          // land on the unknown value instead of the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields that never appeared throw here. For example,
    // {"guid":"a","name":"b","images":[]} fails on instId, because it is checked first.
    return UploadThExerciseRequest(
        instId = instId ?: throw Util.missingProperty("instId", "inst_id", reader),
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

  /**
   * Writes the request as one JSON object; the call order below fixes the key order of the output.
   */
  override fun toJson(writer: JsonWriter, value_: UploadThExerciseRequest?) {
    // Only non-null requests are accepted; nullable use must go through a nullSafe wrapper, as the
    // message states.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("inst_id")
    stringAdapter.toJson(writer, value_.instId)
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
