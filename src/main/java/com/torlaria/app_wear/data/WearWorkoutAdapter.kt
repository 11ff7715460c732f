/*
 * Converts WearWorkout, a type from the common domain package, to and from JSON strings using one
 * Moshi adapter built once with Kotlin reflection support. Parsing throws IOException on malformed
 * JSON and yields null for a JSON null literal.
 */
package com.torlaria.app_wear.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.torlaria.gymup.common.domain.WearWorkout
import java.io.IOException

object WearWorkoutAdapter {
    private val mMoshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    private val mAdapter: JsonAdapter<WearWorkout> = mMoshi.adapter(WearWorkout::class.java)

    @Throws(IOException::class)
    fun fromJsonStr(jsonStr: String): WearWorkout? {
        return mAdapter.fromJson(jsonStr)
    }

    fun toJsonStr(wearWorkout: WearWorkout): String {
        return mAdapter.toJson(wearWorkout)
    }
}
