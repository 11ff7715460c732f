/*
 * Builds the "More" screen, a list of rows that each log a named analytics event through FbManager
 * and then open another screen, a preferences section, a chooser or a dialog. onCreateView
 * inflates the binding, fills in the app info line and hides the upgrade row for full-access
 * users. It wires the click listeners only after that, so every listener can rely on mBinding
 * being set. Taps on the about title go through a counter held in two fields that can unlock a
 * debug mode stored in GymupApp.sIsDebugMode. External links are started only after
 * mAct.checkIntent accepts the intent.
 */
package com.torlaria.gymup.presentation.more

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.data.legacy.FbManager
import com.torlaria.gymup.data.legacy.LocaleManager
import com.torlaria.gymup.data.legacy.monetization.BillingManager2
import com.torlaria.gymup.databinding.FragmentMoreBinding
import com.torlaria.gymup.presentation.base.fragment.MyFragment
import com.torlaria.gymup.presentation.community.CommunityActivity
import com.torlaria.gymup.feature.purchase.presentation.PurchaseActivity
import com.torlaria.gymup.presentation.tools.calcs.CalcsActivity
import com.torlaria.gymup.presentation.tools.timers.TimersActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import java.util.Locale

class MoreFragment : MyFragment() {
    /**
     * Assigned in onCreateView. scrollContentToTop and all listeners read it, so calling them
     * before the view exists throws for an uninitialized lateinit property.
     */
    private lateinit var mBinding: FragmentMoreBinding

    /**
     * Time in milliseconds of the last counted tap on the about title; zero means no streak is in
     * progress.
     */
    private var mLastClickTime: Long = 0
    /**
     * Number of quick taps in the current streak; it is cleared after a pause and after the code
     * dialog opens.
     */
    private var mClicksAmount: Int = 0


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own layoutInflater rather than the passed inflater, and not
        // attached to container; the root is returned to the framework at the end.
        mBinding = FragmentMoreBinding.inflate(layoutInflater)

        // Stays empty for other languages, so the billing code appears in the info line only when
        // the app language is exactly "ru".
        var code = ""
        if (LocaleManager.getInstance().appLang == "ru") {
            code = " - ${BillingManager2.code}"
        }
        // Produces the app name, version status, a version string and the optional billing code,
        // then a new line with the current calendar year, formatted with the default locale.
        val appInfo = String.format(
            Locale.getDefault(), "%s %s %s%s\n© Sample Studio %d",
            getString(R.string.app_name), mAct.versionStatus, "10.73", code, Calendar.getInstance()
                .get(Calendar.YEAR)
        )
        // Wherever a blank argument leaves two spaces side by side, they are reduced to one, so an
        // empty version status turns "Name  X" into "Name X".
        mBinding.tvAppInfo.text = appInfo.replace("  ", " ")

        // Users with full access never see the upgrade row, so its purchase listener can only fire
        // for other users.
        mBinding.llExtendedVersion.visibility = if (mApp.isFullAccess()) View.GONE else View.VISIBLE

