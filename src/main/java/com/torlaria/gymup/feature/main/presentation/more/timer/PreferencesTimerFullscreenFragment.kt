/*
 * Shows the timer fullscreen settings screen by loading the pref_timer_fullscreen XML preferences
 * resource, passing null as the root key.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import android.os.Bundle
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.PreferencesBaseFragment

class PreferencesTimerFullscreenFragment : PreferencesBaseFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPrefFromResSafe(R.xml.pref_timer_fullscreen, null)
    }
}
