/*
 * Picks at most one prompt to show on the main screen each time suggestEverything runs. It tries a
 * fixed chain of checks: the intro screen, a server message, an import hint, release notes, a
 * backup warning, a late-alarm notice and finally a new-version snackbar. The chain stops at the
 * first check that shows something. State passes between calls through saved preferences
 * ("currVersionCode", "lastMsgId", "skipVersion", "skippedBackupsAmount"), through ProfileManager
 * fields that are cleared once used, through AlarmService fields, and through flags and
 * currentDialog on the activity. Each dialog is stored in act.currentDialog, so a later call does
 * nothing while that dialog is still showing.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.Intent
import android.os.Build
import android.text.Spanned
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.appcore.utils.isAppLaunchable
import com.torlaria.gymup.feature.education.presentation.IntroActivity
import com.torlaria.gymup.feature.profile.data.entity.ImmediateMsg
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.TimeUnit

/**
 * Holds no state of its own; everything it reads or changes lives in the four injected objects or
 * in the activity passed to each call.
 */
class MainActivitySuggestHelper(
    private val profileManager: ProfileManager,
    private val prefProvider: PrefProvider,
    private val analyticManager: AnalyticManager,
    private val alarmService: AlarmService
) {

    /**
     * The order is the priority. The intro is checked before the open-dialog test, so it is
     * launched even while a dialog is showing, and a server message outranks every later prompt.
     */
    fun suggestEverything(act: MainActivity) {
        if (showIntroIfNecessary(act)) return
        if (act.currentDialog?.isShowing == true) {
            return
        }
        if (showImmediateMsgIfNecessary(act)) return

        // Read once and shared by the next two checks; null means no version code has been saved
        // yet.
        val currVersionCode = prefProvider.getIntOrNull( "currVersionCode" )

        // The import check saves 200 whenever this value is null, but the local copy stays null,
        // so on that same call the release-notes check returns false unless its debug flag is set.
        if (showImportDataHintDialogIfNecessary(act, currVersionCode)) return
        if (showNewFeaturesDialogIfNecessary(act, currVersionCode)) return
        if (showBackupsWarningDialogIfNecessary(act)) return
        if (showLateAlarmSnackbarIfNecessary(act)) return
        showNewVersionSnackbarIfNecessary(act)
    }


    /**
     * To show Intro and return true, or return false.
     */
    private fun showIntroIfNecessary(act: MainActivity): Boolean {
        // The flag is only read here, never written, so the intro is launched on every call while
        // it reads false.
        if (prefProvider.getBoolean( "isIntroShown", false )) {
            return false
        } else {
            act.startActivity(Intent(act, IntroActivity::class.java))
            return true
        }
    }

    /**
     * Print explanation message for user, if too much backups was skipped, and return true, or return false.
     */
    private fun showBackupsWarningDialogIfNecessary(act: MainActivity): Boolean {
        // Set by the "later" button below; while it is true the warning is skipped no matter how
        // high the counter is.
        if (act.shutUpAboutSkippedBackups) return false
        val skippedBackupsAmount = prefProvider.getInt("skippedBackupsAmount", 0)
        // The warning needs more than five skips: a count of 6 shows it, a count of 5 does not.
        if (skippedBackupsAmount <= 5) return false
        // The dialog is not cancelable, so the user must choose a button. "Don't remind" stores
        // -10, which is 16 below the first value that shows the warning again (6).
        act.currentDialog = MaterialAlertDialogBuilder(act)
            .setCancelable(false)
            .setTitle(R.string.backup_warning_title)
            .setIcon(R.drawable.ic_warning_contrast_24dp)
            .setMessage(R.string.backup_warning_msg)
            .setPositiveButton(R.string.backup_later_action) { _, _ -> act.shutUpAboutSkippedBackups = true }
            .setNegativeButton(R.string.backup_dontRemind_action) { _, _ ->
                prefProvider.saveInt( "skippedBackupsAmount", -10 )
            }
            .show()
        return true
    }

    /**
     * Print message of new features for user after update (only once), and return true, or return false.
     *
     * @param currVersionCode previously saved version code, null if nothing was saved yet
     */
    private fun showNewFeaturesDialogIfNecessary(act: MainActivity, currVersionCode: Int?): Boolean {
        // skip unless emulated for debugging or an older version code was saved before
        if (!act.emulateNewFeaturesDialogShowing && (currVersionCode == null || currVersionCode >= 200)) {
            return false
        }
        // Saving 200 before showing makes the notes appear once. For example, a saved 150 shows
        // the dialog and stores 200, and the next call returns false because 200 >= 200.
        prefProvider.saveInt( "currVersionCode", 200 )

        // for the first time after update this method shows release notes
        act.currentDialog = MaterialAlertDialogBuilder(act)
            .setTitle(R.string.main_releaseNotes_title)
            .setMessage(act.appReleaseNotes)
            .setPositiveButton(R.string.action_ok, null)
            .show()
        // Clears the debug flag so a forced showing happens only once.
        act.emulateNewFeaturesDialogShowing = false
        return true
    }

    /**
     * If user installs app for first time and has installed old (paid) app, this app suggests to migrate old data.
     */
    private fun showImportDataHintDialogIfNecessary(act: MainActivity, currVersionCode: Int?): Boolean {
        if (currVersionCode != null) return false // this is not first launch
        prefProvider.saveInt( "currVersionCode", 200 ) // so this dialog is not shown again

        // Only when the package "com.torlaria.gymup_pro" can be launched is the hint shown and
        // logged. Otherwise the method returns false and the chain goes on, with the version code
        // already saved, so the hint is never tried again.
        val isAppLaunchable = act.isAppLaunchable("com.torlaria.gymup_pro")
        if (isAppLaunchable) {
            act.currentDialog = MaterialAlertDialogBuilder(act)
                .setCancelable(false)
                .setTitle(R.string.migration_moveDataHint_title)
                .setMessage(R.string.migration_moveDataHint2_msg)
                .setPositiveButton(R.string.action_ok, null)
                .show()
            analyticManager.logEvent("migration_importDialogShowed")
            return true
        }
        return false
    }

    /**
     * if info about new version of application is found, then print snackbar.
     */
    private fun showNewVersionSnackbarIfNecessary(act: MainActivity) {
        // Every exit after this line clears latestVersion, so each fetched version is looked at by
        // at most one call.
        val latestVersion = profileManager.latestVersion ?: return
        val skipAppVersion = prefProvider.getIntOrNull("skipVersion")
        // "skipVersion" is written by the Skip button in showUpdateDialog; a matching code is
        // dropped silently.
        if (skipAppVersion != null && latestVersion.code == skipAppVersion) {
            profileManager.latestVersion = null
            return
        }
        val latestVersionName = latestVersion.name
        val latestVersionLink = latestVersion.link
        if (latestVersionLink == null) {
            profileManager.latestVersion = null
            return
        }

        // Only codes strictly above 200 get a snackbar: 201 shows one, while 200 is discarded
        // without showing anything.
        if (200 < latestVersion.code) {
            val sbMsgFinal = act.getString( R.string.my2_newVersionIsAvailable_summary, latestVersionName )
            val mySnackbar = Snackbar.make(act.rootView, sbMsgFinal, Snackbar.LENGTH_LONG)
            mySnackbar.setAction(
                R.string.msg_details
            ) {
                // The HTML description is parsed only when "details" is tapped; a null description
                // gives a dialog with a title but no message.
                val sbSpannedText = latestVersion.description?.let { MyLib.fromHtml(it) }
                showUpdateDialog(act, latestVersion.code, sbMsgFinal, sbSpannedText, latestVersionLink)
            }.show()
        }
        profileManager.latestVersion = null
    }

    /**
     * Attempt to show not shown immediate msg
     */
    private fun showImmediateMsgIfNecessary(act: MainActivity): Boolean {
        // No pending message lets the chain continue to the next check.
        val msg = profileManager.immediateMsg ?: return false
        val msgId = msg.id
        val lastMsgId = prefProvider.getIntOrNull( "lastMsgId" )
        // A message whose id matches the last one shown is discarded, so the same id is never
        // shown twice.
        if (lastMsgId != null && msgId == lastMsgId) {
            profileManager.immediateMsg = null
            return false
        }

        val msgTitle = msg.title
        val msgText = msg.msg
        // A message with neither a title nor text is discarded instead of shown.
        if (msgTitle == null && msgText == null) {
            profileManager.immediateMsg = null
            return false
        }

        // Importance 1 becomes a snackbar. Any other value, including null, becomes a dialog that
        // is cancelable only when importance is 2 or less (null counts as 0). So importance 2 can
        // be dismissed by back or an outside tap, and importance 3 cannot.
        if (msg.importance == null || msg.importance != 1) {
            showImmediateMsgDialog(act, msg, (msg.importance ?: 0) <= 2)
        } else {// msg.importance == 1
            // The snackbar shows the title, or the text when the title is null.
            val mySnackbar = Snackbar.make(act.rootView, (msgTitle ?: msgText) ?: "no text", Snackbar.LENGTH_LONG)
            mySnackbar.setAction(R.string.msg_details) {
                analyticManager.logEvent("immediateMsg_msgDetails_clicked")
                showImmediateMsgDialog(act, msg, true)
            }.show()
        }
        // The id is saved once the message is presented, whether or not the user opens the
        // details.
        prefProvider.saveInt( "lastMsgId", msgId )
        profileManager.immediateMsg = null
        return true
    }

    /**
     * Receives the snackbar text as its title. Update opens the link only if checkIntent passes.
     * Skip stores the version code, which the new-version snackbar then suppresses. Close only
     * dismisses.
     */
    private fun showUpdateDialog(
        act: MainActivity,
        latestVersionCode: Int,
        title: String,
        text: Spanned?,
        link: String
    ) {
        act.currentDialog = MaterialAlertDialogBuilder(act)
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton(R.string.action_update) { _, _ ->
                val intent = IntentUtils.getBrowserIntent(link)
                if (act.checkIntent(intent)) {
                    act.startActivity(intent)
                }
            }
            .setNegativeButton(R.string.action_skip) { _, _ ->
                prefProvider.saveInt( "skipVersion", latestVersionCode )
            }
            .setNeutralButton(R.string.action_close, null)
            .show()
    }

    private fun showImmediateMsgDialog(act: MainActivity, msg: ImmediateMsg, isCancelable: Boolean) {
        val builder = MaterialAlertDialogBuilder(act)
        builder.setTitle(msg.title)
        builder.setMessage(msg.msg)
        builder.setCancelable(isCancelable)
        // Each link button is added only when both its label and its link are non-null. The Close
        // button is always added, so even a non-cancelable message can be dismissed.
        if (msg.button1Text != null && msg.button1Link != null) {
            builder.setPositiveButton(msg.button1Text) { _, _ ->
                analyticManager.logEvent("immediateMsg_msgAction1_clicked")
                val intent = IntentUtils.getBrowserIntent(msg.button1Link)
                if (act.checkIntent(intent)) {
                    act.startActivity(intent)
                }
            }
        }
        if (msg.button2Text != null && msg.button2Link != null) {
            builder.setNegativeButton(msg.button2Text) { _, _ ->
                analyticManager.logEvent("immediateMsg_msgAction2_clicked")
                val intent = IntentUtils.getBrowserIntent(msg.button2Link)
                if (act.checkIntent(intent)) {
                    act.startActivity(intent)
                }
            }
        }
        builder.setNeutralButton(R.string.action_close, null)
        act.currentDialog = builder.show()
    }

    /**
     * Check does alarm notification receive in time
     */
    private fun showLateAlarmSnackbarIfNecessary(act: MainActivity): Boolean {
        // The test flag bypasses both the 10-second threshold and the hourly limit.
        if (!act.emulateAlarmProblemForTest) {
            if (alarmService.diffAlarmTime < 10000L) return false
            // Logged before the hourly check, so a detection is recorded even when no snackbar
            // follows.
            analyticManager.logEvent("lateAlarm_lateAlarm_detected", Build.MANUFACTURER)

            // show at most once per hour
            val diffToLastLateAlarmMsg = alarmService.lastAlarmOverdueNotificationTime.diffToNow()
            // Returns false when less than one hour has passed since the last late-alarm notice.
            if (diffToLastLateAlarmMsg < TimeUnit.HOURS.toMillis(1)) return false
        }
        // The timestamp is updated before showing, so the next hour is counted from now.
        alarmService.lastAlarmOverdueNotificationTime = System.currentTimeMillis()

        // Integer division truncates: 25400 becomes 25.
        val lateTime = (alarmService.diffAlarmTime / 1000).toInt() // in seconds

        // On the first detection the increased-priority option is switched on and the user is
        // told; later detections, with it already on, show the snackbar with details.
        if (alarmService.increasedPriority) { // if this option is already ON
            analyticManager.logEvent("lateAlarm_snackbar_shown")
            showLateAlarmSnackbar(act, lateTime)
        } else { // if this option is not yet enabled, set it and print info message
            analyticManager.logEvent("lateAlarm_altWakeup_autoEnabled")
            alarmService.increasedPriority = true
            act.showCommonSnackbar(act.getString( R.string.my2_enabledAlternativeWakeup_msg, lateTime))
        }
        // Resets the delay so the same late alarm is not reported again on the next call.
        alarmService.diffAlarmTime = 0
        act.emulateAlarmProblemForTest = false
        return true
    }

    /**
     * Print message that starting timer works with unacceptable delay.
     *
     * @param lateTime delay in seconds
     */
    private fun showLateAlarmSnackbar(act: MainActivity, lateTime: Int) {
        val snackbar = Snackbar.make(
            act.rootView,
            act.getString(R.string.my2_lateAlarm_msg, lateTime),
            Snackbar.LENGTH_LONG
        )
        snackbar.setAction(R.string.msg_details) {
            analyticManager.logEvent("lateAlarm_snackbar_detailsClicked")
            showLateAlarmDetailsDialog(act)
        }.show()
    }

    /**
     * The Fix button opens the timer fix preferences screen; Cancel only closes the dialog.
     */
    private fun showLateAlarmDetailsDialog(act: MainActivity) {
        analyticManager.logEvent("lateAlarm_detailsDlg_shown")
        act.currentDialog = MaterialAlertDialogBuilder(act)
            .setTitle(R.string.my2_lateAlarm_title)
            .setMessage(R.string.my2_lateAlarm3_msg)
            .setIcon(R.drawable.ic_warning_contrast_24dp)
            .setPositiveButton(R.string.action_fix) { _, _ ->
                analyticManager.logEvent("lateAlarm_detailsDlg_allowClicked")
                act.navController.navigate(R.id.preferencesTimerFixFragment)
            }
            .setNeutralButton(R.string.action_cancel, null)
            .show()
    }
}
