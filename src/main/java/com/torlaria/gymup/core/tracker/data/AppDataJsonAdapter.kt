/*
 * Converts AppData to and from a JSON object using one delegate adapter per value type. fromJson
 * matches each incoming key against a fixed name table, collects values into nullable locals, and
 * builds AppData only after the whole object is read. toJson writes all six keys in the same fixed
 * order.
 */
package com.torlaria.gymup.core.tracker.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A Moshi JSON adapter for the [com.torlaria.gymup.core.tracker.data.AppData] class.
 */
class AppDataJsonAdapter(moshi: Moshi) : JsonAdapter<AppData>() {
    /**
     * The position of each name here is the index selectName returns, so this order must match the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "store_app_id", "app_version_code", "tracker_version_code",
        "inst_id", "first_launch_time", "installer_package_name"
    )

    /**
     * The same adapter serves both storeAppId and instId.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "storeAppId")

    /**
     * Shared by appVersionCode and trackerVersionCode.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "appVersionCode")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "firstLaunchTime")

    /**
     * Typed nullable, so a JSON null reaches installerPackageName as null instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "installerPackageName")

    /**
     * The builder capacity of 29 equals the length of the appended text.
     */
    override fun toString(): String = StringBuilder(29).append("GeneratedJsonAdapter(AppData)").toString()

    /**
     * The locals start as null, which keeps two failures apart: a required key sent as JSON null
     * throws unexpectedNull inside the loop, while a key that never appears throws missingProperty
     * at construction. If a key repeats, its later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): AppData {
        var storeAppId: String? = null
        var appVersionCode: Int? = null
        var trackerVersionCode: Int? = null
        var instId: String? = null
        var firstLaunchTime: Long? = null
        var installerPackageName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the key's index in options, or -1 for a name it does not list.
            when (reader.selectName(options)) {
                0 -> storeAppId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("storeAppId", "store_app_id", reader)
                1 -> appVersionCode = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("appVersionCode", "app_version_code", reader)
                2 -> trackerVersionCode = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("trackerVersionCode", "tracker_version_code", reader)
                3 -> instId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("instId", "inst_id", reader)
                4 -> firstLaunchTime = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("firstLaunchTime", "first_launch_time", reader)
                // Neither a null value nor an absent key is checked, because installerPackageName
                // may be null.
                5 -> installerPackageName = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and then its value must both be skipped so the reader stays aligned
                    // on the next key.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before building, so the missing-property checks only run after
        // every key is read.
        reader.endObject()
        // Arguments are checked in declaration order. For example,
        // {"store_app_id":"x","app_version_code":3} passes the first two checks and throws
        // missingProperty for tracker_version_code.
        return AppData(
            storeAppId = storeAppId
                ?: throw Util.missingProperty("storeAppId", "store_app_id", reader),
            appVersionCode = appVersionCode
                ?: throw Util.missingProperty("appVersionCode", "app_version_code", reader),
            trackerVersionCode = trackerVersionCode
                ?: throw Util.missingProperty("trackerVersionCode", "tracker_version_code", reader),
            instId = instId
                ?: throw Util.missingProperty("instId", "inst_id", reader),
            firstLaunchTime = firstLaunchTime
                ?: throw Util.missingProperty("firstLaunchTime", "first_launch_time", reader),
            installerPackageName = installerPackageName
        )
    }

    /**
     * A null AppData is rejected here; callers must use nullSafe() to write a null.
     */
    override fun toJson(writer: JsonWriter, value_: AppData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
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
        // The key is always written, and the nullable adapter handles a null package name.
        writer.name("installer_package_name")
        nullableStringAdapter.toJson(writer, value_.installerPackageName)
        writer.endObject()
    }
}
