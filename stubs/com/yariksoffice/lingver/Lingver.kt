// Stand-in for com.yariksoffice.lingver.Lingver (Lingver), not served by Maven Central.
// Keeps the app language in its own preferences file and applies it as the default locale and to the
// application's resources.
package com.yariksoffice.lingver

import android.app.Application
import android.content.Context
import java.util.Locale

class Lingver private constructor(private val application: Application) {

    private val prefs = application.getSharedPreferences("lingver", Context.MODE_PRIVATE)

    var locale: Locale = prefs.getString(KEY_LANGUAGE, null)?.let { Locale(it) } ?: Locale.getDefault()
        private set

    val language: String get() = locale.language

    /**
     * Applies the locale once, to the application only; the library also registers callbacks so
     * that each activity and each configuration change get it again.
     */
    init {
        apply(application)
    }

    fun setLocale(context: Context, language: String) {
        locale = Locale(language)
        prefs.edit().putString(KEY_LANGUAGE, language).apply()
        apply(context)
        if (context !== application) apply(application)
    }

    @Suppress("DEPRECATION")
    private fun apply(context: Context) {
        Locale.setDefault(locale)
        val resources = context.resources
        val config = resources.configuration
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    companion object {
        private const val KEY_LANGUAGE = "language"

        @JvmStatic
        fun init(application: Application): Lingver = Lingver(application)
    }
}
