/*
 * Converts a TrackerDataRequest to and from a JSON object with the keys app, device, google_play
 * and appmetrica, handing each nested object to an adapter that Moshi supplies. Reading accepts
 * the keys in any order and ignores unknown keys. It fails if any of the four keys is null or
 * absent. Writing always emits all four keys in one fixed order.
 */
package com.torlaria.gymup.appcore.tracker.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TrackerDataRequestJsonAdapter(moshi: Moshi) : JsonAdapter<TrackerDataRequest>() {
    /**
     * The index of each name is the branch number in fromJson: 0 is app, 1 is device, 2 is
     * google_play and 3 is appmetrica. Reordering these strings without changing the branches
     * would store values in the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("app", "device", "google_play", "appmetrica")
    /**
     * An empty annotation set means no JSON qualifier applies. The last argument names the
     * property for Moshi's diagnostics.
     */
    private val appDataAdapter: JsonAdapter<AppData> 
        = moshi.adapter(AppData::class.java, emptySet(), "appData")
    private val deviceDataAdapter: JsonAdapter<DeviceData> 
        = moshi.adapter(DeviceData::class.java, emptySet(), "deviceData")
    private val googlePlayDataAdapter: JsonAdapter<GooglePlayData> 
        = moshi.adapter(GooglePlayData::class.java, emptySet(), "googlePlayData")
    private val appmetricaDataAdapter: JsonAdapter<AppmetricaData> 
        = moshi.adapter(AppmetricaData::class.java, emptySet(), "appmetricaData")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter").append('(').append("TrackerDataRequest").append(')') 
    }

    /**
     * Each local stays null until its key is read. If a key repeats, the last value wins.
     */
    override fun fromJson(reader: JsonReader): TrackerDataRequest {
        var appData: AppData? = null
        var deviceData: DeviceData? = null
        var googlePlayData: GooglePlayData? = null
        var appmetricaData: AppmetricaData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null, such as "app": null, throws an exception that names both
                // the Kotlin property and the JSON key, so a null is never stored silently.
                0 -> appData = appDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appData",
                        "app", reader)
                1 -> deviceData = deviceDataAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("deviceData", "device", reader)
                2 -> googlePlayData = googlePlayDataAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("googlePlayData", "google_play", reader)
                3 -> appmetricaData = appmetricaDataAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("appmetricaData", "appmetrica", reader)
                -1 -> {
                    // When the name is unknown, selectName returns -1 without consuming it. Both
                    // the name and its value must then be skipped, so {"extra":1} is ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any field still null here was never present, so all four keys are required. For example,
        // an object that lacks "appmetrica" fails even when the other three keys are valid.
        return TrackerDataRequest(
            appData = appData ?: throw Util.missingProperty("appData", "app", reader),
            deviceData = deviceData ?: throw Util.missingProperty("deviceData", "device", reader),
            googlePlayData = googlePlayData ?: throw Util.missingProperty("googlePlayData", "google_play", reader),
            appmetricaData = appmetricaData ?: throw Util.missingProperty("appmetricaData", "appmetrica", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TrackerDataRequest?) {
        // A null top-level value is rejected here. Writing null needs the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app")
        appDataAdapter.toJson(writer, value_.appData)
        writer.name("device")
        deviceDataAdapter.toJson(writer, value_.deviceData)
        writer.name("google_play")
        googlePlayDataAdapter.toJson(writer, value_.googlePlayData)
        writer.name("appmetrica")
        appmetricaDataAdapter.toJson(writer, value_.appmetricaData)
        writer.endObject()
    }
}
