/*
 * Base for preference screens that notify the host activity on resume and recover from a failed
 * preference inflation. The activity, cast lazily to UiHelper, receives the resume notifications
 * and the intent checks. A failed inflation clears stored preferences through the injected
 * PrefProvider and pops the back stack. The class also turns a notification channel's settings
 * into readable text.
 */
package com.torlaria.gymup.appcore.ui.base.fragment

import android.content.Context
import android.content.Intent
import android.app.NotificationManager
import android.os.Build
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.torlaria.gymup.appcore.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.base.UiHelper
import com.torlaria.gymup.core.toastLong
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Базовый класс для всех наследников [PreferenceFragmentCompat].
 */
abstract class PreferencesBaseFragment : PreferenceFragmentCompat() {

    /**
     * Lazy, so the activity is read only on first use; the cast throws if the host activity does
     * not implement UiHelper.
     */
    val uiHelper: UiHelper by lazy { activity as UiHelper }

    private val prefProvider by inject<PrefProvider>()

    override fun onResume() {
        super.onResume()
        // Hands this fragment to the activity on every resume, as MyFragment also does.
        uiHelper.manageActivityByFragment(this)
    }

    /**
     * Wraps setPreferencesFromResource; on any exception it logs, shows a long toast, clears all
     * preferences via PrefProvider and pops this screen.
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

    protected fun setChangeListener(prefName: String, listener: Preference.OnPreferenceChangeListener?) {
        // An unknown key makes this a silent no-op, and passing null removes an existing listener.
        findPreference<Preference>(prefName)?.onPreferenceChangeListener = listener
    }

    protected fun setClickListener(prefName: String, listener: Preference.OnPreferenceClickListener?) {
        findPreference<Preference>(prefName)?.onPreferenceClickListener = listener
    }

    fun getChannelSettingsStr(channelId: String): String? {
        // Channels exist only from Android O, so older versions and unknown channel ids both give
        // null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
        val notificationManager = requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = notificationManager.getNotificationChannel(channelId) ?: return null
        val msgList = mutableListOf<String>()

        if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
            msgList.add(getString(R.string.msg_disabledByUser))
        } else { // importance between IMPORTANCE_MIN and IMPORTANCE_HIGH
            // Pop-up counts as yes only at IMPORTANCE_HIGH or above, so IMPORTANCE_DEFAULT yields
            // no.
            val popupStr = if (channel.importance >= NotificationManager.IMPORTANCE_HIGH) {
                getString(R.string.action_yes)
            } else {
                getString(R.string.action_no)
            }
            msgList.add(getString(R.string.notification_popupValue_msg, popupStr))
            val soundStr =
                if (channel.sound != null) getString(R.string.msg_enabledShort) else getString(R.string.msg_disabledShort)
            msgList.add(getString(R.string.notification_soundValue_msg, soundStr))
            val vibStr =
                if (channel.shouldVibrate()) getString(R.string.msg_enabledShort) else getString(R.string.msg_disabledShort)
            msgList.add(getString(R.string.notification_vibrationValue_msg, vibStr))
        }
        // A disabled channel gives a single entry; any other channel gives pop-up, sound and
        // vibration entries joined with commas.
        return msgList.joinToString(", ")
    }

    fun checkIntent(intent: Intent): Boolean {
        return uiHelper.checkIntent(intent)
    }
}
