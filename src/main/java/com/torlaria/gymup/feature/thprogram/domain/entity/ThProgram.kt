/*
 * Holds one program's display fields for the domain layer, and getTags joins some of them into one
 * line.
 */
package com.torlaria.gymup.feature.thprogram.domain.entity

data class ThProgram(
    var id: Long,
    var globalId: Long,
    var isPaid: Boolean,
    var nameStr: String,
    var descriptionStr: String?,
    var infoStr: String?,
    var genderStr: String?,
    var placeStr: String?,
    var frequencyStr: String?,
    var levelStr: String?,
    var purposeStr: String?
)

fun ThProgram.getTags(): String {
    /**
     * The order is gender, purpose, place, frequency and level, for example "Male • Strength • Gym
     * • 3x • Beginner".
     */
    return genderStr + " • " + purposeStr + " • " + placeStr + " • " + frequencyStr + " • " + levelStr
}
