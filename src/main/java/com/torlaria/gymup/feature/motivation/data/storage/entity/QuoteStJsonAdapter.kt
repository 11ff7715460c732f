/*
 * Reads and writes QuoteSt as a JSON object with Moshi, delegating each property to an adapter
 * obtained from the Moshi instance at construction. fromJson matches keys against a prebuilt
 * option list and skips unknown keys. It requires id and phrase to be present and non-null, while
 * author and imgUrl default to null. toJson writes all four names in a fixed order and rejects a
 * null QuoteSt.
 */
package com.torlaria.gymup.feature.motivation.data.storage.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class QuoteStJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<QuoteSt>() {
    /**
     * Order matters: selectName returns the index into this list, and the when in fromJson
     * branches on that index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "phrase", "author",
        "imgUrl",
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "id",
    )

    private val quoteTextAdapter: JsonAdapter<QuoteText> = moshi.adapter(
        QuoteText::class.java,
        emptySet(),
        "phrase",
    )

    /**
     * Same QuoteText type as quoteTextAdapter but typed nullable, because author may be null.
     */
    private val nullableQuoteTextAdapter: JsonAdapter<QuoteText?> = moshi.adapter(
        QuoteText::class.java,
        emptySet(),
        "author",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "imgUrl",
    )

    /**
     * The capacity 29 equals the length of the text built here.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("QuoteSt").append(')')
    }

    override fun fromJson(reader: JsonReader): QuoteSt {
        var id: Long? = null
        var phrase: QuoteText? = null
        var author: QuoteText? = null
        var imgUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for id or phrase throws through unexpectedNull, while a missing
                // key is caught after the loop by missingProperty.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader,
                )
                1 -> phrase = quoteTextAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "phrase",
                    "phrase",
                    reader,
                )
                2 -> author = nullableQuoteTextAdapter.fromJson(reader)
                3 -> imgUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return QuoteSt(
            id = id ?: throw Util.missingProperty(
                "id",
                "id",
                reader,
            ),
            phrase = phrase ?: throw Util.missingProperty(
                "phrase",
                "phrase",
                reader,
            ),
            author = author,
            imgUrl = imgUrl,
        )
    }

    override fun toJson(writer: JsonWriter, value_: QuoteSt?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("phrase")
        quoteTextAdapter.toJson(writer, value_.phrase)
        writer.name("author")
        nullableQuoteTextAdapter.toJson(writer, value_.author)
        writer.name("imgUrl")
        nullableStringAdapter.toJson(writer, value_.imgUrl)
        writer.endObject()
    }
}
