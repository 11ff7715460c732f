/*
 * Shows the paid-upgrade screen and runs whichever payment path the purchase-flow use case picks:
 * Google Play products, a payment web page, a companion app in the store, or a no-payment notice.
 * The flow is read once when the activity is built, and updateAllViews shows the matching section
 * and, for Google Play, loads purchases and product details before fillViews writes prices and
 * purchase states. Clicks on product rows start the billing flow through the Google Play repo,
 * which reports back through billingListener; that listener is registered in onCreate and removed
 * in onDestroy. When the user leaves for a browser or the store, a flag is set, and onResume
 * checks whether the upgrade is now active.
 */
package com.torlaria.gymup.purchase.presentation

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.BaseActivity
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.allowLinkOpeningOnTap
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.databinding.ActivityBuyBinding
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.purchase.domain.AppStatus
import com.torlaria.gymup.purchase.domain.BackendBillingRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.purchase.domain.GetPurchaseFlowUseCase
import com.torlaria.gymup.purchase.domain.GooglePlayBillingRepo
import com.torlaria.gymup.purchase.domain.PurchaseFlow
import com.android.billingclient.api.ProductDetails
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.math.roundToInt
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Purchase pro options screen.
 */
class PurchaseActivity : BaseActivity() {

    /**
     * All dependencies come from Koin through lazy inject delegates, so each is resolved on first
     * use rather than when the activity is built.
     */
    private val configRepo by inject<ConfigRepo>()
    private val googlePlayBillingRepo by inject<GooglePlayBillingRepo>()
    private val backendBillingRepo by inject<BackendBillingRepo>()
    private val localeRepo by inject<LocaleRepo>()
    private val profileRepo by inject<ProfileRepo>()
    private val billingAggregatorRepo by inject<BillingAggregatorRepo>()
    private val getPurchaseFlowUseCase by inject<GetPurchaseFlowUseCase>()

    /**
     * Set in onCreate; every view method reads it, so none may run before onCreate.
     */
    private lateinit var binding: ActivityBuyBinding

    // set after the payment site has been opened
    private var checkProByBackendOnResume = false
    // set after the companion app page has been opened
    private var checkProByAltAppOnResume = false

    /**
     * Runs while the activity is being built, which resolves the injected use case at that point;
     * the flow stays fixed for the life of the activity and is not recomputed on resume.
     */
    private val purchaseFlow = getPurchaseFlowUseCase.execute()

