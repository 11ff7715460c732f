/*
 * Converts TrackerDataRequest to and from a JSON object whose four keys each hold a nested object.
 * Each nested value is passed to the adapter that the Moshi instance returns for its type, so this
 * class handles only the outer object. fromJson accepts the keys in any order, ignores unknown
 * keys, and fails if any of the four is missing or null. toJson writes them in a fixed order.
 */
package com.torlaria.gymup.core.tracker.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TrackerDataRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackerDataRequest>() {

    /**
     * Index order drives the when in fromJson: app is 0, device 1, google_play 2 and appmetrica 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "app", "device", "google_play", "appmetrica"
    )

    /**
     * Each nested adapter is fetched from Moshi once, when this adapter is built, and is reused
     * for every read and write.
     */
    private val appDataAdapter: JsonAdapter<AppData> =
        moshi.adapter(AppData::class.java, emptySet(), "appData")

    private val deviceDataAdapter: JsonAdapter<DeviceData> =
        moshi.adapter(DeviceData::class.java, emptySet(), "deviceData")

    private val googlePlayDataAdapter: JsonAdapter<GooglePlayData> =
        moshi.adapter(GooglePlayData::class.java, emptySet(), "googlePlayData")

    private val appmetricaDataAdapter: JsonAdapter<AppmetricaData> =
        moshi.adapter(AppmetricaData::class.java, emptySet(), "appmetricaData")

    /**
     * Capacity 40 fits the result exactly: 21 characters for the prefix, 18 for the type name and
     * 1 for the parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("TrackerDataRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackerDataRequest {
        var appData: AppData? = null
        var deviceData: DeviceData? = null
        var googlePlayData: GooglePlayData? = null
        var appmetricaData: AppmetricaData? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a nested adapter returns null, as for a JSON null, the read stops with a
                // JsonDataException.
                0 -> appData = appDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "appData", "app", reader
                    )
                1 -> deviceData = deviceDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "deviceData", "device", reader
                    )
                2 -> googlePlayData = googlePlayDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "googlePlayData", "google_play", reader
                    )
                3 -> appmetricaData = appmetricaDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "appmetricaData", "appmetrica", reader
                    )
                -1 -> {
                    // For a key not in options the name is still pending, so it is skipped first,
                    // then its value, whatever shape that value has.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are found only after the whole object is consumed. The checks run in
        // argument order, so an object holding only app and device fails and names google_play.
        return TrackerDataRequest(
            appData = appData ?: throw Util.missingProperty("appData", "app", reader),
            deviceData = deviceData ?: throw Util.missingProperty("deviceData", "device", reader),
            googlePlayData = googlePlayData ?: throw Util.missingProperty(
                "googlePlayData", "google_play", reader
            ),
            appmetricaData = appmetricaData ?: throw Util.missingProperty(
                "appmetricaData", "appmetrica", reader
            )
        )
    }

    /**
     * Only a non-null request can be written; a caller holding one that may be null has to wrap
     * this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: TrackerDataRequest?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("app")
        appDataAdapter.toJson(writer, value.appData)
        writer.name("device")
        deviceDataAdapter.toJson(writer, value.deviceData)
        writer.name("google_play")
        googlePlayDataAdapter.toJson(writer, value.googlePlayData)
        writer.name("appmetrica")
        appmetricaDataAdapter.toJson(writer, value.appmetricaData)
        writer.endObject()
    }
}
