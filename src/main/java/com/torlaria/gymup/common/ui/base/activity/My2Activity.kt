/*
 * Base activity that inflates the shared main layout (toolbar, nav host, bottom navigation,
 * floating action button) and gives subclasses common dialogs, snackbars and a bottom-sheet text
 * editor. onCreate applies the current theme and records the language, and onResume recreates the
 * activity when either has changed since then. The foreground fragment is registered through
 * manageActivityByFragment, which decides the action button's icon, and button clicks are
 * forwarded back to that fragment. A countdown snackbar runs a supplied action when its timer
 * expires, sharing one main-thread handler with the cancel logic. After each resume, a late-alarm
 * check reads the delay recorded in the application object and either shows a snackbar or switches
 * on alternative wakeup.
 */
package com.torlaria.gymup.common.ui.base.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.ThemeManager
import com.torlaria.gymup.common.model.gdrive_gfit.GoogleApiManager
import com.torlaria.gymup.common.ui.base.Enter1ValueBottomFragment
import com.torlaria.gymup.common.ui.base.fragment.MyFragmentInterface
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.databinding.ActivityMainBinding
import com.torlaria.gymup.training.ui.ActiveWorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Subclasses inherit the layout and helpers; every dialog and snackbar here anchors to
 * binding.clRoot, so they are only usable after onCreate has inflated the binding.
 */
