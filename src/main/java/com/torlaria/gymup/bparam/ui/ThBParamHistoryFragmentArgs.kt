/*
 * fromBundle rebuilds the arguments from a navigation Bundle. It throws IllegalArgumentException
 * when "thBParamId" is absent and reads a present key with getLong.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The argument of the old ThBParamHistoryFragment: the body parameter whose history it shows, under
 * the key "thBParamId" that the navigation actions to this screen put.
 */
data class ThBParamHistoryFragmentArgs(
    val thBParamId: Long
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ThBParamHistoryFragmentArgs {
            // The class loader lets the bundle unparcel custom types; it makes no difference to
            // reading a long.
            bundle.setClassLoader(ThBParamHistoryFragmentArgs::class.java.classLoader)
            // getLong returns 0 for a missing key, so the key is checked first.
            if (!bundle.containsKey("thBParamId")) {
                throw IllegalArgumentException("Required argument \"thBParamId\" is missing and does not have an android:defaultValue")
            }
            return ThBParamHistoryFragmentArgs(bundle.getLong("thBParamId"))
        }
    }
}
