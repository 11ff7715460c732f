/*
 * Builds the "More" screen: a header summarising the user's paid status and billing code, plus
 * rows that log an analytics event and then navigate or launch external intents for settings,
 * tools, purchase, rating, sharing and help. onCreateView inflates the binding, fills the header
 * and sets row visibility, then calls setListeners, so the binding exists before any listener can
 * run. The header title also unlocks debug mode: ten taps, each less than a second after the last,
 * open a numeric code dialog, and a matching code sets the global Environment.debugMode flag. The
 * share and help dialogs pick their action by item index, so the order of the list must match the
 * order of the when branches.
 */
package com.torlaria.gymup.feature.main.presentation.more.more

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.Environment
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.isRuStoreInstalled
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.appcore.utils.preventInsetsAutoAdding
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentMoreBinding
import com.torlaria.gymup.feature.purchase.domain.AppStatus
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.purchase.domain.BackendBillingProvider
import com.torlaria.gymup.feature.purchase.presentation.PurchaseActivity
import com.torlaria.gymup.feature.user.domain.GetTrainerModeUseCase
import com.torlaria.gymup.feature.user.domain.isPaid
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import org.koin.android.ext.android.inject
import java.util.Calendar

class MoreFragment : MyFragment() {
    private val configProvider: ConfigProvider by inject()
    private val analyticManager: AnalyticManager by inject()
    private val appStatusProvider: AppStatusProvider by inject()
    private val backendBillingProvider: BackendBillingProvider by inject()
    private val localeManager: LocaleManager by inject()
    private val getTrainerModeUseCase: GetTrainerModeUseCase by inject()

    /**
     * Read once when the fragment is constructed. Every link, email address and debug code below
     * uses this snapshot.
     */
    private var config = configProvider.config
    /**
     * Time of the previous tap on the header title. 0 means no tap series is in progress.
     */
    private var lastClickTime: Long = 0
    /**
     * Number of taps in the current series. It is reset after ten taps or after a pause.
     */
    private var clicksAmount = 0
    private lateinit var binding: FragmentMoreBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The one-argument inflate uses the fragment's layoutInflater and ignores container. The
        // root is not attached here, because returning it is enough.
        binding = FragmentMoreBinding.inflate(layoutInflater)

        binding.mtvAboutApp.apply {
            val sb = StringBuilder()
            sb.append(getString(R.string.app_name))
            // Trainer mode takes priority. When it is paid, the header shows " Trainer" and the
            // trainer expiry, and the AppStatus suffix is skipped.
            val isTrainer = getTrainerModeUseCase.execute().isPaid
            val expiredOnMs: Long?
            if (isTrainer) {
                expiredOnMs = backendBillingProvider.trainerModeExpiredOnMs
                sb.append(" Trainer")
            } else {
                expiredOnMs = backendBillingProvider.expiredOnMs
                // The superscript digit tells the PRO sources apart in the header, and Free adds
                // nothing. Because this when is used as an expression, it must cover every
                // AppStatus case.
                val startText = when (appStatusProvider.getAppStatus()) {
                    AppStatus.Free -> ""
                    AppStatus.ProByPackage -> " PRO¹"
                    AppStatus.ProByGooglePlay -> " PRO²"
                    AppStatus.ProByBackend -> " PRO³"
                    AppStatus.ProByAltApp -> " PRO⁴"
                }
                sb.append(startText)
            }
            sb.append(" v11.47")
            // This is the same billing code that a long press on this row copies to the clipboard.
            sb.append(" - ${backendBillingProvider.code}")
            // The paid-until line appears only for a future expiry. A null value or a time already
            // passed omits it. For example, an expiry one day ahead adds the formatted date, while
            // one an hour ago adds nothing.
            if (expiredOnMs != null && expiredOnMs > System.currentTimeMillis()) {
                val paidUntilS = getString(R.string.more_paidUntil_msg, expiredOnMs.toHumanDate(requireContext()))
                sb.append("\n$paidUntilS")
            }
            // The year comes from the device calendar when the view is created.
            val endText = "© Demo Studio ${Calendar.getInstance().get(Calendar.YEAR)}"
            sb.append("\n${endText}")
            title = sb.toString()
        }
        // The purchase row is hidden once the app has full access. The store-rating row below is
        // shown only when that store app is installed.
        binding.mtvExtendedVersion.visibility = if (appStatusProvider.isFullAccess()) View.GONE else View.VISIBLE
        binding.mtvRateOnRuStore.visibility = if (requireContext().isRuStoreInstalled()) View.VISIBLE else View.GONE

