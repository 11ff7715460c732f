/*
 * Converts QuoteText to and from a JSON object keyed by six language codes, where "en" must be
 * present and non-null and the other five may be missing or null. fromJson matches each name
 * against a prebuilt options table, reads the value through one of two string adapters, skips
 * unknown names, and builds QuoteText only after the object is closed. toJson writes all six names
 * in a fixed order.
 */
package com.torlaria.gymup.feature.motivation.data.storage.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class QuoteTextJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<QuoteText>() {
  /**
   * The position of each code here is the index that selectName returns, so it must match the when
   * branches in fromJson: 0 is "en" and 5 is "uk".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("en", "de", "es", "pl", "ru",
      "uk")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "en")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "de")

  public override fun toString(): String = "GeneratedJsonAdapter(QuoteText)"

  public override fun fromJson(reader: JsonReader): QuoteText {
    var en: String? = null
    var de: String? = null
    var es: String? = null
    var pl: String? = null
    var ru: String? = null
    var uk: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null under "en" fails at this point, before the rest of the object is read.
        0 -> en = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("en", "en", reader)
        1 -> de = nullableStringAdapter.fromJson(reader)
        2 -> es = nullableStringAdapter.fromJson(reader)
        3 -> pl = nullableStringAdapter.fromJson(reader)
        4 -> ru = nullableStringAdapter.fromJson(reader)
        5 -> uk = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object with no "en" key fails here. If a key appears twice, the last value read wins.
    return QuoteText(
        en = en ?: throw Util.missingProperty("en", "en", reader),
        de = de,
        es = es,
        pl = pl,
        ru = ru,
        uk = uk
    )
  }

  public override fun toJson(writer: JsonWriter, value_: QuoteText?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("en")
    stringAdapter.toJson(writer, value_.en)
    writer.name("de")
    nullableStringAdapter.toJson(writer, value_.de)
    writer.name("es")
    nullableStringAdapter.toJson(writer, value_.es)
    writer.name("pl")
    nullableStringAdapter.toJson(writer, value_.pl)
    writer.name("ru")
    nullableStringAdapter.toJson(writer, value_.ru)
    writer.name("uk")
    nullableStringAdapter.toJson(writer, value_.uk)
    writer.endObject()
  }
}
