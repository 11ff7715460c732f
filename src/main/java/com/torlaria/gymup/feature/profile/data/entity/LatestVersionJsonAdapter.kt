/*
 * Converts LatestVersion values to and from JSON objects with Moshi. fromJson collects the four
 * keys in locals in any order, skipping unknown ones, and builds the value after the object
 * closes. toJson writes them back as code, name, description and link. code and name are required
 * and non-null, while description and link may be absent or null.
 */
package com.torlaria.gymup.feature.profile.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LatestVersionJsonAdapter(moshi: Moshi) : JsonAdapter<LatestVersion>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "name", "description",
      "link")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, setOf(),
      "code")

  /**
   * Unlike the nullable adapter, this one is used only for name, so a JSON null there leads to
   * unexpectedNull instead of a stored null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      setOf(), "description")

  /**
   * 35 = 21 for the prefix + 13 for the class name + 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LatestVersion").append(')') }

  override fun fromJson(reader: JsonReader): LatestVersion {
    var code: Int? = null
    var name: String? = null
    var description: String? = null
    var link: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                reader)
        2 -> description = nullableStringAdapter.fromJson(reader)
        3 -> link = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent code or name throws missingProperty here, after endObject, so a body like
    // {"code":3} fails only once the whole object is consumed.
    return LatestVersion(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        description = description,
        link = link
    )
  }

  override fun toJson(writer: JsonWriter, value_: LatestVersion?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value_.code)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("link")
    nullableStringAdapter.toJson(writer, value_.link)
    writer.endObject()
  }
}
