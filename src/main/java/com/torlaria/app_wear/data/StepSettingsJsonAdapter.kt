/*
 * Converts StepSettings to and from a JSON object of four float fields, using one shared Moshi
 * float adapter. fromJson requires every field. A JSON null value throws unexpectedNull at once,
 * and a key still missing at the end of the object throws missingProperty. Unknown keys are
 * skipped, and a repeated key keeps its last value. toJson writes all four keys in a fixed order.
 */
package com.torlaria.app_wear.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StepSettingsJsonAdapter(
	moshi: Moshi
) : JsonAdapter<StepSettings>() {

	/**
	 * Each name's position here is its case number in fromJson, from 0 for weightStep to 3 for
	 * repsStep.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("weightStep", "distanceStep", "timeStep", "repsStep")

	/**
	 * This one adapter serves all four fields.
	 */
	private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(), "weightStep")

	override fun toString(): String = buildString(34) {
		append("GeneratedJsonAdapter(").append("StepSettings").append(')')
	}

	override fun fromJson(reader: JsonReader): StepSettings {
		// These nullable locals record which keys were seen, and one still null at the end means
		// that key never appeared.
		var weightStep: Float? = null
		var distanceStep: Float? = null
		var timeStep: Float? = null
		var repsStep: Float? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> weightStep = floatAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("weightStep", "weightStep", reader)
				1 -> distanceStep = floatAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("distanceStep", "distanceStep", reader)
				2 -> timeStep = floatAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("timeStep", "timeStep", reader)
				3 -> repsStep = floatAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("repsStep", "repsStep", reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// For example, {"weightStep":2.5,"distanceStep":1,"timeStep":5} is read in full and then
		// fails here on repsStep.
		return StepSettings(
			weightStep = weightStep ?: throw Util.missingProperty("weightStep", "weightStep", reader),
			distanceStep = distanceStep ?: throw Util.missingProperty("distanceStep", "distanceStep", reader),
			timeStep = timeStep ?: throw Util.missingProperty("timeStep", "timeStep", reader),
			repsStep = repsStep ?: throw Util.missingProperty("repsStep", "repsStep", reader)
		)
	}

	override fun toJson(writer: JsonWriter, value: StepSettings?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("weightStep")
		floatAdapter.toJson(writer, value.weightStep)
		writer.name("distanceStep")
		floatAdapter.toJson(writer, value.distanceStep)
		writer.name("timeStep")
		floatAdapter.toJson(writer, value.timeStep)
		writer.name("repsStep")
		floatAdapter.toJson(writer, value.repsStep)
		writer.endObject()
	}
}