    /**
     * Each target picks a product ID by the config's upperPrice switch; the same ID is the key
     * into productDetailsMap and purchasesMap and is what launchBillingFlow gets, so a renamed ID
     * must change in both places together.
     */
    private val target1Month by lazy {
        if (configRepo.upperPrice) "gold_1month_v2"
        else "gold_1month"
    }
    private val target6Month by lazy {
        if (configRepo.upperPrice) "gold_6months_v3"
        else "gold_6months_v2"
    }
    private val target1Year by lazy {
        if (configRepo.upperPrice) "gold_1year_v4"
        else "gold_1year_v3"
    }
    private val targetOnetime by lazy {
        if (configRepo.upperPrice) "gold_onetime_v2"
        else "gold_onetime"
    }
    private val targetOnetimeExtra by lazy {
        if (configRepo.upperPrice) "gold_onetime_v3"
        else "gold_onetime_v2"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent dark system bars let the content draw behind them; addInsetsToView below
        // pads llContent so it is not covered.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )
        binding = ActivityBuyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        addInsetsToView(binding.llContent)

        analyticRepo.logEvent("purchase_purchaseActivityOpened")
        // Listeners are set before updateAllViews because that method reads the support-developer
        // switch state to pick which product rows to show.
        setListeners()
        updateAllViews()

        // Registered after the first data request is launched; a purchase callback before this
        // point would not be seen by this activity.
        googlePlayBillingRepo.addListener(billingListener)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the check, so one trip to the web page triggers only one
        // backend query.
        if (checkProByBackendOnResume) {
            checkProByBackendOnResume = false
            lifecycleScope.launch {
                // checkPro returns a nullable result, so only an explicit true counts as success;
                // null or false shows nothing.
                val hasActivePRoSubscription = backendBillingRepo.checkPro()
                if (hasActivePRoSubscription == true) {
                    analyticRepo.logEvent("altApp_successDialog_showed")
                    showSuccessPaymentDialog()
                }
            }
        }
        else if (checkProByAltAppOnResume && billingAggregatorRepo.appStatus == AppStatus.ProByAltApp) {
            showSuccessPaymentDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addListener in onCreate so the repo does not keep calling into a destroyed
        // activity.
        googlePlayBillingRepo.removeListener(billingListener)
    }

    /**
     * Update all views depending on current [PurchaseFlow].
     */
    private fun updateAllViews() {
        // All four sections are hidden first so exactly one, or none for an unlisted flow, ends up
        // visible.
        binding.llGooglePlaySection.isVisible = false
        binding.llTinkoffSection.isVisible = false
        binding.llCompanionAppSection.isVisible = false
        binding.llNoPaymentSection.isVisible = false

        when(purchaseFlow) {
            PurchaseFlow.GOOGLE_PLAY_BILLING -> {
                binding.llGooglePlaySection.isVisible = true
                requestGooglePlayDataAndUpdateViews()
                updateGooglePlayViewsVisibility()
            }
            PurchaseFlow.GOOGLE_PLAY_BILLING_WITH_WEB_BILLING_SUGGESTION -> {
                binding.llGooglePlaySection.isVisible = true
                requestGooglePlayDataAndUpdateViews()
                updateGooglePlayViewsVisibility()
                // Same Google Play setup as the branch above, with a dialog on top offering the
                // payment web page.
                showWebBillingSuggestionDialog()
            }
            PurchaseFlow.WEB_BILLING -> {
                binding.llTinkoffSection.isVisible = true
                setAllMethodsHint(binding.tvTinkoffHint)
            }
            PurchaseFlow.INSTALL_COMPANION_APP -> {
                binding.llCompanionAppSection.isVisible = true
                setAllMethodsHint(binding.tvCompanionAppHint)
            }
            PurchaseFlow.NO_PAYMENT_WITH_DETAILS -> {
                binding.llNoPaymentSection.isVisible = true
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Builds the payment-details URL with the same query as openSiteForInformation, puts it in
     * place of URL_PLACEHOLDER in the string resource, and renders the result as HTML so the link
     * can be tapped. Unlike the open-site methods, tapping this link does not set the resume check
     * flag.
     */
    private fun setAllMethodsHint(textView: TextView) {
        val paymentInformationWebUrl = "https://${configRepo.host}/request/payment_details/?${getWebParams()}"
        val hintText = getString(R.string.purchase_noSuitableMethod_hint)
            .replace("URL_PLACEHOLDER", paymentInformationWebUrl)
        textView.text = MyLib.fromHtml(hintText)
        textView.allowLinkOpeningOnTap()
    }

    /**
     * [PurchaseFlow] is GOOGLE_PLAY_BILLING, but we may suggest to try WEB_BILLING.
     */
    private fun showWebBillingSuggestionDialog() {
        analyticRepo.logEvent("webBilling_suggestDialog_showed")
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.purchase_tryWebBilling_msg)
            .setPositiveButton(R.string.purchase_openSite_action) { _,_ ->
                analyticRepo.logEvent("webBilling_suggestDialog_openSiteClicked")
                // Goes through openSiteForPayment, so returning from the browser triggers the
                // backend pro check in onResume.
                openSiteForPayment()
            }
            .setNegativeButton(android.R.string.ok, null)
            .show()
    }

    private fun openSiteForInformation() {
        val webParams = getWebParams()
        val url = "https://${configRepo.host}/request/payment_details/?$webParams"
        val browserIntent = IntentUtils.getBrowserIntent(url)
        // The browser is only started if some app can handle the intent, and the resume flag is
        // set only then, so no backend query happens if nothing opened.
        if (checkIntent(browserIntent)) {
            startActivity(browserIntent)
            checkProByBackendOnResume = true
        }
    }

    private fun openSiteForPayment() {
        val webParams = getWebParams()
        val urlForPayment = "https://${configRepo.host}/request/payment/?$webParams"
        val browserIntent = IntentUtils.getBrowserIntent(urlForPayment)
        if (checkIntent(browserIntent)) {
            startActivity(browserIntent)
            checkProByBackendOnResume = true
        }
    }

    /**
     * Uri.Builder percent-encodes each value, and encodedQuery gives the joined form, for example
     * code=…&email=…&client=…&lang=…; the email pair is left out when no Google account is known.
     */
    private fun getWebParams(): String? {
        val builder: Uri.Builder = Uri.Builder()
        builder.appendQueryParameter("code", backendBillingRepo.code)
        val googleAccount = profileRepo.googleAccountFlow.value
        googleAccount?.email?.let { builder.appendQueryParameter("email", it) }
        builder.appendQueryParameter("client", "android-194")
        builder.appendQueryParameter("lang", localeRepo.langApplied)
        return builder.build().encodedQuery
    }

    /**
     * Product details are only queried if the purchase query succeeded, because && short-circuits;
     * either failure leads to the problem dialog, which closes the screen.
     */
    private fun requestGooglePlayDataAndUpdateViews() {
        lifecycleScope.launch {
            val isPurchasesObtained = googlePlayBillingRepo.queryPurchases()
            val isProductDetailsObtained = isPurchasesObtained && googlePlayBillingRepo.queryProductDetails()

            if (isPurchasesObtained && isProductDetailsObtained) {
                // Views are filled before the pro check so the price and state rows reflect the
                // maps just loaded.
                fillViews()
                googlePlayBillingRepo.checkIfProByActivePurchases()
            }
            else {
                if (isActive) {
                    // skip the dialog if the coroutine has been cancelled
                    showProblemDialog()
                }
            }
        }
    }

    /**
     * With the support-developer switch on, only the 1-month and extra one-time rows show; with it
     * off, the 1-month, 6-month and 1-year rows show, plus the plain one-time row only when the
     * config allows it.
     */
    private fun updateGooglePlayViewsVisibility() {
        val isSupportDeveloper = binding.swSupportDeveloper.isChecked
        if (isSupportDeveloper) {
            binding.ll1monthSection.isVisible = true
            binding.ll6monthSection.isVisible = false
            binding.ll1yearSection.isVisible = false
            binding.llOnetimeSection.isVisible = false
            binding.llOnetimeExtraSection.isVisible = true
        } else {
            binding.ll1monthSection.isVisible = true
            binding.ll6monthSection.isVisible = true
            binding.ll1yearSection.isVisible = true
            binding.llOnetimeExtraSection.isVisible = false
            binding.llOnetimeSection.isVisible = configRepo.showOneTimeVariant
        }
    }

    private fun setListeners() {
        binding.ivClose.setOnSafeClickListener {
            finish()
        }

        binding.tvOpenSiteForPayment.setOnSafeClickListener {
            openSiteForPayment()
        }

        binding.tvInstallCompanionApp.setOnSafeClickListener {
            openAltAppPage()
        }

        binding.tvOpenSiteForDetails.setOnSafeClickListener {
            openSiteForInformation()
        }


        // Each product row logs a generic click event and then its own, then starts the billing
        // flow in lifecycleScope so the call is cancelled if the activity is destroyed.
        binding.ll1monthSection.setOnSafeClickListener {
            analyticRepo.logEvent("purchase_variantAny_clicked")
            analyticRepo.logEvent("purchase_variant1month_clicked")
            lifecycleScope.launch {
                googlePlayBillingRepo.launchBillingFlow(this@PurchaseActivity, target1Month)
            }
        }

        binding.ll6monthSection.setOnSafeClickListener {
            analyticRepo.logEvent("purchase_variantAny_clicked")
            analyticRepo.logEvent("purchase_variant6month_clicked")
            lifecycleScope.launch {
                googlePlayBillingRepo.launchBillingFlow(this@PurchaseActivity, target6Month)
            }
        }

        binding.ll1yearSection.setOnSafeClickListener {
            analyticRepo.logEvent("purchase_variantAny_clicked")
            analyticRepo.logEvent("purchase_variant1year_clicked")
            lifecycleScope.launch {
                googlePlayBillingRepo.launchBillingFlow(this@PurchaseActivity, target1Year)
            }
        }

        binding.llOnetimeSection.setOnSafeClickListener {
            analyticRepo.logEvent("purchase_variantAny_clicked")
            analyticRepo.logEvent("purchase_variantOneTime_clicked")
            lifecycleScope.launch {
                googlePlayBillingRepo.launchBillingFlow(this@PurchaseActivity, targetOnetime)
            }
        }

        binding.llOnetimeExtraSection.setOnSafeClickListener {
            analyticRepo.logEvent("purchase_variantAny_clicked")
            analyticRepo.logEvent("purchase_variantOneTimeExtra_clicked")
            lifecycleScope.launch {
                googlePlayBillingRepo.launchBillingFlow(this@PurchaseActivity, targetOnetimeExtra)
            }
        }

        // Both arguments are ignored; any toggle just recomputes which product rows are visible.
        binding.swSupportDeveloper.setOnCheckedChangeListener { _, _ ->
            analyticRepo.logEvent("purchase_supportDeveloper_clicked")
            updateGooglePlayViewsVisibility()
        }
    }

    private fun openAltAppPage() {
        val altAppId = "com.torlaria.gymup.exercises"
        val intent = IntentUtils.getGooglePlayIntent(altAppId)
        if (checkIntent(intent)) {
            startActivity(intent)
        }
        // Set even when no store app can take the intent, so onResume still checks the aggregator
        // status on return.
        checkProByAltAppOnResume = true
    }

    /**
     * Each product falls back to an error text when its details are missing from the map.
     * Subscriptions read the first pricing phase of the first offer, and one-time products read
     * oneTimePurchaseOfferDetails; the !! calls throw if a subscription ID maps to a one-time
     * product or the reverse.
     */
    private fun fillViews() {
        // set price details
        val details1month: ProductDetails? = googlePlayBillingRepo.productDetailsMap[target1Month]
        if (details1month == null) {
            binding.tv1monthPrice.setText(R.string.error_error2)
        } else {
            val subscriptionPricingPhase = details1month.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0]

            binding.tv1monthPrice.text =
                getString(R.string.purchase_1monthPrice2_msg, subscriptionPricingPhase.formattedPrice)
            fillPurchaseState(binding.tv1monthPurchaseState, target1Month)
        }

        val details6month = googlePlayBillingRepo.productDetailsMap[target6Month]
        if (details6month == null) {
            binding.tv6monthPrice.setText(R.string.error_error2)
            binding.tv6monthPricePerMonth.setText(R.string.error_error2)
        } else {
            val subscriptionPricingPhase = details6month.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0]

            binding.tv6monthPrice.text =
                getString(R.string.purchase_6monthPrice_msg, subscriptionPricingPhase.formattedPrice)
            // monthly equivalent of the subscription price
            var pricePerMonth = subscriptionPricingPhase.priceAmountMicros.toFloat()
                .div(1_000_000f).div(6)
                .formatForMonthlyPrice()
            binding.tv6monthPricePerMonth.text =
                getString(R.string.purchase_pricePerMonth_msg, pricePerMonth)
            fillPurchaseState(binding.tv6monthPurchaseState, target6Month)
        }

        val details1year = googlePlayBillingRepo.productDetailsMap[target1Year]
        if (details1year == null) {
            binding.tv1yearPrice.setText(R.string.error_error2)
            binding.tv1yearPricePerMonth.setText(R.string.error_error2)
        } else {
            val subscriptionPricingPhase = details1year.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0]

            binding.tv1yearPrice.text =
                getString(R.string.purchase_1yearPrice_msg, subscriptionPricingPhase.formattedPrice)
            // monthly equivalent of the subscription price
            var pricePerMonth = subscriptionPricingPhase.priceAmountMicros.toFloat()
                .div(1_000_000f).div(12)
                .formatForMonthlyPrice()
            binding.tv1yearPricePerMonth.text =
                getString(R.string.purchase_pricePerMonth_msg, pricePerMonth)
            fillPurchaseState(binding.tv1yearPurchaseState, target1Year)
        }

        val detailsOnetime = googlePlayBillingRepo.productDetailsMap[targetOnetime]
        if (detailsOnetime == null) {
            binding.tvOnetimePrice.setText(R.string.error_error2)
        } else {
            val oneTimePurchaseOfferDetails = detailsOnetime.oneTimePurchaseOfferDetails!!
            binding.tvOnetimePrice.text =
                getString(R.string.purchase_onetimePrice_msg, oneTimePurchaseOfferDetails.formattedPrice)
            fillPurchaseState(binding.tvOnetimePurchaseState, targetOnetime)
        }

        val detailsOnetimeExtra = googlePlayBillingRepo.productDetailsMap[targetOnetimeExtra]
        if (detailsOnetimeExtra == null) {
            binding.tvOnetimeExtraPrice.setText(R.string.error_error2)
        } else {
            val oneTimePurchaseOfferDetails = detailsOnetimeExtra.oneTimePurchaseOfferDetails!!
            binding.tvOnetimeExtraPrice.text =
                getString(R.string.purchase_onetimePrice_msg, oneTimePurchaseOfferDetails.formattedPrice)
            fillPurchaseState(binding.tvOnetimeExtraPurchaseState, targetOnetimeExtra)
        }
    }

