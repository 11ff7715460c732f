/*
 * Converts AppData to and from a JSON object through Moshi, using one per-type adapter for each
 * field type, each obtained once when the adapter is built. fromJson matches each key against
 * options by position, so the when branches 0 to 5 must follow the order of names in options. Each
 * required value goes into a nullable local and is checked twice: an explicit JSON null throws
 * unexpectedNull at that key, and a key that never appears throws missingProperty once the object
 * has been read. toJson writes the six keys in a fixed order, handing each value to the matching
 * adapter.
 */
package com.torlaria.gymup.appcore.tracker.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AppDataJsonAdapter(moshi: Moshi) : JsonAdapter<AppData>() {
    /**
     * selectName returns the index of a name in this list, so reordering or inserting names means
     * renumbering the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "store_app_id", "app_version_code",
        "tracker_version_code", "inst_id", "first_launch_time",
        "installer_package_name"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "storeAppId"
    )
    /**
     * One adapter instance serves both Int fields, appVersionCode and trackerVersionCode.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
        Int::class.javaPrimitiveType,
        emptySet(), "appVersionCode"
    )
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
        Long::class.javaPrimitiveType,
        emptySet(), "firstLaunchTime"
    )
    /**
     * Same String type as stringAdapter but typed nullable, so a JSON null for
     * installer_package_name is stored as null instead of being rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(), "installerPackageName"
    )

    /**
     * Capacity 29 is the exact length of the result: "GeneratedJsonAdapter(" is 21 characters,
     * "AppData" is 7 and ")" is 1.
     */
    override fun toString(): kotlin.String = buildString(29) {
        append("GeneratedJsonAdapter(").append("AppData").append(')')
    }

    /**
     * Locals start as null so that, after the loop, null means the key never appeared; a repeated
     * key simply overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): AppData {
        var storeAppId: kotlin.String? = null
        var appVersionCode: kotlin.Int? = null
        var trackerVersionCode: kotlin.Int? = null
        var instId: kotlin.String? = null
        var firstLaunchTime: kotlin.Long? = null
        var installerPackageName: kotlin.String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well as the name, or the next selectName would
                    // be positioned on the value instead of the following key.
                    reader.skipValue()
                }

                // A JSON null fails immediately at this key, before the rest of the object is
                // read.
                0 -> storeAppId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "storeAppId",
                        "store_app_id", reader
                    )

                1 -> appVersionCode = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "appVersionCode",
                        "app_version_code", reader
                    )

                2 -> trackerVersionCode = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "trackerVersionCode",
                        "tracker_version_code", reader
                    )

                3 -> instId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "instId",
                        "inst_id", reader
                    )

                4 -> firstLaunchTime = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "firstLaunchTime", "first_launch_time",
                        reader
                    )

                // No null check here, so an explicit null and an absent key both leave
                // installerPackageName null.
                5 -> installerPackageName = nullableStringAdapter.fromJson(reader)
            }
        }
        // The object is closed before validation, so missing-property errors are raised only after
        // all of its keys have been consumed.
        reader.endObject()
        // Any required local still null was absent from the input; the checks run in argument
        // order, so {"store_app_id":"x"} fails first on appVersionCode.
        return AppData(
            storeAppId = storeAppId ?: throw Util.missingProperty(
                "storeAppId",
                "store_app_id", reader
            ),
            appVersionCode = appVersionCode ?: throw Util.missingProperty(
                "appVersionCode",
                "app_version_code", reader
            ),
            trackerVersionCode = trackerVersionCode ?: throw Util.missingProperty(
                "trackerVersionCode",
                "tracker_version_code", reader
            ),
            instId = instId ?: throw Util.missingProperty(
                "instId", "inst_id",
                reader
            ),
            firstLaunchTime = firstLaunchTime ?: throw Util.missingProperty(
                "firstLaunchTime", "first_launch_time", reader
            ),
            installerPackageName = installerPackageName
        )
    }

    /**
     * A null AppData is rejected instead of written as JSON null; the message points callers to
     * nullSafe() for that.
     */
    override fun toJson(writer: JsonWriter, value_: AppData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Key order in the output follows these calls, not the options list, though the two match
        // here.
        writer.beginObject()
        writer.name("store_app_id")
        stringAdapter.toJson(writer, value_.storeAppId)
        writer.name("app_version_code")
        intAdapter.toJson(writer, value_.appVersionCode)
        writer.name("tracker_version_code")
        intAdapter.toJson(writer, value_.trackerVersionCode)
        writer.name("inst_id")
        stringAdapter.toJson(writer, value_.instId)
        writer.name("first_launch_time")
        longAdapter.toJson(writer, value_.firstLaunchTime)
        writer.name("installer_package_name")
        nullableStringAdapter.toJson(writer, value_.installerPackageName)
        writer.endObject()
    }
}
