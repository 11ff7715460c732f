/*
 * Hands the pref_timer_fullscreen XML resource, with a null root key, to setPrefFromResSafe when
 * asked to create this fragment's preferences.
 */
package com.torlaria.gymup.main.presentation.more.timer

import android.os.Bundle

import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.PreferencesBaseFragment

/**
 * Настройки полноэкранного таймера
 */
class PreferencesTimerFullscreenFragment : PreferencesBaseFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String) {
        setPrefFromResSafe(R.xml.pref_timer_fullscreen, null)
    }

}
