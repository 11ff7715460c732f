/*
 * Converts ImmediateMsg values to and from JSON objects with Moshi. fromJson matches each key
 * against options by its index, keeps the eight values in locals and builds ImmediateMsg once the
 * object closes. toJson writes the same eight keys back in a fixed order. The field adapters are
 * taken from the Moshi instance once and serve every call.
 */
package com.torlaria.gymup.feature.profile.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ImmediateMsgJsonAdapter(moshi: Moshi) : JsonAdapter<ImmediateMsg>() {
  /**
   * Each name's position is the number selectName returns, so title is 2. Inserting or reordering
   * names means renumbering the when branches in fromJson.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of("id",
        "importance", "title", "msg", "button1Text", "button1Link", "button2Text", "button2Link")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, setOf(),
      "id")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.java, setOf(),
      "importance")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      setOf(), "title")

  /**
   * 34 = 21 for the prefix + 12 for the class name + 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ImmediateMsg").append(')') }

  override fun fromJson(reader: JsonReader): ImmediateMsg {
    var id: Int? = null
    var importance: Int? = null
    var title: String? = null
    var msg: String? = null
    var button1Text: String? = null
    var button1Link: String? = null
    var button2Text: String? = null
    var button2Link: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, so for {"id":1,"id":2} id ends as 2.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                reader)
        1 -> importance = nullableIntAdapter.fromJson(reader)
        2 -> title = nullableStringAdapter.fromJson(reader)
        3 -> msg = nullableStringAdapter.fromJson(reader)
        4 -> button1Text = nullableStringAdapter.fromJson(reader)
        5 -> button1Link = nullableStringAdapter.fromJson(reader)
        6 -> button2Text = nullableStringAdapter.fromJson(reader)
        7 -> button2Link = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent and null optional keys end the same way, so {"id":5,"importance":null} and {"id":5}
    // give equal results. A missing id throws only here, after the whole object has been consumed.
    return ImmediateMsg(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        importance = importance,
        title = title,
        msg = msg,
        button1Text = button1Text,
        button1Link = button1Link,
        button2Text = button2Text,
        button2Link = button2Link
    )
  }

  override fun toJson(writer: JsonWriter, value_: ImmediateMsg?) {
    // A possibly null ImmediateMsg must be written through nullSafe(), which handles null before
    // this method runs.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("importance")
    nullableIntAdapter.toJson(writer, value_.importance)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("button1Text")
    nullableStringAdapter.toJson(writer, value_.button1Text)
    writer.name("button1Link")
    nullableStringAdapter.toJson(writer, value_.button1Link)
    writer.name("button2Text")
    nullableStringAdapter.toJson(writer, value_.button2Text)
    writer.name("button2Link")
    nullableStringAdapter.toJson(writer, value_.button2Link)
    writer.endObject()
  }
}
