/*
 * Decides which single prompt the main screen gets on each call: the intro screen, a message from
 * the profile repository, an import hint, release notes, a backup warning, a late-alarm notice or
 * a new-version snackbar. suggestEverything runs the checks in a fixed priority order and stops at
 * the first one that returns true. The checks share state through preference keys, the pending
 * message and latest-version slots in ProfileRepo, the alarm delay data in AlarmRepo, and flags
 * and currentDialog on the activity. Each dialog is stored in act.currentDialog, so a later call
 * does nothing while it is still showing.
 */
package com.torlaria.gymup.main.presentation

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Spanned

import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.utils.diffToNow
import com.torlaria.gymup.common.utils.isAppLaunchable
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.education.presentation.IntroActivity
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.data.entity.ImmediateMsg
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

import java.util.concurrent.TimeUnit

/**
 * Holds no state of its own; every decision is read from the four repositories and the passed
 * activity on each call.
 */
class MainActivitySuggestHelper(
    private val profileRepo: ProfileRepo,
    private val prefRepo: PrefRepo,
    private val analyticRepo: AnalyticRepo,
    private val alarmRepo: AlarmRepo,
) {

    fun suggestEverything(act: MainActivity) {
        if (showIntroIfNecessary(act)) return
        // Only the intro check runs while a dialog stays open, so the other prompts wait rather
        // than stack.
        if (act.currentDialog?.isShowing == true) return
        if (showImmediateMsgIfNecessary(act)) return
        // Read once, before either check below can save 194, so both get the same value. A null
        // value reaches only the import hint and a value under 194 reaches only the release notes,
        // so at most one of the two acts per call.
        val lastVersionCode = prefRepo.getIntOrNull("currVersionCode")
        if (showImportDataHintDialogIfNecessary(act, lastVersionCode)) return
        if (showNewFeaturesDialogIfNecessary(act, lastVersionCode)) return
        if (showBackupsWarningDialogIfNecessary(act)) return
        if (showLateAlarmSnackbarIfNecessary(act)) return
        showNewVersionSnackbarIfNecessary(act)
    }

    /** show intro if it was not shown **/
    private fun showIntroIfNecessary(act: MainActivity): Boolean {
        val isIntroShown = prefRepo.getBoolean("isIntroShown", false)
        if (!isIntroShown) {
            act.startActivity(Intent(act, IntroActivity::class.java))
            // Returning true stops every later check, so nothing is drawn under the intro screen.
            return true;
        }
        return false;
    }

    /** If too many backups were skipped, asks user about backups. */
    private fun showBackupsWarningDialogIfNecessary(act: MainActivity): Boolean {
        // This flag is set by the "later" button and lives on the activity, so it silences the
        // warning only while that activity object lives.
        if (act.shutUpAboutSkippedBackups) {
            return false
        }
        val skippedBackupsAmount =
            prefRepo.getInt("skippedBackupsAmount", 0)
        // The warning needs at least 6 skipped backups. After "don't remind", the count is -10 and
        // must climb past 5 again.
        if (skippedBackupsAmount <= 5) {
            return false
        }

        // Not cancelable, so the user has to pick one of the two buttons.
        act.currentDialog = MaterialAlertDialogBuilder(act)
            .setCancelable(false)
            .setTitle(R.string.backup_warning_title)
            .setIcon(R.drawable.ic_warning_contrast_24dp)
            .setMessage(R.string.backup_warning_msg)
            .setPositiveButton(R.string.backup_later_action) { _, _ ->
                act.shutUpAboutSkippedBackups = true
            }
            .setNegativeButton(R.string.backup_dontRemind_action) { _, _ ->
                // set a negative amount so the reminder is postponed
                prefRepo.saveInt("skippedBackupsAmount", -10)
            }
            .show()
        return true
    }

    /** show release notes if app was updated (prefs contains lastVersionCode < curr versionCode) */
    private fun showNewFeaturesDialogIfNecessary(
        act: MainActivity,
        lastSavedVersionCode: Int?
    ): Boolean {
        var isShowed = false

        // show release notes dialog if app was updated or if we emulate this showing
        if (act.emulateNewFeaturesDialogShowing ||
            (lastSavedVersionCode != null && lastSavedVersionCode < 194)
        ) {
            // Saved before the dialog opens, so the notes appear once per update even if the
            // dialog is dismissed.
            prefRepo.saveInt(
                "currVersionCode",
                194
            )
            act.currentDialog =
                MaterialAlertDialogBuilder(act)
                    .setTitle(R.string.main_releaseNotes_title)
                    .setMessage(act.appReleaseNotes)
                    .setPositiveButton(R.string.action_ok, null)
                    .show();
            isShowed = true
            // Emulation is one-shot; clearing it lets the next call use the saved version code
            // again.
            act.emulateNewFeaturesDialogShowing = false
        }
        return isShowed
    }

    private fun showImportDataHintDialogIfNecessary(
        act: MainActivity,
        lastSavedVersionCode: Int?
    ): Boolean {
        var isShowed = false
        // if app was installed and GymUp Pro is launchable -> show hint about import data from GymUp Pro
        if (lastSavedVersionCode == null) {
            // The code is saved even when no hint is shown, so a fresh install never later counts
            // as an update and gets release notes. If the other package can't be launched, this
            // returns false and the chain goes on.
            prefRepo.saveInt("currVersionCode", 194)
            if (act.isAppLaunchable("com.torlaria.gymup_pro")) {
                act.currentDialog = MaterialAlertDialogBuilder(act)
                    .setCancelable(false)
                    .setTitle(R.string.migration_moveDataHint_title)
                    .setMessage(R.string.migration_moveDataHint2_msg)
                    .setPositiveButton(R.string.action_ok, null)
                    .show()
                isShowed = true
                analyticRepo.logEvent("migration_importDialogShowed")
            }
        }
        return isShowed
    }

    /** if new version is available show snackbar about it
     *  if the user chose to skip this version than skips it */
    private fun showNewVersionSnackbarIfNecessary(act: MainActivity) {
        // Whatever happens below, the stored version is cleared at the end, so each fetched
        // version is offered at most once.
        val latestVersion = profileRepo.getLatestVersion() ?: return
        val skipVersion = prefRepo.getIntOrNull("skipVersion")

        // If the user skipped this exact code, nothing is shown; a different code still passes.
        if (skipVersion == null || latestVersion.code != skipVersion) {
            val code = latestVersion.code
            val name = latestVersion.name
            val link = latestVersion.link
            // Without a link the update button would have nowhere to go, so the entry is dropped.
            if (link == null) {
                profileRepo.setLatestVersion(null)
                return
            }
            // Only strictly newer codes are offered. Example: 195 shows the snackbar and 194 does
            // not.
            if (194 < latestVersion.code) {
                val msg = act.getString(
                    R.string.my2_newVersionIsAvailable_summary,
                    name
                )
                Snackbar.make(act.rootView, msg, Snackbar.LENGTH_LONG).setAction(
                    R.string.msg_details
                ) {
                    // The HTML description is converted only when the user taps details.
                    val desc =
                        latestVersion.description?.let { MyLib.fromHtml(it) }
                    showUpdateDialog(act, code, msg, desc, link)
                }.show()
            }
        }
        profileRepo.setLatestVersion(null)
    }

    private fun showImmediateMsgIfNecessary(act: MainActivity): Boolean {
        val msg: ImmediateMsg = profileRepo.getImmediateMsg() ?: return false

        val id = msg.id
        val lastMsgId = prefRepo.getIntOrNull("lastMsgId")

        // Messages are deduplicated by id. The same id seen again is only cleared.
        if (lastMsgId == null || id != lastMsgId) {
            val msgTitle: String? = msg.title
            val msgText: String? = msg.msg
            // A message with neither title nor text is discarded and the chain continues.
            if (msgTitle == null && msgText == null) {
                profileRepo.setImmediateMsg(null)
                return false
            }
            val importance = msg.importance
            // Importance 1 gives a snackbar. Null, or any value of 2 or less other than 1, gives a
            // cancelable dialog; 3 or more gives a dialog that can't be cancelled.
            if (importance == null || importance != 1) {
                val isCancelable = importance == null || importance <= 2
                showImmediateMsgDialog(act, msg, isCancelable)
            } else {
                Snackbar.make(
                    act.rootView,
                    msgTitle ?: msgText ?: "no text",
                    Snackbar.LENGTH_LONG
                ).setAction(R.string.msg_details) {
                    analyticRepo.logEvent("immediateMsg_msgDetails_clicked")
                    showImmediateMsgDialog(act, msg, true)
                }.show()
            }
            // The id is stored when the message is first displayed, not when it is read, so a
            // snackbar that is ignored still counts as seen.
            prefRepo.saveInt("lastMsgId", id)
            profileRepo.setImmediateMsg(null)
            return true
        } else {
            profileRepo.setImmediateMsg(null)
            return false
        }
    }

    private fun showUpdateDialog(act: MainActivity, latestVersionCode: Int, title: String?, text: Spanned?, link: String) {
        act.currentDialog = MaterialAlertDialogBuilder(act)
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton(R.string.action_update, DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                val intent = IntentUtils.getBrowserIntent(link)
                // The browser starts only if checkIntent accepts the intent; otherwise the tap
                // does nothing.
                if (act.checkIntent(intent)) act.startActivity(intent) })
            .setNegativeButton(R.string.action_skip, DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                prefRepo.saveInt("skipVersion", latestVersionCode)
            })
            .setNeutralButton(R.string.action_close, null)
            .show()
    }

    private fun showImmediateMsgDialog(act: MainActivity, msg: ImmediateMsg, isCancelable: Boolean) {
        val builder = MaterialAlertDialogBuilder(act)
        builder.setTitle(msg.title)
        builder.setMessage(msg.msg)
        builder.setCancelable(isCancelable)

        // Each action button appears only when both its text and its link are present. The close
        // button is always added.
        if (msg.button1Text != null && msg.button1Link != null) {
            builder.setPositiveButton(msg.button1Text) { _, _ ->
                analyticRepo.logEvent("immediateMsg_msgAction1_clicked")
                val intent = IntentUtils.getBrowserIntent(msg.button1Link!!)
                if (act.checkIntent(intent)) builder.context.startActivity(intent)
            }
        }
        if (msg.button2Text != null && msg.button2Link != null) {
            builder.setNegativeButton(msg.button2Text) { _, _ ->
                analyticRepo.logEvent("immediateMsg_msgAction2_clicked")
                val intent = IntentUtils.getBrowserIntent(msg.button2Link!!)
                if (act.checkIntent(intent)) builder.context.startActivity(intent)
            }
        }
        builder.setNeutralButton(R.string.action_close, null)
        act.currentDialog = builder.show()
    }

    private fun showLateAlarmSnackbarIfNecessary(act: MainActivity): Boolean {
        if (!act.emulateAlarmProblemForTest) {
            // Unless emulation is on, the delay must be at least 10_000 ms and at least an hour
            // must have passed since the last notice. Emulation skips both limits.
            if (alarmRepo.getDiffAlarmTime() < 10_000L) {
                return false
            }
            // Logged whenever a delay is detected, even if the hourly limit then suppresses the
            // notice.
            analyticRepo.logEvent("lateAlarm_lateAlarm_detected", Build.MANUFACTURER)
            val showInterval = TimeUnit.HOURS.toMillis(1L) // 1hour
            if (alarmRepo.getLastAlarmOverdueNotificationTime().diffToNow() < showInterval) {
                return false
            }
        }
        // The time is stamped before anything is shown, which starts the one-hour quiet period.
        alarmRepo.setLastAlarmOverdueNotificationTime(System.currentTimeMillis())
        // Integer division gives whole seconds. Example: 25_999 ms gives 25.
        val lateTime = (alarmRepo.getDiffAlarmTime() / 1000).toInt()

        // If increased priority is already on, the user is only told about the delay. Otherwise it
        // is switched on automatically and reported.
        if (alarmRepo.getIncreasedPriority()) { // show lateAlarm snackbar
            analyticRepo.logEvent("lateAlarm_snackbar_shown")
            showLateAlarmSnackbar(act, lateTime)
        } else { // auto enable alt wakeup
            analyticRepo.logEvent("lateAlarm_altWakeup_autoEnabled")
            alarmRepo.setIncreasedPriority(true)
            val msg = act.getString(R.string.my2_enabledAlternativeWakeup_msg, lateTime)
            act.showCommonSnackbar(msg)
        }

        // Resetting the delay keeps the same late alarm from being reported again, and the
        // emulation flag is cleared so it acts only once.
        alarmRepo.setDiffAlarmTime(0L)
        act.emulateAlarmProblemForTest = false
        return true
    }

    private fun showLateAlarmSnackbar(act: MainActivity, lateTime: Int) {
        Snackbar.make(
            act.rootView,
            act.getString(R.string.my2_lateAlarm_msg, lateTime),
            Snackbar.LENGTH_LONG
        ).setAction(R.string.msg_details) {
            analyticRepo.logEvent("lateAlarm_snackbar_detailsClicked")
            showLateAlarmDetailsDialog(act)
        }.show()
    }

    private fun showLateAlarmDetailsDialog(act: MainActivity) {
        analyticRepo.logEvent("lateAlarm_detailsDlg_shown")
        act.currentDialog = MaterialAlertDialogBuilder(act)
            .setTitle(R.string.my2_lateAlarm_title)
            .setMessage(R.string.my2_lateAlarm3_msg)
            .setIcon(R.drawable.ic_warning_contrast_24dp)
            .setPositiveButton(R.string.action_fix) { _, _ ->
                analyticRepo.logEvent("lateAlarm_detailsDlg_allowClicked")
                // Sends the user to the timer fix preferences screen.
                act.navController.navigate(R.id.preferencesTimerFixFragment)
            }
            .setNeutralButton(R.string.action_cancel, null)
            .show()
    }
}
