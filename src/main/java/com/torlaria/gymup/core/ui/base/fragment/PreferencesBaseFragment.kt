/*
 * Base for settings screens built on PreferenceFragmentCompat. It inflates the preference XML and,
 * if that fails, wipes every stored preference and leaves the screen. On each resume it
 * re-registers with the host activity. Subclasses get helpers that attach listeners by preference
 * key, and a summary string of a notification channel's popup, sound and vibration state.
 */
package com.torlaria.gymup.core.ui.base.fragment

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.toastLong
import com.torlaria.gymup.core.pref.PrefProvider
import com.torlaria.gymup.core.ui.base.UiHelper
import org.koin.android.ext.android.inject
import timber.log.Timber

abstract class PreferencesBaseFragment : PreferenceFragmentCompat() {
    val uiHelper by lazy { activity as UiHelper }
    /**
     * Koin's inject resolves this lazily, on the first use in the failure path.
     */
    private val prefProvider: PrefProvider by inject()

    /**
     * Any exception during inflation is logged and shown as a long toast. After that,
     * prefProvider.clearAll erases all settings and the screen is popped, so the user is not left
     * on a half-built screen.
     */
    fun setPrefFromResSafe(preferencesResId: Int, key: String?) {
        try {
            setPreferencesFromResource(preferencesResId, key)
        } catch (e: Exception) {
            Timber.e(e)
            toastLong(R.string.pref_resetAllSettings_error)
            prefProvider.clearAll()
            findNavController().popBackStack()
        }
    }

    override fun onResume() {
        super.onResume()
        uiHelper.manageActivityByFragment(this)
    }

    /**
     * If no preference has that key, nothing happens. Passing null removes the listener.
     */
    protected fun setChangeListener(prefName: String, listener: Preference.OnPreferenceChangeListener?) {
        findPreference<Preference>(prefName)?.onPreferenceChangeListener = listener
    }

    protected fun setClickListener(prefName: String, listener: Preference.OnPreferenceClickListener?) {
        findPreference<Preference>(prefName)?.onPreferenceClickListener = listener
    }

    fun getChannelSettingsStr(channelId: String): String? {
        // Notification channels only exist from Android O. Older systems, or an unknown channelId,
        // give null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
        val notificationManager = requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = notificationManager.getNotificationChannel(channelId)
            ?: return null

        val result = mutableListOf<String>()
        // IMPORTANCE_NONE means the user blocked the channel, which yields a single message.
        // Otherwise three parts are joined with ", ". For example, IMPORTANCE_DEFAULT with a sound
        // and no vibration gives popup no, sound enabled, vibration disabled.
        if (channel.importance != NotificationManager.IMPORTANCE_NONE) {
            result.add(
                getString(
                    R.string.notification_popupValue_msg,
                    getString(if (channel.importance >= NotificationManager.IMPORTANCE_HIGH) R.string.action_yes else R.string.action_no)
                )
            )
            result.add(
                getString(
                    R.string.notification_soundValue_msg,
                    getString(if (channel.sound != null) R.string.msg_enabledShort else R.string.msg_disabledShort)
                )
            )
            result.add(
                getString(
                    R.string.notification_vibrationValue_msg,
                    getString(if (channel.shouldVibrate()) R.string.msg_enabledShort else R.string.msg_disabledShort)
                )
            )
        }
        else {
            result.add(getString(R.string.msg_disabledByUser))
        }
        return result.joinToString(", ")
    }

    fun checkIntent(intent: Intent) = uiHelper.checkIntent(intent)
}
