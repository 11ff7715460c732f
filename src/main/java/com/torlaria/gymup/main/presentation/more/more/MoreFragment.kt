/*
 * Builds the "more" screen. onCreateView inflates the binding, builds the about-app text from
 * trainer mode, billing status, expiry and billing code, sets the visibility of two items and then
 * calls setListeners. Most items log an analytics event and navigate with navigateSafe using
 * generated directions. Others open the purchase screen, a browser, a store, an email or a share
 * intent, each started only if act.checkIntent accepts it. Share and help items open list dialogs
 * where the tapped index picks the target. Quick taps on the about title are counted in
 * lastClickTime and clicksAmount to open a code dialog that can set GymupApp.debugMode.
 */
package com.torlaria.gymup.main.presentation.more.more

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.preventInsetsAutoAdding
import com.torlaria.gymup.common.utils.isRuStoreInstalled
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.databinding.FragmentMoreBinding
import com.torlaria.gymup.purchase.domain.AppStatus
import com.torlaria.gymup.purchase.domain.BackendBillingRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.purchase.presentation.PurchaseActivity
import com.torlaria.gymup.user.domain.GetTrainerModeUseCase
import com.torlaria.gymup.user.domain.isPaid
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import org.koin.android.ext.android.inject

/**
 * Fragment is a screen with 'Ещё' section.
 */
class MoreFragment : MyFragment() {
    /**
     * Assigned in onCreateView before setListeners runs. Every listener and dialog reads it, so
     * nothing may touch it before inflation.
     */
    private lateinit var binding: FragmentMoreBinding
    /**
     * Time of the last counted tap on the about title. The value 0 means no tap sequence is
     * running, so the next tap always counts as the first.
     */
    private var lastClickTime: Long = 0
    /**
     * Taps in the current quick sequence. It goes back to 0 when it reaches 10 or when a gap of a
     * second or more breaks the sequence.
     */
    private var clicksAmount = 0

    /**
     * Koin's inject resolves each dependency lazily, on first access, not when the fragment is
     * constructed.
     */
    private val configRepo: ConfigRepo by inject()
    private val analyticRepo: AnalyticRepo by inject()
    private val billingAggregatorRepo: BillingAggregatorRepo by inject()
    private val backendBillingRepo: BackendBillingRepo by inject()
    private val localeRepo: LocaleRepo by inject()
    private val getTrainerModeUseCase: GetTrainerModeUseCase by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflater and container parameters are not used. The binding is inflated from the
        // fragment's own layoutInflater without a parent, and its root is returned.
        binding = FragmentMoreBinding.inflate(layoutInflater)

        binding.mtvAboutApp.apply {
            val sb = StringBuilder()
            sb.append(getString(R.string.app_name))
            val expiredOnMs: Long?
            if (getTrainerModeUseCase.execute().isPaid()) {
                expiredOnMs = backendBillingRepo.trainerModeExpiredOnMs
                sb.append(" Trainer")
            } else {
                // Otherwise the expiry comes from the backend, and the app status picks a
                // superscript marker. For example, ProByGooglePlay gives "<app name> PRO² v11.41 -
                // <code>", and statuses not listed add nothing.
                expiredOnMs = backendBillingRepo.expiredOnMs
                sb.append(
                    when (billingAggregatorRepo.appStatus) {
                        AppStatus.ProByAltApp -> " PRO⁴"
                        AppStatus.ProByBackend -> " PRO³"
                        AppStatus.ProByGooglePlay -> " PRO²"
                        AppStatus.ProByPackage -> " PRO¹"
                        else -> ""
                    }
                )
            }
            sb.append(" v11.41")
            // The billing code shown here is the same value the long click below copies to the
            // clipboard.
            sb.append(" - ${backendBillingRepo.code}")

            expiredOnMs?.let {
                if (it > System.currentTimeMillis()) {
                    sb.append("\n" + getString(R.string.more_paidUntil_msg, it.toHumanDate(requireContext())))
                }
            }
            // The year comes from the device clock when the view is created, so it does not change
            // while the screen stays open.
            sb.append("\n" + "© Acme Studio ${Calendar.getInstance().get(Calendar.YEAR)}")
            setTitle(sb.toString())
        }

