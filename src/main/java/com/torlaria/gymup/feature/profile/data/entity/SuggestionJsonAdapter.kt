/*
 * Converts Suggestion values to and from JSON objects with Moshi. fromJson reads keys in any order
 * and matches them against options by index. It skips unknown names together with their values and
 * builds Suggestion once the object closes. toJson writes all eight keys in a fixed order. Only id
 * is required; the seven text properties share one nullable string adapter and stay null when
 * absent or null in the input.
 */
package com.torlaria.gymup.feature.profile.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SuggestionJsonAdapter(moshi: Moshi) : JsonAdapter<Suggestion>() {
  /**
   * The position of each name is its selectName result, so actionEmail is 5. The when in fromJson
   * must change with any edit to this list.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of("id",
        "title", "msg", "actionText", "actionLink", "actionEmail", "emailSubject", "emailText")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, setOf(),
      "id")

  /**
   * The "title" argument only labels the adapter lookup; the same adapter reads and writes every
   * text property.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      setOf(), "title")

  /**
   * 32 = 21 for the prefix + 10 for the class name + 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Suggestion").append(')') }

  override fun fromJson(reader: JsonReader): Suggestion {
    var id: Int? = null
    var title: String? = null
    var msg: String? = null
    var actionText: String? = null
    var actionLink: String? = null
    var actionEmail: String? = null
    var emailSubject: String? = null
    var emailText: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                reader)
        1 -> title = nullableStringAdapter.fromJson(reader)
        2 -> msg = nullableStringAdapter.fromJson(reader)
        3 -> actionText = nullableStringAdapter.fromJson(reader)
        4 -> actionLink = nullableStringAdapter.fromJson(reader)
        5 -> actionEmail = nullableStringAdapter.fromJson(reader)
        6 -> emailSubject = nullableStringAdapter.fromJson(reader)
        7 -> emailText = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Suggestion(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title,
        msg = msg,
        actionText = actionText,
        actionLink = actionLink,
        actionEmail = actionEmail,
        emailSubject = emailSubject,
        emailText = emailText
    )
  }

  override fun toJson(writer: JsonWriter, value_: Suggestion?) {
    // A possibly null Suggestion must be written through nullSafe(), which handles null before
    // this method is reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("actionText")
    nullableStringAdapter.toJson(writer, value_.actionText)
    writer.name("actionLink")
    nullableStringAdapter.toJson(writer, value_.actionLink)
    writer.name("actionEmail")
    nullableStringAdapter.toJson(writer, value_.actionEmail)
    writer.name("emailSubject")
    nullableStringAdapter.toJson(writer, value_.emailSubject)
    writer.name("emailText")
    nullableStringAdapter.toJson(writer, value_.emailText)
    writer.endObject()
  }
}
