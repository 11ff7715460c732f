// Stand-in for com.judemanutd.autostarter.AutoStartPermissionHelper (AutoStarter), not served by Maven Central.
// Knows no vendor autostart screen: none is available and none can be opened.
package com.judemanutd.autostarter

import android.content.Context

class AutoStartPermissionHelper private constructor() {

    fun isAutoStartPermissionAvailable(context: Context): Boolean = false

    fun getAutoStartPermission(context: Context): Boolean = false

    companion object {
        private val shared by lazy { AutoStartPermissionHelper() }

        @JvmStatic
        fun getInstance(): AutoStartPermissionHelper = shared
    }
}
