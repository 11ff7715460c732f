// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigValue (firebase-config), not served by Maven Central.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigValue(private val value: String, val source: Int) {

    fun asString(): String = value

    fun asLong(): Long =
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) 0L
        else value.trim().toLongOrNull() ?: throw IllegalArgumentException("[$value] is not a long")

    fun asDouble(): Double =
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) 0.0
        else value.trim().toDoubleOrNull() ?: throw IllegalArgumentException("[$value] is not a double")

    /**
     * The library also reads t and y as true, and f and n as false; here they throw.
     */
    fun asBoolean(): Boolean = when (value.trim().lowercase()) {
        "true", "1", "yes", "on" -> true
        "false", "0", "no", "off", "" -> false
        else -> throw IllegalArgumentException("[$value] is not a boolean")
    }
}