abstract class My2Activity(
) : My1Activity() {
    lateinit var binding: ActivityMainBinding
    private var activityThemeId = -1
    /**
     * Set by manageActivityByFragment and read by onFabClicked; null until a fragment registers.
     */
    private var currentFragment: Fragment? = null
    /**
     * Language captured at creation, compared in onResume to detect a language switch made
     * elsewhere.
     */
    private var currActivityLang: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before anything else because checkLateAlarm and the dialog helpers read app.
        app = application as GymupApp
        currActivityLang = LocaleManager.getInstance().getAppLang()

        // The theme must be in place before the layout inflation below, so the inflated views
        // resolve the theme's attributes.
        updateTheme() // must be called before super.onCreate

        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.fab.setOnClickListener {
            onFabClicked()
        }
        // Hidden by default; it only becomes visible once a registered fragment supplies an icon.
        binding.fab.hide()
    }

    override fun onResume() {
        super.onResume()

        // Language and theme are checked separately; recreate rebuilds the activity, so onCreate
        // applies the new values, and the early return skips the alarm check for this pass.
        if (currActivityLang != LocaleManager.getInstance().getAppLang()) {
            recreate()
            return
        }

        if (activityThemeId != ThemeManager.themeId) {
            recreate()
            return
        }

        // The alarm check runs half a second after resume on the main thread, through a separate
        // handler, so the auto-forward cancel never removes it.
        Handler(Looper.getMainLooper()).postDelayed({ checkLateAlarm() }, 500L)
    }

    private fun checkLateAlarm() {
        // diffAlarmTime is in milliseconds; delays below 10 s are ignored. For example, 12_500 ms
        // passes and later gives lateTimeSec = 12.
        if (app.diffAlarmTime < 10_000L) return

        AnalyticManager.logEvent("lateAlarm_lateAlarm_detected", Build.MANUFACTURER)
        AnalyticManager.logEvent("alarm_overdue")

        // Users are notified at most once per hour; while throttled the method returns before the
        // reset at the end, so diffAlarmTime keeps its value.
        if (System.currentTimeMillis() - app.lastAlarmOverdueNotificationTime < TimeUnit.HOURS.toMillis(1)) return

        app.lastAlarmOverdueNotificationTime = System.currentTimeMillis()
        val lateTimeSec = (app.diffAlarmTime / 1000).toInt()
        val isAlternativeWakeup = PrefManager.get().getBoolean("isAlternativeWakeup", false)
        // If alternative wakeup is already on, only a snackbar explains the delay; otherwise the
        // preference is saved as on and mirrored into ActiveWorkoutManager immediately.
        if (isAlternativeWakeup) {
            AnalyticManager.logEvent("lateAlarm_snackbar_shown")
            showLateAlarmSnackbar(lateTimeSec)
        } else {
            AnalyticManager.logEvent("lateAlarm_altWakeup_autoEnabled")

            PrefManager.get().save("isAlternativeWakeup", true)
            ActiveWorkoutManager.alternativeWakeupUsing = true

            val msg = getString(R.string.my2_enabledAlternativeWakeup_msg, lateTimeSec)
            toastLong(msg)
        }

        // Clearing the recorded delay stops the next resume from reporting the same late alarm
        // again.
        app.diffAlarmTime = 0L
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are routed to GoogleApiManager by the request codes defined in the companion
        // object; all other codes are ignored here.
        when (requestCode) {
            REQUEST_CODE_SIGN_IN_DRIVE -> {
                GoogleApiManager.get().onDriveActivityResult(resultCode, data)
            }
            REQUEST_CODE_SIGN_IN_FIT -> {
                GoogleApiManager.get().onFitActivityResult(resultCode, data)
            }
            else -> {
            }
        }
    }

    /**
     * Besides applying the theme, caches its main colors into the public color fields and stores
     * the theme id that onResume compares.
     */
    fun updateTheme() {
        setTheme(ThemeManager.themeId.also {
            activityThemeId = it
        })

        // Each getColor index matches the position in the attribute array, and -1 is returned when
        // an attribute is absent; recycle releases the TypedArray afterwards.
        with(obtainStyledAttributes(TypedValue().data, intArrayOf(
                android.R.attr.textColorPrimary, // 0
                android.R.attr.textColorSecondary, // 1
                android.R.attr.textColorPrimaryInverse, // 2
                R.attr.colorPrimary, // 3
                android.R.attr.windowBackground // 4
        ))) {
            textColorPrimaryColor = getColor(0, -1)
            textColorSecondaryColor = getColor(1, -1)
            textColorPrimaryInverseColor = getColor(2, -1)
            primaryColor = getColor(3, -1)
            windowBackgroundColor = getColor(4, -1)
            recycle()
        }
    }

    /**
     * The snackbar's details action passes the caller's from value on to onLimitationDetails.
     */
    fun showAvailableInProSnackbar(from: String?) {
        Snackbar.make(binding.clRoot, R.string.msg_availableInPRO, BaseTransientBottomBar.LENGTH_SHORT)
                .setAction(R.string.action_details) {
                    onLimitationDetails(from)
                }
                .show()
    }

    fun showHintDialog(hint: String?) {
        MaterialAlertDialogBuilder(this)
                .setMessage(hint)
                .setPositiveButton(R.string.action_ok, null)
                .show()
    }

    private fun showLateAlarmSnackbar(lateTimeSec: Int) {
        Snackbar.make(binding.clRoot, getString(R.string.my2_lateAlarm_msg, lateTimeSec), BaseTransientBottomBar.LENGTH_LONG)
                .setAction(R.string.action_details) {
                    AnalyticManager.logEvent("lateAlarm_snackbar_detailsClicked")
                    showLateAlarmDetailsDialog()
                }
                .show()
    }

    fun showCommonSnackbar(msg: String, btnName: String?, listener: SnackbarListener) {
        Snackbar.make(binding.clRoot, msg, BaseTransientBottomBar.LENGTH_SHORT)
                .setAction(btnName) { listener.onActionClicked() }
                .show()
    }

    /**
     * Second step of the late-alarm flow: allowing continues to the run-in-background dialog.
     */
    private fun showLateAlarmDetailsDialog() {
        AnalyticManager.logEvent("lateAlarm_detailsDlg_shown")
        MaterialAlertDialogBuilder(this)
                .setTitle(R.string.my2_lateAlarm_title)
                .setMessage(R.string.my2_lateAlarm2_msg)
                .setIcon(MyLib.getResIdFromAttr(theme, R.attr.ic_warning))
                .setPositiveButton(R.string.action_allow) { _, _ ->
                    AnalyticManager.logEvent("lateAlarm_detailsDlg_allowClicked")
                    showRunInBackgroundDialog()
                }
                .setNeutralButton(R.string.action_cancel, null)
                .show()
    }

    /**
     * Offers the app details settings screen or a manufacturer-specific help page; the browser
     * intent starts only when checkIntent accepts it.
     */
    fun showRunInBackgroundDialog() {
        AnalyticManager.logEvent("lateAlarm_runInBgDlg_shown")
        MaterialAlertDialogBuilder(this)
                .setTitle(R.string.my2_runInBackground_title)
                .setMessage(R.string.my2_runInBackground_msg)
                .setPositiveButton(R.string.my2_runInBackgroundSettings_action) { _, _ ->
                    AnalyticManager.logEvent("lateAlarm_runInBgDlg_settingsClicked")
                    startActivity(IntentUtils.getAppDetailsIntent(app.packageName))
                }
                .setNeutralButton(R.string.my2_runInBackgroundHelp_action) { _, _ ->
                    AnalyticManager.logEvent("lateAlarm_runInBgDlg_helpClicked")
                    val browserIntent = IntentUtils.getBrowserIntent(MyLib.getDontKillMyAppLink(Build.MANUFACTURER))
                    if (checkIntent(browserIntent)) {
                        startActivity(browserIntent)
                    }
                }
                .show()
    }

    /**
     * The resource-id and no-argument overloads both resolve to a string and delegate to the
     * String version.
     */
    fun showErrorResultDialog(resId: Int) {
        showErrorResultDialog(getString(resId))
    }

    fun showErrorResultDialog() {
        showErrorResultDialog(getString(R.string.error_operationIsNotDone))
    }

    fun showErrorResultDialog(text: String?) {
        MaterialAlertDialogBuilder(this)
                .setTitle(R.string.error_error2)
                .setMessage(text)
                .setIcon(MyLib.getResIdFromAttr(theme, R.attr.ic_warning))
                .setPositiveButton(R.string.action_ok, null)
                .show()
    }

    /**
     * Reconnect calls driveConnect from the driveDisconnect callback, so connecting begins only
     * after the disconnect reports back.
     */
    fun showErrorGoogleDriveDialog() {
        MaterialAlertDialogBuilder(this)
                .setTitle(R.string.error_error2)
                .setMessage(R.string.main_googleDriveError_msg)
                .setIcon(MyLib.getResIdFromAttr(theme, R.attr.ic_warning))
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.action_reconnect) { _, _ ->
                    GoogleApiManager.get().driveDisconnect {
                        GoogleApiManager.get().driveConnect(this, null)
                    }
                }
                .show()
    }

    /**
     * Overloads mirror the error dialog ones and delegate to the String version.
     */
    fun showSuccessResultDialog(resId: Int) {
        showSuccessResultDialog(getString(resId))
    }

    fun showSuccessResultDialog() {
        showSuccessResultDialog(getString(R.string.msg_operationIsDone))
    }

    fun showSuccessResultDialog(text: String?) {
        MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_done)
                .setMessage(text)
                .setPositiveButton(R.string.action_ok, null)
                .show()
    }

    /**
     * Both views are hidden first, so any value other than the two companion constants leaves both
     * hidden.
     */
    fun setVisibilityMode(visibilityMode: Int) {
        binding.navHostFragment.visibility = View.GONE
        binding.bnvNavigation.visibility = View.GONE

        when (visibilityMode) {
            VISIBILITY_MODE_FRAGMENT_WITH_BOTTOM_NAVIGATION -> {
                binding.navHostFragment.visibility = View.VISIBLE
                binding.bnvNavigation.visibility = View.VISIBLE
            }
            VISIBILITY_MODE_FRAGMENT -> {
                binding.navHostFragment.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called when a fragment takes over the screen; a positive icon resource from a
     * MyFragmentInterface fragment shows the button, anything else hides it.
     */
    fun manageActivityByFragment(fragment: Fragment?) {
        currentFragment = fragment

        if (fragment is MyFragmentInterface) {
            val fabImageResourceId = fragment.getFabImageResource()
            if (fabImageResourceId > 0) {
                binding.fab.setImageResource(fabImageResourceId)
                // hide is issued right before show so the button goes through show again with the
                // new icon even if it was already visible.
                binding.fab.hide()
                binding.fab.show()
            } else
                binding.fab.hide()
        } else {
            binding.fab.hide()
        }

        // The 500 ms argument keeps a countdown snackbar started within the last half second, for
        // example one shown just before navigating; older ones are cancelled. Any open action mode
        // is finished.
        hideTimers = false
        cancelAutoForward(true, 500L)
        finishActionMode()
    }

    private fun onFabClicked() {
        // Requires a registered fragment that is still attached to an activity; otherwise only an
        // error toast appears.
        if (currentFragment?.activity == null) {
            toast(R.string.my2_noValidFragment_error)
        } else {
            (currentFragment as MyFragmentInterface).onFabClicked()
        }

    }

    @JvmField
    var primaryColor = 0
    @JvmField
    var textColorPrimaryColor = 0
    @JvmField
    var textColorPrimaryInverseColor = 0
    @JvmField
    var textColorSecondaryColor = 0
    var windowBackgroundColor = 0

    // --------- Auto forward snackbar -------------- start

    protected var hideTimers = false
    /**
     * Only the countdown posts to this handler, which is why cancelAutoForward can clear it with
     * removeCallbacksAndMessages(null).
     */
    internal val autoForwardHandler = Handler(Looper.getMainLooper())
    private var autoForwardSnackbar: Snackbar? = null
    /**
     * Creation time of the current countdown snackbar, used by the maxTimeAlive check; -1 until
     * one is shown.
     */
    private var autoForwardSnackbarTime: Long = -1

    @JvmOverloads
    fun setTitles(title: String, subtitle: String? = null) {
        val actionBar = supportActionBar ?: return  // выходим, если у нас еще нет ActionBar

        actionBar.setTitle(title)
        if (subtitle != null)
            actionBar.setSubtitle(subtitle)
    }

    /**
     * The keyboard is closed through the focused view's window token; with no focused view nothing
     * happens.
     */
    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val view = currentFocus
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * After data is restored, locale, theme and workout state are reset and the activity is
     * recreated so they take effect.
     */
    fun doActionsAfterRestoring() {
        LocaleManager.getInstance().checkAll()
        ThemeManager.resetAppTheme()
        ActiveWorkoutManager.resetEverything()
        recreate()
    }

    interface SnackbarListener {
        fun onActionClicked()
    }

    fun showCommentDialog(savedComment: String?, listener: CommentListener) {
        show1ValueBottomDialog(savedComment, null, getString(R.string.comment_setComment_hint), true, listener)
    }

    /**
     * editedValue pre-fills the sheet with unsaved text, used when it is reopened from the cancel
     * confirmation.
     */
    fun show1ValueBottomDialog(savedValue: String?, editedValue: String?, hint: String?, multiline: Boolean, listener: CommentListener) {
        val fragment: Enter1ValueBottomFragment = Enter1ValueBottomFragment.newInstance(this, savedValue, editedValue)
        fragment.setHint(hint)
        fragment.setMultiline(multiline)
        fragment.setListener(object : Enter1ValueBottomFragment.BottomSheetListener {
            override fun onAddClicked(comment: String) {
                listener.onAddClicked(comment)
            }

            override fun onCancel(newEditedComment: String) {
                // Cancelling without changes just closes; with savedValue null and an empty edit,
                // TextUtils.equals returns false, so the confirmation still appears.
                if (TextUtils.equals(savedValue, newEditedComment)) return
                showCancel1ValueBottomDialog(savedValue, newEditedComment, hint, multiline, listener)
            }
        })
        fragment.show(supportFragmentManager, fragment.tag)
    }

    private fun showCancel1ValueBottomDialog(
            savedComment: String?, editedComment: String, customHint: String?, multiline: Boolean, listener: CommentListener) {
        // Not cancelable, so the user must choose: yes discards the edit, no reopens the sheet
        // with the edited text kept.
        MaterialAlertDialogBuilder(this)
                .setCancelable(false)
                .setTitle(R.string.main_cancelChanging_title)
                .setPositiveButton(R.string.action_yes, null)
                .setNegativeButton(R.string.action_no) { _, _ ->
                    show1ValueBottomDialog(savedComment, editedComment, customHint, multiline, listener)
                }
                .show()
    }

    interface CommentListener {
        fun onAddClicked(comment: String)
    }

    /**
     * Подсказка с таймером, после которого произойдет событие
     */
    fun showAutoActionSnackbar(mainMsg: String, delayInSec: Int, runnable: Runnable) {
        // Any earlier countdown is cancelled first, so only one runs at a time.
        cancelAutoForward(true)
        val endTime = System.currentTimeMillis() + delayInSec * 1000
        val resultSnackbar = Snackbar.make(binding.clRoot, getResultSnackbarMsg(mainMsg, endTime), BaseTransientBottomBar.LENGTH_INDEFINITE)
        resultSnackbar.setAction(R.string.action_cancel) { cancelAutoForward(true) }
        resultSnackbar.show()
        // Ticks once per second, refreshing the remaining time. With delayInSec = 5 the fifth tick
        // reaches endTime, cancels without the cancelled text, then runs the action. If the
        // snackbar was dismissed by other means, isShown is false and the loop stops without
        // running it.
        autoForwardHandler.postDelayed(object : Runnable {
            override fun run() {
                if (!resultSnackbar.isShown) return
                resultSnackbar.setText(getResultSnackbarMsg(mainMsg, endTime))

                // if end of time reached
                if (System.currentTimeMillis() >= endTime) {
                    cancelAutoForward(false)
                    runnable.run()
                } else {
                    autoForwardHandler.postDelayed(this, 1000)
                }
            }
        }, 1000)
        autoForwardSnackbar = resultSnackbar
        // Recorded for the maxTimeAlive comparison in cancelAutoForward.
        autoForwardSnackbarTime = System.currentTimeMillis()
    }

    fun getResultSnackbarMsg(mainMsg: String, endTime: Long): String {
        // Remaining seconds are rounded, not truncated: 2_400 ms left gives 2.4f, shown as 2, and
        // 2_600 ms shows as 3.
        return getString(R.string.main_autoForwardSnackbar_msg, mainMsg, ((endTime - System.currentTimeMillis()) / 1000.0f).roundToInt())
    }

    /**
     * @param isByUser cancel caused by user (show message msg cancelled)
     * @param maxTimeAlive if not null - cancel snackbar only if snackbar is showing more than this time
     */
    private fun cancelAutoForward(isByUser: Boolean, maxTimeAlive: Long? = null) {
        // With maxTimeAlive set, a snackbar younger than that is kept. Before any snackbar exists
        // the stored time is -1, so the check passes and cancelling proceeds.
        if (maxTimeAlive != null && System.currentTimeMillis() < autoForwardSnackbarTime + maxTimeAlive) return
        autoForwardHandler.removeCallbacksAndMessages(null)
        // Pending ticks are removed even when no snackbar is visible; the cancelled text is shown
        // only for user-caused cancels, just before dismissal.
        if (autoForwardSnackbar != null && autoForwardSnackbar!!.isShown) {
            if (isByUser) autoForwardSnackbar!!.setText(R.string.msg_cancelled)
            autoForwardSnackbar!!.dismiss()
            autoForwardSnackbar = null
        }
    }

    fun getAppReleaseNotes(): String {
        val str = java.lang.StringBuilder()
        // Each note from the string array is appended followed by line breaks, separating the
        // notes in the returned text.
        for (note in resources.getStringArray(R.array.releaseNotes)) {
            str.append(
                    """
                     $note
                     
                     
                     """.trimIndent()
            )
        }
        return str.toString()
    }
    // --------- Auto forward snackbar -------------- end

    // ---------- ActionMode ------------------------------ start
    var actionMode: ActionMode? = null
    var actionMode2: android.view.ActionMode? = null
    /**
     * Both the support and the framework action mode are finished, then the references are cleared
     * so a finished mode is never finished again.
     */
    fun finishActionMode() {
        actionMode?.finish()
        actionMode2?.finish()
        actionMode = null
        actionMode2 = null
    }

    companion object {
        /**
         * Request codes matched in onActivityResult for the Drive and Fit sign-in results.
         */
        const val REQUEST_CODE_SIGN_IN_DRIVE: Int = 121
        const val REQUEST_CODE_SIGN_IN_FIT: Int = 122

        /**
         * Values accepted by setVisibilityMode.
         */
        const val VISIBILITY_MODE_FRAGMENT: Int = 4
        const val VISIBILITY_MODE_FRAGMENT_WITH_BOTTOM_NAVIGATION: Int = 5
    }
}