        setListeners()
        return binding.root
    }

    private fun setListeners() {
        // Unlike most rows, the profile row logs no analytics event before it navigates.
        binding.mtvProfile.setOnSafeClickListener {
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToProfileFragment()
            )
        }
        binding.mtvProfile.setOnSafeClickListener {
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToProfileFragment()
            )
        }
        binding.mtvCommunity.setOnSafeClickListener {
            // Each navigation row logs its own event name first and then calls navigateSafe with
            // the generated direction.
            analyticManager.logEvent("more_community_clicked")
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToCommunityFragment()
            )
        }
        binding.mtvCalculators.setOnSafeClickListener {
            analyticManager.logEvent("more_calcs_clicked")
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToCalcsFragment()
            )
        }
        binding.mtvTimers.setOnSafeClickListener {
            analyticManager.logEvent("more_timers_clicked")
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToTimersFragment()
            )
        }
        binding.mtvGeneral.setOnSafeClickListener {
            analyticManager.logEvent("more_general_clicked")
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToPreferencesGeneralFragment()
            )
        }
        binding.mtvWorkout.setOnSafeClickListener {
            analyticManager.logEvent("more_workout_clicked")
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToPreferencesWorkoutFragment()
            )
        }
        binding.mtvTimer.setOnSafeClickListener {
            analyticManager.logEvent("more_timer_clicked")
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToPreferencesTimerFragment()
            )
        }
        binding.mtvWatch.setOnSafeClickListener {
            analyticManager.logEvent("more_watch_clicked")
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToPreferencesWatchFragment()
            )
        }
        binding.mtvExport.setOnSafeClickListener {
            analyticManager.logEvent("more_export_clicked")
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToPreferencesExportFragment()
            )
        }
        binding.mtvBackup.setOnSafeClickListener {
            analyticManager.logEvent("more_backup_clicked")
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToPreferencesBackupFragment()
            )
        }
        binding.mtvCorrect.setOnSafeClickListener {
            analyticManager.logEvent("more_correct_clicked")
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToPreferencesCorrectionsFragment()
            )
        }
        // Hidden unlock gesture. Each tap updates lastClickTime and clicksAmount, and the tenth
        // tap in one series opens the code dialog.
        binding.tvAboutAppTitle.setOnClickListener {
            // Включение debug-режима
            if (Environment.debugMode) {
                val snackbar = Snackbar.make(
                    uiHelper.rootView,
                    "Debug mode is already ON! Use TEST above",
                    Snackbar.LENGTH_SHORT
                )
                snackbar.view.preventInsetsAutoAdding()
                snackbar.show()
                return@setOnClickListener
            }
            // A gap of one second or more ends the series. That tap only resets both counters and
            // is not counted itself, so the next tap starts again at one. For example, nine quick
            // taps followed by a 1.5 s pause leave clicksAmount at 0.
            if (lastClickTime != 0L && System.currentTimeMillis() - lastClickTime >= 1000) {
                lastClickTime = 0
                clicksAmount = 0
                return@setOnClickListener
            }
            lastClickTime = System.currentTimeMillis()
            // Pre-increment counts this tap. On the tenth tap the counter resets before the dialog
            // opens, but lastClickTime stays set, so a quick further tap starts a new series
            // rather than being rejected.
            if (++clicksAmount >= 10) {
                clicksAmount = 0
                showPasswordDialog()
            }
        }

        // A short tap opens the version history. A long press on the same row copies the billing
        // code instead.
        binding.mtvAboutApp.setOnSafeClickListener {
            analyticManager.logEvent("more_about_clicked")
            findNavController().navigateSafe(
                MoreFragmentDirections.actionMoreFragmentToVerHistoryFragment()
            )
        }

        binding.mtvAboutApp.setOnLongClickListener {
            // If the clipboard service can't be obtained as a ClipboardManager, this returns
            // false, so the long press is not consumed.
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                ?: return@setOnLongClickListener false
            val code = backendBillingProvider.code
            val clip = ClipData.newPlainText(getString(R.string.msg_code), code)
            clipboard.setPrimaryClip(clip)
            val message = getString(R.string.msg_copied2, code)
            toast(message)
            // Returning true consumes the long press, so Android does not also deliver the short
            // click.
            true
        }

        binding.mtvExtendedVersion.setOnSafeClickListener {
            // Registers the purchase screen as opened from "more" before logging the click and
            // starting PurchaseActivity.
            analyticManager.registerPurchaseOpen("more")
            analyticManager.logEvent("more_pro_clicked")
            startActivity(PurchaseActivity.getStartIntent(requireContext()))
        }
        binding.mtvRate.setOnSafeClickListener {
            analyticManager.logEvent("more_rate_clicked")
            val i: Intent = IntentUtils.getGooglePlayIntent("com.torlaria.gymup")
            // Each external intent is started only when checkIntent returns true. Otherwise the
            // tap does nothing.
            if (checkIntent(i)) {
                startActivity(i)
            }
        }
        // Rating on this store logs no analytics event, unlike the rate row above.
        binding.mtvRateOnRuStore.setOnSafeClickListener {
            val i: Intent = IntentUtils.getRuStoreIntent()
            if (checkIntent(i)) {
                startActivity(i)
            }
        }
        binding.mtvShare.setOnSafeClickListener {
            analyticManager.logEvent("more_share_clicked")
            showSwitchShareDialog()
        }
        binding.mtvHelp.setOnSafeClickListener {
            analyticManager.logEvent("more_help_clicked")
            showSwitchHelpDialog()
        }
        binding.mtvPrivacyPolicy.setOnSafeClickListener {
            analyticManager.logEvent("more_privacy_clicked")
            // The privacy URL is built from the host in the config snapshot.
            val url = "https://" + config.host + "/privacy-policy/"
            val i: Intent = IntentUtils.getBrowserIntent(url)
            if (checkIntent(i)) {
                startActivity(i)
            }
        }
    }

    private fun showSwitchShareDialog() {
        // List position is the action key: 0 is the site, 1 the Play listing, 2 the App Store URL
        // from config and 3 the RuStore page. Item 3 is appended only when RuStore is installed,
        // so branch 3 can be reached only then.
        val items = mutableListOf(
            getString(R.string.prefAbout_site_action),
            getString(R.string.prefAbout_android_action),
            getString(R.string.prefAbout_iOs_action),
        )
        if (requireContext().isRuStoreInstalled())
            items += getString(R.string.prefAbout_androidRuStore_action)

        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.prefAboutDialog_shareLink_title)
            setNegativeButton(R.string.action_cancel, null)
            // Every choice cancels the dialog after its share intent has been attempted. The
            // Cancel button has a null listener and simply dismisses it.
            setItems(items.toTypedArray()) { dialog, item ->
                when (item) {
                    0 -> shareLink("https://${config.host}")
                    1 -> shareLink("https://play.google.com/store/apps/details?id=com.torlaria.gymup")
                    2 -> shareLink(config.appStoreUrl)
                    3 -> shareLink("https://apps.rustore.ru/app/com.torlaria.gymup")
                }
                dialog.cancel()
            }
            show()
        }
    }

    private fun showSwitchHelpDialog() {
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.more_help_action)
            setNegativeButton(R.string.action_cancel, null)
            // Five fixed items. Their order matches branches 0 to 4 below, so inserting an item
            // means renumbering the branches.
            setItems(
                arrayOf(
                    getString(R.string.more_faq_action),
                    getString(R.string.prefAbout_email_title),
                    getString(R.string.more_site_action, "https://${config.host}"),
                    getString(R.string.more_4pda_action),
                    getString(R.string.more_vk_action),
                )
            ) { dialog, item ->
                when (item) {
                    0 -> {
                        // Uses the Russian FAQ page when the user understands "ru", and otherwise
                        // the English page under /eng/.
                        val url =
                            if (localeManager.isUserUnderstandsLang("ru"))
                                "https://${config.host}/faq.html"
                            else
                                "https://${config.host}/eng/faq.html"
                        val i = IntentUtils.getBrowserIntent(url)
                        if (checkIntent(i))
                            startActivity(i)
                    }

                    1 -> {
                        // The subject is the app name, "PRO" or an empty string, and the version.
                        // When PRO is empty the format leaves two adjacent spaces, and replace
                        // collapses them to one.
                        val subject = String.format(
                            "%s %s %s",
                            getString(R.string.app_name),
                            if (appStatusProvider.isFullAccess()) "PRO" else "",
                            "11.47"
                        ).replace("  ", " ")

                        // The email intent is addressed to config.email and shown through a
                        // chooser titled with the send-email string.
                        val i = IntentUtils.getSendEmailIntent(config.email, subject)
                        if (checkIntent(i)) {
                            startActivity(
                                Intent.createChooser(
                                    i, getString(R.string.more_sendEmail_action)
                                )
                            )
                        }
                    }

                    2 -> {
                        val i = IntentUtils.getBrowserIntent("https://${config.host}")
                        if (checkIntent(i))
                            startActivity(i)
                    }

                    // Opens a fixed forum topic in the browser.
                    3 -> {
                        val i = IntentUtils.getBrowserIntent("https://4pda.to/forum/index.php?showtopic=591917")
                        if (checkIntent(i))
                            startActivity(i)
                    }

                    // Opens a fixed community page in the browser.
                    4 -> {
                        val i = IntentUtils.getBrowserIntent("https://vk.com/gymup")
                        if (checkIntent(i))
                            startActivity(i)
                    }
                }
                dialog.cancel()
            }
            show()
        }
    }

    private fun shareLink(reference: String) {
        // Wraps the send-message intent in a chooser, so the user picks the target app each time.
        val i = IntentUtils.getSendMsgIntent(reference)
        if (checkIntent(i)) {
            startActivity(Intent.createChooser(i, getString(R.string.action_shareLinkShort)))
        }
    }

    private fun showPasswordDialog() {
        // Numeric password-style input, so digits are masked. The view is focused before the
        // dialog shows it.
        val et = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            requestFocus()
        }
        // Not cancelable, so back presses and outside taps don't close it. Only OK or Cancel do.
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.debug_inputDebugCode_title)
            .setView(et)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (et.text.toString() != config.debugCode) return@setPositiveButton
                // Sets the process-wide debug flag, rebuilds the options menu and confirms with a
                // toast.
                Environment.debugMode = true
                updateOptionsMenu()
                toast(R.string.debug_debugModeEnabled)
            }
            .setNegativeButton(android.R.string.cancel, null)
        val dialog = builder.create()
        // Asks for the soft keyboard to be visible when the dialog opens. This is set on the
        // created dialog's window before show.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
        dialog.show()
    }
}
