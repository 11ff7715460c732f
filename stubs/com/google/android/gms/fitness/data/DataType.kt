// Stand-in for com.google.android.gms.fitness.data.DataType (play-services-fitness), not served by Maven Central.
package com.google.android.gms.fitness.data

class DataType private constructor(val name: String) {

    override fun toString(): String = name

    companion object {
        @JvmField
        val TYPE_WORKOUT_EXERCISE = DataType("workout.exercise")
    }
}
