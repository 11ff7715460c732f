/*
 * Base preference screen hosted in MainActivity: it inflates its preference XML with a fallback
 * that wipes stored settings on failure, reports itself to the activity on each resume, and offers
 * helpers to attach listeners by key and to describe a notification channel's settings. The
 * activity reference is resolved lazily on first use, so the fragment must be attached by then.
 */
package com.torlaria.gymup.common.presentation.base.fragment

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.appcore.pref.PrefProvider
import org.koin.android.ext.android.inject
import timber.log.Timber

abstract class PreferencesBaseFragment : PreferenceFragmentCompat() {

    val act: MainActivity by lazy { activity as MainActivity }

    private val prefRepo by inject<PrefProvider>()

    /**
     * Безопасный вызов setPreferencesFromResource: при ошибке сбрасывает все настройки
     * и закрывает экран.
     */
    fun setPrefFromResSafe(preferencesResId: Int, key: String?) {
        try {
            setPreferencesFromResource(preferencesResId, key)

        } catch (e: Exception) {
            // Any exception takes this path: the error is logged and the user warned before every
            // stored preference is cleared, not only this screen's, and the screen is then popped.
            Timber.e(e)
            toastLong(R.string.pref_resetAllSettings_error)
            prefRepo.clearAll()
            findNavController().popBackStack()
        }
    }


    override fun onResume() {
        super.onResume()
        act.manageActivityByFragment(this@PreferencesBaseFragment)
    }

    protected fun setChangeListener(
        prefName: String,
        listener: Preference.OnPreferenceChangeListener?,
    ) {
        // A key with no matching preference is ignored without error; passing null removes an
        // existing listener.
        findPreference<Preference>(prefName)?.apply {
            onPreferenceChangeListener = listener
        }
    }

    protected fun setClickListener(
        prefName: String,
        listener: Preference.OnPreferenceClickListener?,
    ) {
        // Same lookup rule as setChangeListener: unknown keys are ignored and null clears the
        // listener.
        findPreference<Preference>(prefName)?.apply {
            onPreferenceClickListener = listener
        }
    }

    /**
     * Возвращает подробное описание параметров канала
     */
    fun getChannelSettingsStr(channelId: String): String? {
        // Notification channels exist only from API 26, so older devices get null, as does an
        // unknown channelId below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null

        val notificationManager = (requireContext()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val channel = notificationManager.getNotificationChannel(channelId) ?: return null

        return buildList {
            // A blocked channel yields only the disabled message; otherwise three entries for
            // popup, sound and vibration are joined with ", ".
            if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                add(getString(R.string.msg_disabledByUser))
            } else {
                // Popup counts as yes only at IMPORTANCE_HIGH or above, so IMPORTANCE_DEFAULT
                // reports no.
                add(
                    getString(
                        R.string.notification_popupValue_msg,
                        getString(if (channel.importance >= NotificationManager.IMPORTANCE_HIGH) R.string.action_yes else R.string.action_no)

                    )
                )
                // Sound is reported enabled whenever the channel has any sound URI set.
                add(
                    getString(
                        R.string.notification_soundValue_msg,
                        getString(if (channel.sound == null) R.string.msg_disabledShort else R.string.msg_enabledShort)
                    )
                )
                add(
                    getString(
                        R.string.notification_vibrationValue_msg,
                        getString(if (!channel.shouldVibrate()) R.string.msg_disabledShort else R.string.msg_enabledShort)
                    )
                )
            }
        }.joinToString(", ")
    }

}
