/*
 * Reads and writes SearchWExerciseOptions as a JSON object with Moshi, handing each field to a
 * nullable boxed adapter. fromJson matches keys against the options table, keeps the last value of
 * a repeated key and skips unknown keys. A missing or null key leaves its field null. toJson
 * always writes both keys and writes null fields as JSON null.
 */
package com.torlaria.app_wear.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SearchWExerciseOptionsJsonAdapter(
	moshi: Moshi
) : JsonAdapter<SearchWExerciseOptions>() {

	/**
	 * The order of the names here sets the indexes 0 and 1 that fromJson switches on.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("currentWExerciseId", "step")

	/**
	 * javaObjectType asks for the boxed Long type, so a JSON null decodes to null instead of
	 * failing.
	 */
	private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "currentWExerciseId")

	private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "step")

	override fun toString(): String = buildString(44) {
		append("GeneratedJsonAdapter(").append("SearchWExerciseOptions").append(')')
	}

	override fun fromJson(reader: JsonReader): SearchWExerciseOptions {
		var currentWExerciseId: Long? = null
		var step: Int? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> currentWExerciseId = nullableLongAdapter.fromJson(reader)
				1 -> step = nullableIntAdapter.fromJson(reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		return SearchWExerciseOptions(
			currentWExerciseId = currentWExerciseId,
			step = step
		)
	}

	override fun toJson(writer: JsonWriter, value: SearchWExerciseOptions?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("currentWExerciseId")
		nullableLongAdapter.toJson(writer, value.currentWExerciseId)
		writer.name("step")
		nullableIntAdapter.toJson(writer, value.step)
		writer.endObject()
	}
}
