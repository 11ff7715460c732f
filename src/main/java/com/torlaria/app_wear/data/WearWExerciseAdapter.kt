/*
 * Converts WearWExercise to and from JSON strings through a single Moshi adapter created once,
 * with KotlinJsonAdapterFactory for reflection-based Kotlin binding. fromJsonStr throws
 * IOException on malformed input and returns null for a bare JSON null.
 */
package com.torlaria.app_wear.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException

object WearWExerciseAdapter {
    private val mMoshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    private val mAdapter: JsonAdapter<WearWExercise> = mMoshi.adapter(WearWExercise::class.java)

    @Throws(IOException::class)
    fun fromJsonStr(jsonStr: String): WearWExercise? {
        return mAdapter.fromJson(jsonStr)
    }

    fun toJsonStr(wearWExercise: WearWExercise): String {
        return mAdapter.toJson(wearWExercise)
    }
}