    /**
     * The label is hidden first so a row with no purchase in purchasesMap shows no old state from
     * an earlier fill.
     */
    private fun fillPurchaseState(
        tvState: TextView,
        productId: String
    ) {
        tvState.isVisible = false

        val purchase = googlePlayBillingRepo.purchasesMap[productId] ?: return

        tvState.isVisible = true
        when (purchase.purchaseState) {
            1 -> { // purchased
                tvState.setText(R.string.purchase_purchasedState_msg)
                tvState.setTextColor(color(R.color.green))
            }
            2 -> { // pending
                tvState.setText(R.string.purchase_pendingState_msg)
                tvState.setTextColor(color(R.color.blue))
            }
            else -> {
                tvState.setText(R.string.purchase_unknownState_msg)
                tvState.setTextColor(Color.RED)
            }
        }
    }

    // whole prices are kept, prices from 10 up are rounded up to a whole number,
    // lower prices are rounded to one decimal digit
    private fun Float.formatForMonthlyPrice(): String {
        var absPrice = this.toInt()
        val pricePerMonthStr = if (this - absPrice == 0f) {
            "$absPrice"
        } else {
            if (this >= 10) {
                // 11.09 -> 12
                absPrice++
                absPrice.toString()
            } else {
                var tmp = this
                tmp *= 10
                tmp = tmp.roundToInt().toFloat()
                tmp /= 10
                "$tmp"
            }
        }
        return pricePerMonthStr
    }

    /**
     * The dialog cannot be cancelled and its only button finishes the activity, so without Google
     * Play data the user can only leave the screen.
     */
    private fun showProblemDialog() {
        analyticRepo.logEvent("purchase_problemDialogShowed")
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.purchase_noGPConnection_error)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                finish()
            }
            .show()
    }

    /**
     * Built when the activity is constructed, so it already exists when onCreate registers it.
     * Both callbacks skip work once the activity is finishing, and each one re-queries purchases
     * and details so the state labels update after a purchase.
     */
    private val billingListener = object : GooglePlayBillingRepo.PurchaseListener {
        override fun onPurchaseAcknowledged() {
            if (!isFinishing) {
                showSuccessPaymentDialog()
                requestGooglePlayDataAndUpdateViews()
            }
        }

        override fun onPurchasePending() {
            if (!isFinishing) {
                showPendingTransactionDialog()
                requestGooglePlayDataAndUpdateViews()
            }
        }
    }

    companion object {
        /**
         * Callers use this to open the screen instead of building the intent themselves.
         */
        fun getStartIntent(context: Context)= Intent(context, PurchaseActivity::class.java)
    }
}
