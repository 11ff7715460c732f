/*
 * Shows a purchase screen that sells subscriptions and one-time products through Google Play
 * billing, and may point Russian-language users to a web payment page. onCreate first picks one of
 * two sets of product ids from ConfigManager.upperPrice. It then refreshes
 * GooglePlayBillingManager's purchasesMap and skuDetailsMap in a coroutine and fills the price
 * rows from them, sets which rows are visible and wires the click handlers. Each click logs
 * analytics and then starts the billing flow for its id. Every onResume asks
 * BackendBillingManager.checkPro() and shows the success dialog when it returns true. If billing
 * data cannot be loaded, a dialog that cannot be cancelled closes the screen.
 */
package com.torlaria.gymup.purchase.ui

import a.FreeVersion
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.gdrive_gfit.GoogleApiManager
import com.torlaria.gymup.common.ui.base.activity.My1Activity
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.databinding.ActivityBuyBinding
import com.torlaria.gymup.purchase.model.BackendBillingManager
import com.torlaria.gymup.purchase.model.GooglePlayBillingManager
import com.android.billingclient.api.Purchase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.math.roundToInt
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PurchaseActivity : My1Activity() {
    /**
     * Set to true after the browser is opened for web payment, and cleared again in every
     * onResume.
     */
    private var checkProOnResume = false
    private lateinit var binding: ActivityBuyBinding

    /**
     * Play product ids, assigned once in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var target1Month: String
    lateinit var target6Month: String
    lateinit var target1Year: String
    lateinit var targetOnetime: String
    lateinit var targetOnetimeExtra: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBuyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AnalyticManager.logEvent("purchase_purchaseActivityOpened")

        // The two sets share one id: "gold_onetime_v2" is targetOnetime when upperPrice is true,
        // and targetOnetimeExtra when it is false.
        if (ConfigManager.upperPrice) {
            target1Month = "gold_1month_v2"
            target6Month = "gold_6months_v3"
            target1Year = "gold_1year_v4"
            targetOnetime = "gold_onetime_v2"
            targetOnetimeExtra = "gold_onetime_v3"
        } else {
            target1Month = "gold_1month"
            target6Month = "gold_6months_v2"
            target1Year = "gold_1year_v3"
            targetOnetime = "gold_onetime"
            targetOnetimeExtra = "gold_onetime_v2"
        }

        // The ids must be assigned before this call, because fillViews uses them as keys into the
        // billing maps. updateAll returns at once; the price views are filled later, when its
        // coroutine finishes.
        updateAll()
        updateViewsVisibility()
        setListeners()
        suggestWebBillingIfNecessary()
    }

    override fun onResume() {
        super.onResume()
        checkProOnResume = false

        // Runs on every resume, including the first one after onCreate and the return from the
        // browser opened by openWebBilling.
        lifecycleScope.launch {
            val proStatus = BackendBillingManager.checkPro()
            // Only a result equal to true shows the dialog; any other result leaves the screen
            // unchanged.
            if (proStatus == true) {
                AnalyticManager.logEvent("webBilling_successDialog_showed")
                showSuccessDialog()
            }
        }
    }

    /**
     * The three checks run in order, and any failing one skips the dialog: the app language must
     * be "ru", web billing must be allowed, and, when the store check is on, one of the listed
     * store packages must be installed.
     */
    private fun suggestWebBillingIfNecessary() {
        if (LocaleManager.getInstance().getAppLang() != "ru") {
            // не предлагаем веб-оплату, если язык приложения не русский
            return
        }
        if (!ConfigManager.webBillingAllowed) {
            return
        }
        if (ConfigManager.checkStoreForWebBilling && !isLocalStoresInstalled()) {
            return
        }
        showWebBillingSuggestionDialog()
    }

    /**
     * Returns true if either of the two package names is installed.
     */
    private fun isLocalStoresInstalled(): Boolean {
        return MyLib.isAppInstalled(this, "ru.vk.store") || MyLib.isAppInstalled(this, "com.nashstore")
    }

    private fun showWebBillingSuggestionDialog() {
        AnalyticManager.logEvent("webBilling_suggestDialog_showed")

        MaterialAlertDialogBuilder(this).apply {
            setMessage(R.string.purchase_tryWebBilling_msg)
            setPositiveButton(R.string.purchase_openSite_action) { _, _ ->
                AnalyticManager.logEvent("webBilling_suggestDialog_openSiteClicked")
                openWebBilling()
            }
            setNegativeButton(android.R.string.ok, null)
            show()
        }
    }

    /**
     * The browser is opened only when FreeVersion.isFreeVersion() returns true; otherwise the URL
     * is built and dropped.
     */
    private fun openWebBilling() {
        val uriBuilder = Uri.Builder()
        // The Uri.Builder has no scheme or path, so it is used only to percent-encode the query
        // pairs. The email pair is added only when GoogleApiManager reports one.
        uriBuilder.appendQueryParameter("code", BackendBillingManager.code)
        GoogleApiManager.get().email?.let { email ->
            uriBuilder.appendQueryParameter("email", email)
        }

        // encodedQuery returns the already-escaped "code=...&email=..." string, which is appended
        // after the '?'.
        val intent: Intent = IntentUtils.getBrowserIntent(
            "https://fitapp.example/request/payment/?${uriBuilder.build().encodedQuery}"
        )

        if (FreeVersion.isFreeVersion()) {
            startActivity(intent)
            checkProOnResume = true
        }
    }

    /**
     * Both billing callbacks call super first and then reload purchases and prices, so the state
     * labels show the new PENDING or PURCHASED value.
     */
    override fun onPurchasePending() {
        super.onPurchasePending()
        updateAll()
    }

    override fun onPurchaseAcknowledged() {
        super.onPurchaseAcknowledged()
        updateAll()
    }

    /**
     * Purchases are queried before product details, so that fillViews and fillPurchaseState read a
     * current purchasesMap. If either query returns false, the problem dialog is shown and nothing
     * is filled.
     */
    private fun updateAll() {
        lifecycleScope.launch {
            val purchasesResponded = GooglePlayBillingManager.queryPurchases()
            if (!purchasesResponded) {
                // isActive is false once lifecycleScope is cancelled when the activity is
                // destroyed, so no dialog is shown for a screen that has already gone.
                if (isActive) {
                    showProblemDialog()
                }
                return@launch
            }

            val skuDetailsResponded = GooglePlayBillingManager.querySkuDetails()
            if (skuDetailsResponded) {
                fillViews()
                // Runs only after the views are filled, and only when both queries succeeded.
                GooglePlayBillingManager.checkIfProByActivePurchases()
            } else {
                if (isActive) {
                    showProblemDialog()
                }
                return@launch
            }
        }
    }

    /**
     * With the support switch on, only the 1-month and extra one-time rows show. With it off, the
     * one-time row depends on ConfigManager.showOneTimeVariant and the pro-version row on
     * FreeVersion.isFreeVersion(). The extra row is always hidden in that mode.
     */
    private fun updateViewsVisibility() {
        if (binding.swSupportDeveloper.isChecked) {
            binding.ll1monthSection.visibility = View.VISIBLE
            binding.ll6monthSection.visibility = View.GONE
            binding.ll1yearSection.visibility = View.GONE
            binding.llOnetimeSection.visibility = View.GONE
            binding.llOnetimeExtraSection.visibility = View.VISIBLE
            binding.llProVersionSection.visibility = View.GONE
        } else {
            binding.ll1monthSection.visibility = View.VISIBLE
            binding.ll6monthSection.visibility = View.VISIBLE
            binding.ll1yearSection.visibility = View.VISIBLE
            binding.llOnetimeExtraSection.visibility = View.GONE
            binding.llOnetimeSection.visibility = if (ConfigManager.showOneTimeVariant) View.VISIBLE else View.GONE
            binding.llProVersionSection.visibility = if (FreeVersion.isFreeVersion()) View.VISIBLE else View.GONE
        }
    }

    private fun setListeners() {
        binding.ivClose.setOnClickListener {
            finish()
        }

        // Each product row logs the shared "variantAny" event and then its own event, before the
        // billing flow is launched in lifecycleScope.
        binding.ll1monthSection.setOnClickListener {
            AnalyticManager.logEvent("purchase_variantAny_clicked")
            AnalyticManager.logEvent("purchase_variant1month_clicked")

            lifecycleScope.launch {
                GooglePlayBillingManager.launchBillingFlow(this@PurchaseActivity, target1Month)
            }
        }

        binding.ll6monthSection.setOnClickListener {
            AnalyticManager.logEvent("purchase_variantAny_clicked")
            AnalyticManager.logEvent("purchase_variant6month_clicked")

            lifecycleScope.launch {
                GooglePlayBillingManager.launchBillingFlow(this@PurchaseActivity, target6Month)
            }
        }

        binding.ll1yearSection.setOnClickListener {
            AnalyticManager.logEvent("purchase_variantAny_clicked")
            AnalyticManager.logEvent("purchase_variant1year_clicked")

            lifecycleScope.launch {
                GooglePlayBillingManager.launchBillingFlow(this@PurchaseActivity, target1Year)
            }
        }

        binding.llOnetimeSection.setOnClickListener {
            AnalyticManager.logEvent("purchase_variantAny_clicked")
            AnalyticManager.logEvent("purchase_variantOneTime_clicked")

            lifecycleScope.launch {
                GooglePlayBillingManager.launchBillingFlow(this@PurchaseActivity, targetOnetime)
            }
        }

        binding.llOnetimeExtraSection.setOnClickListener {
            AnalyticManager.logEvent("purchase_variantAny_clicked")
            AnalyticManager.logEvent("purchase_variantOneTimeExtra_clicked")

            lifecycleScope.launch {
                GooglePlayBillingManager.launchBillingFlow(this@PurchaseActivity, targetOnetimeExtra)
            }
        }

        binding.llProVersionSection.setOnClickListener {
            AnalyticManager.logEvent("purchase_variantAny_clicked")
            AnalyticManager.logEvent("purchase_variantProVersion_clicked")

            // Builds a Play Store intent for a separate package with a referrer tag; it is started
            // only when FreeVersion.isFreeVersion() returns true.
            val intent = IntentUtils.getGooglePlayIntent(
                "com.torlaria.gymup_pro",
                "fromFreeVersion"
            )

            if (FreeVersion.isFreeVersion()) {
                startActivity(intent)
            }
        }

        // The new checked state is not passed on; updateViewsVisibility reads the switch itself.
        binding.swSupportDeveloper.setOnCheckedChangeListener { _, _ ->
            AnalyticManager.logEvent("purchase_supportDeveloper_clicked")
            updateViewsVisibility()
        }
    }

    /**
     * For each id, a missing entry in skuDetailsMap shows the error text in the price views and
     * leaves the purchase-state label as it was. A present entry fills the price views and then
     * the purchase state.
     */
    private fun fillViews() {
        GooglePlayBillingManager.skuDetailsMap[target1Month].let {
            if (it == null) {
                binding.tv1monthPrice.setText(R.string.error_error2)
            } else {
                binding.tv1monthPrice.text = getString(R.string.purchase_1monthPrice2_msg, it.price)
                fillPurchaseState(binding.tv1monthPurchaseState, target1Month)
            }
        }

        GooglePlayBillingManager.skuDetailsMap[target6Month].let {
            if (it == null) {
                binding.tv6monthPrice.setText(R.string.error_error2)
                binding.tv6monthPricePerMonth.setText(R.string.error_error2)
            } else {
                binding.tv6monthPrice.text = getString(R.string.purchase_6monthPrice_msg, it.price)
                // Example: priceAmountMicros 2_990_000_000 gives 2990, and 2990 / 6 = 498.33,
                // which getMonthlyPrice shows as "499".
                val monthlyAmount1 = it.priceAmountMicros / 1_000_000f                 // convert micros to normal values
                val monthlyAmount = monthlyAmount1 / 6                          // 6 months
                val monthlyPrice: String = getMonthlyPrice(monthlyAmount)
                binding.tv6monthPricePerMonth.text =
                    getString(R.string.purchase_pricePerMonth_msg, monthlyPrice)
                fillPurchaseState(binding.tv6monthPurchaseState, target6Month)
            }
        }

        GooglePlayBillingManager.skuDetailsMap[target1Year].let {
            if (it == null) {
                binding.tv1yearPrice.setText(R.string.error_error2)
                binding.tv1yearPricePerMonth.setText(R.string.error_error2)
            } else {
                binding.tv1yearPrice.text = getString(R.string.purchase_1yearPrice_msg, it.price)
                // Example: 59_990_000 micros gives 59.99, and 59.99 / 12 is about 4.999, which is
                // under 10. It rounds to 50 tenths, so getMonthlyPrice shows "5.0".
                val monthlyAmount1 = it.priceAmountMicros / 1_000_000f                 // convert micros to normal values
                val monthlyAmount = monthlyAmount1 / 12                         // 12 months
                val monthlyPrice: String = getMonthlyPrice(monthlyAmount)
                binding.tv1yearPricePerMonth.text =
                    getString(R.string.purchase_pricePerMonth_msg, monthlyPrice)
                fillPurchaseState(binding.tv1yearPurchaseState, target1Year)
            }
        }

        GooglePlayBillingManager.skuDetailsMap[targetOnetime].let {
            if (it == null) {
                binding.tvOnetimePrice.setText(R.string.error_error2)
            } else {
                binding.tvOnetimePrice.text = getString(R.string.purchase_onetimePrice_msg, it.price)
                fillPurchaseState(binding.tvOnetimePurchaseState, targetOnetime)
            }
        }

        GooglePlayBillingManager.skuDetailsMap[targetOnetimeExtra].let {
            if (it == null) {
                binding.tvOnetimeExtraPrice.setText(R.string.error_error2)
            } else {
                binding.tvOnetimeExtraPrice.text = getString(R.string.purchase_onetimePrice_msg, it.price)
                fillPurchaseState(binding.tvOnetimeExtraPurchaseState, targetOnetimeExtra)
            }
        }
    }

    /**
     * The label is hidden first. It stays hidden when purchasesMap has no purchase for the sku.
     * Otherwise it shows green for PURCHASED, blue for PENDING, and red for any other state.
     */
    private fun fillPurchaseState(tvState: TextView, sku: String) {
        tvState.visibility = View.GONE
        val purchase = GooglePlayBillingManager.purchasesMap[sku] ?: return
        tvState.visibility = View.VISIBLE
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                tvState.setText(R.string.purchase_purchasedState_msg)
                tvState.setTextColor(ContextCompat.getColor(this, R.color.green))
            }
            Purchase.PurchaseState.PENDING -> {
                tvState.setText(R.string.purchase_pendingState_msg)
                tvState.setTextColor(ContextCompat.getColor(this, R.color.blue))
            }
            else -> {
                tvState.setText(R.string.purchase_unknownState_msg)
                tvState.setTextColor(Color.RED)
            }
        }
    }

    /**
     * The branches are checked in order. Whole values print without decimals, e.g. 3000 / 6 =
     * 500.0 gives "500". Other values of 10 or more are raised to the next integer. Values below
     * 10 are rounded to one decimal, and that result always prints one decimal digit, even ".0".
     */
    private fun getMonthlyPrice(exactPricePerMonth: Float): String {
        val exactPricePerMonthIntPart = exactPricePerMonth.toInt()

        val monthlyPrice: String
        // 5.0 -> 5
        if (exactPricePerMonth - exactPricePerMonthIntPart == 0f) {
            monthlyPrice = exactPricePerMonthIntPart.toString()
        }
        // 15.6 -> 16
        else if (exactPricePerMonth >= 10) {
            monthlyPrice = (exactPricePerMonthIntPart + 1).toString()
        }
        // 5.63 -> 5.6
        else {
            // For example, 5.63 times 10 is 56.3, which rounds to 56, and 56 / 10f gives "5.6".
            monthlyPrice =
                ((exactPricePerMonth * 10).roundToInt() / 10f).toString()        // 1 decimal digit
        }
        return monthlyPrice
    }

    /**
     * Called when a billing query returns false, while the coroutine is still active.
     */
    private fun showProblemDialog() {
        AnalyticManager.logEvent("purchase_problemDialogShowed")

        MaterialAlertDialogBuilder(this).apply {
            setMessage(R.string.purchase_noGPConnection_error)
            // The only way out of the dialog is OK, and OK finishes the activity. This means the
            // purchase screen is never left on screen with unfilled prices after a failed query.
            setCancelable(false)
            setPositiveButton(android.R.string.ok) { _, _ ->
                finish()
            }
            show()
        }
    }
}