        // The item that offers the extended version is hidden once billingAggregatorRepo reports
        // full access.
        binding.mtvExtendedVersion.visibility =
            if (billingAggregatorRepo.isFullAccess()) View.GONE else View.VISIBLE
        // The second rating item appears only when isRuStoreInstalled returns true for this
        // context.
        binding.mtvRateOnRuStore.visibility =
            if (requireContext().isRuStoreInstalled()) View.VISIBLE else View.GONE

        setListeners()

        return binding.root
    }

    private fun setListeners() {
        // The profile item navigates without logging an analytics event.
        binding.mtvProfile.setOnSafeClickListener {
            val direction = MoreFragmentDirections.actionMoreFragmentToProfileFragment()
            findNavController().navigateSafe(direction)
        }
        binding.mtvProfile.setOnSafeClickListener {
            val direction = MoreFragmentDirections.actionMoreFragmentToProfileFragment()
            findNavController().navigateSafe(direction)
        }
        // Each item from here through mtvCorrect logs an event named after itself, then navigates
        // with navigateSafe to its matching generated direction.
        binding.mtvCommunity.setOnSafeClickListener {
            analyticRepo.logEvent("more_community_clicked")
            val direction = MoreFragmentDirections.actionMoreFragmentToCommunityFragment()
            findNavController().navigateSafe(direction)
        }
        binding.mtvCalculators.setOnSafeClickListener {
            analyticRepo.logEvent("more_calcs_clicked")
            val direction = MoreFragmentDirections.actionMoreFragmentToCalcsFragment()
            findNavController().navigateSafe(direction)
        }
        binding.mtvTimers.setOnSafeClickListener {
            analyticRepo.logEvent("more_timers_clicked")
            val direction = MoreFragmentDirections.actionMoreFragmentToTimersFragment()
            findNavController().navigateSafe(direction)
        }
        binding.mtvGeneral.setOnSafeClickListener {
            analyticRepo.logEvent("more_general_clicked")
            val direction = MoreFragmentDirections.actionMoreFragmentToPreferencesGeneralFragment()
            findNavController().navigateSafe(direction)
        }
        binding.mtvWorkout.setOnSafeClickListener {
            analyticRepo.logEvent("more_workout_clicked")
            val direction = MoreFragmentDirections.actionMoreFragmentToPreferencesWorkoutFragment()
            findNavController().navigateSafe(direction)
        }
        binding.mtvTimer.setOnSafeClickListener {
            analyticRepo.logEvent("more_timer_clicked")
            val direction = MoreFragmentDirections.actionMoreFragmentToPreferencesTimerFragment()
            findNavController().navigateSafe(direction)
        }
        binding.mtvWatch.setOnSafeClickListener {
            analyticRepo.logEvent("more_watch_clicked")
            val direction = MoreFragmentDirections.actionMoreFragmentToPreferencesWatchFragment()
            findNavController().navigateSafe(direction)
        }
        binding.mtvExport.setOnSafeClickListener {
            analyticRepo.logEvent("more_export_clicked")
            val direction = MoreFragmentDirections.actionMoreFragmentToPreferencesExportFragment()
            findNavController().navigateSafe(direction)
        }
        binding.mtvBackup.setOnSafeClickListener {
            analyticRepo.logEvent("more_backup_clicked")
            val direction = MoreFragmentDirections.actionMoreFragmentToPreferencesBackupFragment()
            findNavController().navigateSafe(direction)
        }
        binding.mtvCorrect.setOnSafeClickListener {
            analyticRepo.logEvent("more_correct_clicked")
            val direction = MoreFragmentDirections.actionMoreFragmentToPreferencesCorrectionsFragment()
            findNavController().navigateSafe(direction)
        }
        // Uses plain setOnClickListener, unlike the other items, so every tap reaches the counter
        // below.
        binding.tvAboutAppTitle.setOnClickListener {
            // When debug mode is already on, a snackbar is shown and the handler returns before
            // the tap counter changes.
            if (GymupApp.debugMode) {
                Snackbar.make(act.binding.clRoot, "Debug mode is already ON! Use TEST above", Snackbar.LENGTH_LONG)
                    .apply { view.preventInsetsAutoAdding() }
                    .show()
                return@setOnClickListener
            }
            // A tap counts if no sequence is running or if it comes within 1000 ms of the last
            // counted tap. For example, taps at 0, 400 and 900 ms give a count of 3, with
            // lastClickTime set to 900.
            if (lastClickTime == 0L || System.currentTimeMillis() - lastClickTime < 1000) {
                lastClickTime = System.currentTimeMillis()
                clicksAmount++
                if (clicksAmount >= 10) {
                    clicksAmount = 0
                    showPasswordDialog()
                }
            } else {
                // A tap after a gap of a second or more is not counted. It only clears both
                // fields, so the next tap becomes count 1.
                lastClickTime = 0
                clicksAmount = 0
            }
        }
        // A short click opens the version history. The long click below copies the billing code
        // instead.
        binding.mtvAboutApp.setOnSafeClickListener {
            analyticRepo.logEvent("more_about_clicked")
            val directions = MoreFragmentDirections.actionMoreFragmentToVerHistoryFragment()
            findNavController().navigateSafe(directions)
        }
        // Returns false, leaving the long click unconsumed, when the clipboard service is not a
        // ClipboardManager. Otherwise it returns true to consume it.
        binding.mtvAboutApp.setOnLongClickListener {
            // Copy the billing code on long click

            val clipboardManager = act.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                ?: return@setOnLongClickListener false
            val code = backendBillingRepo.code
            val labelMsg = getString(R.string.msg_code)
            // The clip label is the localized msg_code string, and the clip text is the raw
            // billing code.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(labelMsg, code))
            val msg = getString(R.string.msg_copied2, code)
            toast(msg)
            true
        }
        binding.mtvExtendedVersion.setOnSafeClickListener {
            // The purchase-open event is registered with source "more" before the purchase
            // activity starts.
            analyticRepo.registerPurchaseOpen("more")
            analyticRepo.logEvent("more_pro_clicked")
            startActivity(PurchaseActivity.getStartIntent(requireContext()))
        }
        binding.mtvRate.setOnSafeClickListener {
            analyticRepo.logEvent("more_rate_clicked")
            // Builds a store intent for the app's own package. It is started only if
            // act.checkIntent accepts it.
            val intent = IntentUtils.getGooglePlayIntent("com.torlaria.gymup")
            if (act.checkIntent(intent))
                startActivity(intent)
        }
        binding.mtvRateOnRuStore.setOnSafeClickListener {
            // Unlike the other rating item, this one logs no analytics event.
            val intent = IntentUtils.getRuStoreIntent()
            if (act.checkIntent(intent))
                startActivity(intent)
        }
        binding.mtvShare.setOnSafeClickListener {
            analyticRepo.logEvent("more_share_clicked")
            showSwitchShareDialog()
        }
        binding.mtvHelp.setOnSafeClickListener {
            analyticRepo.logEvent("more_help_clicked")
            showSwitchHelpDialog()
        }
        binding.mtvPrivacyPolicy.setOnSafeClickListener {
            analyticRepo.logEvent("more_privacy_clicked")
            // The privacy URL is built from configRepo.host at click time, not at view creation.
            val url = "https://${configRepo.host}/privacy-policy/"
            val intent = IntentUtils.getBrowserIntent(url)
            if (act.checkIntent(intent))
                startActivity(intent)
        }
    }

    /**
     * Shows dialog for choose link for sharing.
     */
    private fun showSwitchShareDialog() {
        // A mutable list is used so the optional store entry can be added as the fourth choice.
        val choices = mutableListOf<CharSequence>(
            getString(R.string.prefAbout_site_action),
            getString(R.string.prefAbout_android_action),
            getString(R.string.prefAbout_iOs_action)
        ).apply {
            if (requireContext().isRuStoreInstalled())
                add(getString(R.string.prefAbout_androidRuStore_action))
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.prefAboutDialog_shareLink_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setItems(choices.toTypedArray()) { dialog: DialogInterface, whichBtn: Int ->
                when (whichBtn) {
                    // Indices follow the order of choices. Index 3 can only be tapped when the
                    // optional store entry was added.
                    0 -> shareLink("https://${configRepo.host}")
                    1 -> shareLink("https://play.google.com/store/apps/details?id=com.torlaria.gymup")
                    2 -> shareLink(configRepo.appStoreUrl)
                    3 -> shareLink("https://apps.rustore.ru/app/com.torlaria.gymup")
                }
                // The dialog is cancelled after any choice, including when shareLink skips
                // launching.
                dialog.cancel()
            }
            .show()
    }

    /**
     * Shows dialog for choose channel for support.
     */
    private fun showSwitchHelpDialog() {
        // The array order fixes what indices 0 to 4 mean in the handler below.
        val choices = arrayOf<CharSequence>(
            getString(R.string.more_faq_action),
            getString(R.string.prefAbout_email_title),
            getString(R.string.more_site_action, "https://${configRepo.host}"),
            getString(R.string.more_4pda_action),
            getString(R.string.more_vk_action)
        )
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.more_help_action)
            .setNegativeButton(R.string.action_cancel, null)
            .setItems(choices) { dialog: DialogInterface, whichBtn: Int ->
                when (whichBtn) {
                    0 -> {
                        // Users who understand Russian get the root FAQ page. Everyone else gets
                        // the page under /eng/.
                        val url = if (localeRepo.isUserUnderstandsLang("ru")) {
                            "https://${configRepo.host}/faq.html"
                        } else {
                            "https://${configRepo.host}/eng/faq.html"
                        }
                        val intent = IntentUtils.getBrowserIntent(url)
                        if (act.checkIntent(intent))
                            startActivity(intent)
                    }
                    1 -> {
                        // Without full access, the middle %s is empty, so "<app name>  11.41" has
                        // its double space collapsed to one by the replace below.
                        val subject = String.format(
                            "%s %s %s",
                            getString(R.string.app_name),
                            if (billingAggregatorRepo.isFullAccess()) "PRO" else "",
                            "11.41"
                        )
                            .replace("  ", " ")
                        // The email goes to configRepo.email. If checkIntent accepts the intent,
                        // it is started through a titled chooser.
                        val intent = IntentUtils.getSendEmailIntent(configRepo.email, subject)
                        if (act.checkIntent(intent))
                            startActivity(
                                Intent.createChooser(intent, getString(R.string.more_sendEmail_action))
                            )
                    }
                    2 -> {
                        val intent = IntentUtils.getBrowserIntent("https://${configRepo.host}")
                        if (act.checkIntent(intent))
                            startActivity(intent)
                    }
                    3 -> {
                        // Opens a fixed forum topic in the browser, under the same checkIntent
                        // guard as the other links.
                        val intent = IntentUtils.getBrowserIntent("https://4pda.to/forum/index.php?showtopic=591917")
                        if (act.checkIntent(intent))
                            startActivity(intent)
                    }
                    4 -> {
                        val intent = IntentUtils.getBrowserIntent("https://vk.com/gymup")
                        if (act.checkIntent(intent))
                            startActivity(intent)
                    }
                }
                dialog.cancel()
            }
            .show()
    }

    /**
     * Shares link in messengers
     */
    private fun shareLink(link: String) {
        // Wraps the link in a send-message intent and shows a chooser with the short share title.
        val intent = IntentUtils.getSendMsgIntent(link)
        if (act.checkIntent(intent))
            startActivity(Intent.createChooser(intent, getString(R.string.action_shareLinkShort)))
    }

    /**
     * Shows AlertDialog that allows enable debug mode.
     */
    private fun showPasswordDialog() {
        val editText = EditText(requireContext()).apply {
            // Numeric input with the password variation, so the typed digits are masked.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            // Focus is requested before the dialog exists. Together with the soft input mode set
            // below, this lets the keyboard appear when the dialog opens.
            requestFocus()
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.debug_inputDebugCode_title)
            .setView(editText)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
                if (editText.text.toString() != configRepo.debugCode) return@setPositiveButton
                // A code that does not match configRepo.debugCode returns early above, and the
                // dialog still closes with debug mode unchanged.
                GymupApp.debugMode = true
                // Runs only after the flag is set, so updateOptionsMenu sees debug mode on.
                updateOptionsMenu()
                toast(R.string.debug_debugModeEnabled)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .apply {
                // The soft input mode is set on the created dialog's window before show, so the
                // keyboard is requested as the dialog appears.
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                show()
            }
    }
}
