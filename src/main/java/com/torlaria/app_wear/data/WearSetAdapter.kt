/*
 * Converts WearSet to and from JSON strings through one Moshi adapter, built with Kotlin
 * reflection support when the object is first used. Malformed JSON makes fromJsonStr throw
 * IOException, and a JSON null literal makes it return null.
 */
package com.torlaria.app_wear.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException

object WearSetAdapter {
    private val mMoshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    private val mAdapter: JsonAdapter<WearSet> = mMoshi.adapter(WearSet::class.java)

    @Throws(IOException::class)
    fun fromJsonStr(jsonStr: String): WearSet? {
        return mAdapter.fromJson(jsonStr)
    }

    fun toJsonStr(wearWorkout: WearSet): String {
        return mAdapter.toJson(wearWorkout)
    }
}
