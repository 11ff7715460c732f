// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), not served by Maven Central.
// "Remote" values come from a setting: the system property gymup.config.<key>, else the properties file
// named by the system property gymup.config.file. They are read on fetchAndActivate; a key found in neither
// is a static value (source VALUE_SOURCE_STATIC: "", 0, false). The current code sets no in-app defaults.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.util.Properties

class FirebaseRemoteConfig private constructor() {

    private var activated: Map<String, String> = emptyMap()

    fun fetchAndActivate(): Task<Boolean> {
        val values = HashMap<String, String>()
        System.getProperty(FILE_PROPERTY)?.let { path ->
            val props = Properties()
            try {
                File(path).reader(Charsets.UTF_8).use { props.load(it) }
            } catch (e: java.io.IOException) {
                return Tasks.forException(e)
            }
            props.stringPropertyNames().forEach { values[it] = props.getProperty(it) }
        }
        System.getProperties().stringPropertyNames()
            .filter { it.startsWith(PROPERTY_PREFIX) && it != FILE_PROPERTY }
            .forEach { values[it.removePrefix(PROPERTY_PREFIX)] = System.getProperty(it) }
        val changed = values != activated
        activated = values
        return Tasks.forResult(changed)
    }

    fun getValue(key: String): FirebaseRemoteConfigValue {
        val value = activated[key]
        return if (value != null) FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE)
        else FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)
    }

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_DEFAULT = 1
        const val VALUE_SOURCE_REMOTE = 2
        private const val PROPERTY_PREFIX = "gymup.config."
        private const val FILE_PROPERTY = "gymup.config.file"

        private val instance by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
