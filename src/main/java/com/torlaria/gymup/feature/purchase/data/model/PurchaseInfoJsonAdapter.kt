/*
 * Converts PurchaseInfo to and from JSON with Moshi. fromJson stores each of the four known keys
 * in a local and skips the rest. It constructs the object once endObject has run. toJson mirrors
 * that mapping, so the property pro round-trips through the key success.
 */
package com.torlaria.gymup.feature.purchase.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [PurchaseInfo].
 */
class PurchaseInfoJsonAdapter(moshi: Moshi) : JsonAdapter<PurchaseInfo>() {
    /**
     * Indices 0 to 3 here drive the when branches in fromJson, so reordering this list breaks the
     * mapping.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "expiredOn",
        "trainer",
        "trainerExpiredOn"
    )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "pro")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "proExpiredOn")

    /**
     * The boxed Boolean type lets trainer accept JSON null, unlike the adapter used for pro.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "trainer")

    /**
     * 34 equals the output length: 21 + 12 + 1 characters.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("PurchaseInfo").append(')')
    }

    /**
     * Later duplicates of a key overwrite earlier ones, since each branch only reassigns.
     */
    override fun fromJson(reader: JsonReader): PurchaseInfo {
        var pro: Boolean? = null
        var proExpiredOn: String? = null
        var trainer: Boolean? = null
        var trainerExpiredOn: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pro = booleanAdapter.fromJson(reader)
                    if (pro == null) {
                        // The error names both the property pro and the JSON key success.
                        throw Util.unexpectedNull("pro", "success", reader)
                    }
                }

                1 -> proExpiredOn = nullableStringAdapter.fromJson(reader)
                2 -> trainer = nullableBooleanAdapter.fromJson(reader)
                3 -> trainerExpiredOn = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Skipping name and value together keeps the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Omitting success throws; for {"success":false} the result has pro false and the other
        // three fields null.
        return PurchaseInfo(
            pro = pro ?: throw Util.missingProperty("pro", "success", reader),
            proExpiredOn = proExpiredOn,
            trainer = trainer,
            trainerExpiredOn = trainerExpiredOn
        )
    }

    override fun toJson(writer: JsonWriter, value_: PurchaseInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The key success carries the value of pro.
        writer.name("success")
        booleanAdapter.toJson(writer, value_.pro)
        writer.name("expiredOn")
        nullableStringAdapter.toJson(writer, value_.proExpiredOn)
        writer.name("trainer")
        nullableBooleanAdapter.toJson(writer, value_.trainer)
        writer.name("trainerExpiredOn")
        nullableStringAdapter.toJson(writer, value_.trainerExpiredOn)
        writer.endObject()
    }
}