        setListeners()
        return mBinding.root
    }

    /**
     * Called through MyFragment to bring the scroll view back to its top with an animation.
     */
    override fun scrollContentToTop() {
        mBinding.nsvRoot.smoothScrollTo(0, 0)
    }

    private fun setListeners() {
        mBinding.llCommunity.setOnClickListener {
            FbManager.logEvent("more_community_clicked")
            startActivity(Intent(mAct, CommunityActivity::class.java))
        }
        mBinding.llCalculators.setOnClickListener {
            FbManager.logEvent("more_calcs_clicked")
            startActivity(CalcsActivity.getIntent(mAct))
        }
        mBinding.llTimers.setOnClickListener {
            FbManager.logEvent("more_timers_clicked")
            startActivity(TimersActivity.getIntent(mAct))
        }
        // The settings rows all open the same PreferencesActivity and differ only in the section
        // key passed to getStartIntent.
        mBinding.llGeneral.setOnClickListener {
            FbManager.logEvent("more_general_clicked")
            startActivity(PreferencesActivity.getStartIntent(mAct, "pref_general"))
        }
        mBinding.llWorkout.setOnClickListener {
            FbManager.logEvent("more_workout_clicked")
            startActivity(PreferencesActivity.getStartIntent(mAct, "pref_training"))
        }
        mBinding.llTimer.setOnClickListener {
            FbManager.logEvent("more_timer_clicked")
            startActivity(PreferencesActivity.getStartIntent(mAct, "pref_timer"))
        }
        mBinding.llExport.setOnClickListener {
            FbManager.logEvent("more_export_clicked")
            startActivity(PreferencesActivity.getStartIntent(mAct, "pref_export"))
        }
        mBinding.llBackup.setOnClickListener {
            FbManager.logEvent("more_backup_clicked")
            startActivity(PreferencesActivity.getStartIntent(mAct, "pref_backup"))
        }
        mBinding.llCorrect.setOnClickListener {
            FbManager.logEvent("more_correct_clicked")
            startActivity(PreferencesActivity.getStartIntent(mAct, "pref_additional"))
        }
        mBinding.tvAboutAppTitle.setOnClickListener {
            // if debug mode is enabled - just notify
            if (GymupApp.sIsDebugMode) Snackbar.make(
                mAct.clRoot,
                "Debug mode is already ON! Use TEST above", Snackbar.LENGTH_LONG
            ).show()
            else {
                // count clicks following each other within 1 second; the 10th opens the debug code dialog
                if (mLastClickTime != 0L && (System.currentTimeMillis() - mLastClickTime >= 1000)) {
                    // A pause of one second or more ends the streak, and this tap only clears both
                    // fields. For example, with taps at 0 ms and 1500 ms, the second tap clears
                    // the streak, and a third tap at 1600 ms counts as one.
                    mLastClickTime = 0
                    mClicksAmount = 0
                } else {
                    // Each quick tap moves the reference time forward, so the one-second window is
                    // measured from the previous tap, not from the first.
                    mLastClickTime = System.currentTimeMillis()
                    mClicksAmount++
                    if (mClicksAmount >= 10) {
                        // Reset before showing the dialog so that further taps start a new streak
                        // instead of opening another dialog on every tap.
                        mClicksAmount = 0
                        showPasswordDialog()
                    }
                }
            }
        }
        mBinding.llAboutApp.setOnClickListener {
            FbManager.logEvent("more_about_clicked")
            showVerHistoryDialog()
        }
        mBinding.llExtendedVersion.setOnClickListener {
            // Two separate events are logged for this one tap.
            FbManager.logEvent("startBuyAct_more")
            FbManager.logEvent("more_pro_clicked")
            startActivity(Intent(mAct, PurchaseActivity::class.java))
        }
        mBinding.llRate.setOnClickListener {
            FbManager.logEvent("more_rate_clicked")
            // Opens the store listing for this package; nothing starts when checkIntent rejects
            // the intent.
            val intent = IntentUtils.getGooglePlayIntent("com.torlaria.gymup")
            if (mAct.checkIntent(intent))
                startActivity(intent)
        }
        mBinding.llShare.setOnClickListener {
            FbManager.logEvent("more_share_clicked")
            showSwitchShareDialog()
        }
        mBinding.llHelp.setOnClickListener {
            FbManager.logEvent("more_help_clicked")
            showSwitchHelpDialog()
        }
        mBinding.llPrivacyPolicy.setOnClickListener {
            FbManager.logEvent("more_privacy_clicked")
            // The policy address is built by appending a fixed path to ConfigManager.land.
            val intent = IntentUtils.getBrowserIntent(ConfigManager.land + "/privacy-policy/")
            if (mAct.checkIntent(intent))
                startActivity(intent)
        }
    }

    private fun showSwitchShareDialog() {
        // The order here defines the indexes handled in the when below: 0 shares the site, 1 the
        // Google Play page and 2 the App Store link.
        val items = arrayOf<CharSequence>(
            getString(R.string.prefAbout_site_action),
            getString(R.string.prefAbout_android_action),
            getString(R.string.prefAbout_iOs_action)
        )
        MaterialAlertDialogBuilder(mAct)
            .setTitle(R.string.prefAboutDialog_shareLink_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setItems(items) { dialog, which ->
                when (which) {
                    0 -> shareLink(ConfigManager.land)
                    1 -> shareLink("https://play.google.com/store/apps/details?id=com.torlaria.gymup")
                    2 -> shareLink(ConfigManager.appStoreUrl)
                }
                // Closes the list after the chosen link has been handed to shareLink.
                dialog.cancel()
            }.show()
    }

    private fun showSwitchHelpDialog() {
        // Indexes 0 to 4 in the when below follow this order, so adding or reordering an item
        // requires updating both.
        val items = arrayOf<CharSequence>(
            getString(R.string.more_faq_action),
            getString(R.string.prefAbout_email_title),
            getString(R.string.more_site_action, ConfigManager.land),
            getString(R.string.more_4pda_action),
            getString(R.string.more_vk_action)
        )
        MaterialAlertDialogBuilder(mAct)
            .setTitle(R.string.more_help_action)
            .setNegativeButton(R.string.action_cancel, null)
            .setItems(items) { dialog, which ->
                when (which) {
                    0 -> {
                        // Users who understand Russian get one FAQ page, and everyone else gets
                        // the other.
                        val faqUrl: String = if (LocaleManager.getInstance().isUserUnderstandsLang("ru")) {
                            "https://faq.example/faq.html"
                        } else {
                            "https://faq.example/eng/faq.html"
                        }
                        val intent = IntentUtils.getBrowserIntent(faqUrl)
                        if (mAct.checkIntent(intent)) {
                            startActivity(intent)
                        }
                    }
                    1 -> {
                        // The email subject repeats the name and version part of the info line,
                        // without the billing code or year, and gets the same double-space
                        // cleanup.
                        val title = String.format(
                            "%s %s %s", getString(R.string.app_name), mAct.versionStatus, "10.73"
                        ).replace("  ", " ")
                        val intent = IntentUtils.getSendEmailIntent(ConfigManager.email, title)
                        if (mAct.checkIntent(intent)) {
                            // Wrapped in a chooser titled with the send-email label so the user
                            // picks the mail app.
                            startActivity(Intent.createChooser(intent, getString(R.string.more_sendEmail_action)))
                        }
                    }
                    2 -> {
                        val intent = IntentUtils.getBrowserIntent(ConfigManager.land)
                        if (mAct.checkIntent(intent)) {
                            startActivity(intent)
                        }
                    }
                    3 -> {
                        val intent = IntentUtils.getBrowserIntent("https://forum.example/topic")
                        if (mAct.checkIntent(intent))
                            startActivity(intent)
                    }
                    4 -> {
                        val intent = IntentUtils.getBrowserIntent("https://community.example/group")
                        if (mAct.checkIntent(intent))
                            startActivity(intent)
                    }
                }
                dialog.cancel()
            }.show()
    }

    /**
     * Shared by all three share choices. It wraps a send-message intent in a chooser titled with
     * the short share label and does nothing when checkIntent rejects the intent.
     */
    private fun shareLink(link: String) {
        val intent = IntentUtils.getSendMsgIntent(link)
        if (mAct.checkIntent(intent)) {
            startActivity(
                Intent.createChooser(
                    intent, getString(R.string.action_shareLinkShort)
                )
            )
        }
    }

    /**
     * Shows the release notes text supplied by the hosting activity in a dialog with a single OK
     * button.
     */
    private fun showVerHistoryDialog() {
        MaterialAlertDialogBuilder(mAct).setTitle(R.string.prefAbout_history_summary)
            .setMessage(mAct.appReleaseNotes)
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    /**
     * Reached only from the counting branch of the about title listener, which runs while debug
     * mode is off.
     */
    private fun showPasswordDialog() {
        val edInput = EditText(mAct)
        // Combining the number class with the password variation gives a digits-only field whose
        // input is masked.
        edInput.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        edInput.requestFocus()
        // Not cancelable, so back presses and outside taps do not dismiss it; only OK or Cancel
        // close it.
        val dialog = AlertDialog.Builder(mAct)
            .setTitle(R.string.debug_inputDebugCode_title)
            .setView(edInput)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (edInput.text.toString() == ConfigManager.debugCode) {
                    // A matching entry sets the app-wide flag, which makes the about title
                    // listener report debug mode instead of counting taps. A wrong entry closes
                    // the dialog with no message.
                    GymupApp.sIsDebugMode = true
                    // Rebuilds the activity's options menu now that the flag has changed.
                    mAct.invalidateOptionsMenu()
                    Toast.makeText(mAct, R.string.debug_debugModeEnabled, Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        // show keyboard when dialog is opened
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // Shown after setSoftInputMode so the keyboard opens together with the dialog.
        dialog.show()
    }

}
