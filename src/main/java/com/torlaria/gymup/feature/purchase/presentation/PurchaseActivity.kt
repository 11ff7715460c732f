/*
 * Shows the purchase screen and sends the user down one of several payment paths picked once per
 * instance by the purchase-flow use case: in-store subscriptions and one-time products, a payment
 * website, a companion app, or a details-only section. updateAllViews shows the matching section.
 * The store path loads purchases and product details in a coroutine, fills prices and purchase
 * states, and lets each tapped variant start a billing flow. Paths that leave the app set a flag
 * first, and onResume reads it to check Pro status and show the success dialog. The billing
 * listener is added in onCreate and removed in onDestroy.
 */
package com.torlaria.gymup.feature.purchase.presentation

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.ui.base.BaseActivity
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.allowLinkOpeningOnTap
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ActivityBuyBinding
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.purchase.domain.AppStatus
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.purchase.domain.BackendBillingProvider
import com.torlaria.gymup.feature.purchase.domain.GetPurchaseFlowUseCase
import com.torlaria.gymup.feature.purchase.domain.GooglePlayBillingProvider
import com.torlaria.gymup.feature.purchase.domain.PurchaseFlow
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

import kotlin.math.roundToInt

/**
 * binding is lateinit and is assigned in onCreate, so every view helper below must run only after
 * onCreate has inflated the layout.
 */
class PurchaseActivity : BaseActivity() {

    private lateinit var binding: ActivityBuyBinding

    private val configProvider: ConfigProvider by inject()
    private val googlePlayBillingProvider: GooglePlayBillingProvider by inject()
    private val backendBillingProvider: BackendBillingProvider by inject()
    private val localeManager: LocaleManager by inject()
    private val profileManager: ProfileManager by inject()
    private val appStatusProvider: AppStatusProvider by inject()
    private val getPurchaseFlowUseCase: GetPurchaseFlowUseCase by inject()

    /**
     * Read once when the activity is constructed. The lazy product ids and the host in the web
     * URLs all use this snapshot, so a config change made while the screen is open does not reach
     * it.
     */
    private var config = configProvider.config

    // взводится после открытия страницы приложения-компаньона, проверяется в onResume
    private var checkProByAltAppOnResume = false

    // взводится после открытия сайта, в onResume доступность Про проверяется через бэкенд
    private var checkProByBackendOnResume = false

    /**
     * Each product id is resolved on first access from config.upperPrice. For example, upperPrice
     * true gives "gold_1month_v2" and false gives "gold_1month". The same id is used for the price
     * lookup in fillViews and for launchBillingFlow.
     */
    private val target1Month: String by lazy {
        if (config.upperPrice) "gold_1month_v2"
        else "gold_1month"
    }
    private val target6Month: String by lazy {
        if (config.upperPrice) "gold_6months_v3"
        else "gold_6months_v2"
    }
    private val target1Year: String by lazy {
        if (config.upperPrice) "gold_1year_v4"
        else "gold_1year_v3"
    }
    private val targetOnetime: String by lazy {
        if (config.upperPrice) "gold_onetime_v2"
        else "gold_onetime"
    }
    private val targetOnetimeExtra: String by lazy {
        if (config.upperPrice) "gold_onetime_v3"
        else "gold_onetime_v2"
    }
    /**
     * Evaluated during construction, so the flow stays fixed for the life of this instance.
     * updateAllViews switches on it and does not ask the use case again.
     */
    private val purchaseFlow: PurchaseFlow = getPurchaseFlowUseCase.execute()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )
        binding = ActivityBuyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // With edge-to-edge the transparent bars sit over the layout, so the content container is
        // passed to addInsetsToView.
        addInsetsToView(binding.llContent)


        analyticManager.logEvent("purchase_purchaseActivityOpened")
        setListeners()
        updateAllViews()

        // Registered only after the views exist, because both callbacks refill them. The matching
        // removal is in onDestroy, so a destroyed activity no longer gets callbacks.
        googlePlayBillingProvider.addListener(billingListener)
    }

    override fun onResume() {
        super.onResume()

        // The backend check takes priority over the companion-app check. The flag is cleared
        // before the request starts, so a later resume does not repeat it. Only a result of
        // exactly true shows the dialog; false or null shows nothing.
        if (checkProByBackendOnResume) {
            checkProByBackendOnResume = false
            lifecycleScope.launch {
                if (backendBillingProvider.checkPro() == true) {
                    analyticManager.logEvent("altApp_successDialog_showed")
                    showSuccessPaymentDialog()
                }
            }
        } else if (checkProByAltAppOnResume) {
            // This check needs no coroutine. The flag is not cleared here, so every later resume
            // checks the app status again.
            if (appStatusProvider.getAppStatus() == AppStatus.ProByAltApp) {
                showSuccessPaymentDialog()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        googlePlayBillingProvider.removeListener(billingListener)
    }

    // private methods ---------------------------------------------------------
    private fun updateAllViews() {
        // рендерим панельки с этим поведением от purchaseFlow.
        binding.llGooglePlaySection.visibility = View.GONE
        // All four sections are hidden first, so after the when below exactly the section for the
        // current flow is visible.
        binding.llTinkoffSection.visibility = View.GONE
        binding.llCompanionAppSection.visibility = View.GONE
        binding.llNoPaymentSection.visibility = View.GONE

        when (purchaseFlow) {
            PurchaseFlow.GOOGLE_PLAY_BILLING -> {
                binding.llGooglePlaySection.visibility = View.VISIBLE
                requestGooglePlayDataAndUpdateViews()
                // Visibility is applied at once from the switch state. Prices arrive later, when
                // the coroutine started on the line above calls fillViews.
                updateGooglePlayViewsVisibility()
            }
            PurchaseFlow.GOOGLE_PLAY_BILLING_WITH_WEB_BILLING_SUGGESTION -> {
                binding.llGooglePlaySection.visibility = View.VISIBLE
                requestGooglePlayDataAndUpdateViews()
                updateGooglePlayViewsVisibility()
                // The site-suggestion dialog opens on top of the store section. The store section
                // keeps working behind it, and the dialog's OK button just closes it.
                showWebBillingSuggestionDialog()
            }
            PurchaseFlow.WEB_BILLING -> {
                binding.llTinkoffSection.visibility = View.VISIBLE
                setAllMethodsHint(binding.tvTinkoffHint)
            }
            PurchaseFlow.INSTALL_COMPANION_APP -> {
                binding.llCompanionAppSection.visibility = View.VISIBLE
                setAllMethodsHint(binding.tvCompanionAppHint)
            }
            PurchaseFlow.NO_PAYMENT_WITH_DETAILS -> {
                binding.llNoPaymentSection.visibility = View.VISIBLE
            }
        }
    }

    private fun setAllMethodsHint(textView: TextView) {
        // This is the same details URL that openSiteForInformation opens. It is put into the HTML
        // template in place of URL_PLACEHOLDER, and allowLinkOpeningOnTap then makes the link
        // tappable.
        val url = "https://${config.host}/request/payment_details/?${getWebParams()}"
        val templateText = getString(R.string.purchase_noSuitableMethod_hint)
        textView.text = MyLib.fromHtml(templateText.replace("URL_PLACEHOLDER", url))
        textView.allowLinkOpeningOnTap()
    }

    private fun showWebBillingSuggestionDialog() {
        analyticManager.logEvent("webBilling_suggestDialog_showed")
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.purchase_tryWebBilling_msg)
            .setPositiveButton(R.string.purchase_openSite_action) { _: DialogInterface?, _: Int ->
                analyticManager.logEvent("webBilling_suggestDialog_openSiteClicked")
                openSiteForPayment()
            }
            .setNegativeButton(android.R.string.ok, null)
            .show()
    }

    private fun openSiteForInformation() {
        val params = getWebParams()
        val url = "https://${config.host}/request/payment_details/?$params"
        val intent = IntentUtils.getBrowserIntent(url)
        // The backend check on return is armed only when a browser can handle the intent. If no
        // browser opens, coming back does not query the backend.
        if (checkIntent(intent)) {
            startActivity(intent)

            // при возврате доступность Про проверяется через бэкенд
            checkProByBackendOnResume = true
        }
    }

    private fun openSiteForPayment() {
        val params = getWebParams()
        // This differs from openSiteForInformation only in the path, which is payment instead of
        // payment_details. Both use the same query parameters and the same resume check.
        val url = "https://${config.host}/request/payment/?$params"
        val intent = IntentUtils.getBrowserIntent(url)
        if (checkIntent(intent)) {
            startActivity(intent)

            // при возврате доступность Про проверяется через бэкенд
            checkProByBackendOnResume = true
        }
    }

    /**
     * Builds the percent-encoded query string in a fixed order: code, optional email, client,
     * lang. For example, with no signed-in account, code "abc" and lang "en" the result is
     * "code=abc&client=android-200&lang=en".
     */
    private fun getWebParams(): String? {
        return Uri.Builder().apply {
            appendQueryParameter("code", backendBillingProvider.code)
            // Email is added only when a Google account is signed in and has an email. In every
            // other case the parameter is left out rather than sent empty.
            val account = profileManager.googleAccountFlow.value as GoogleSignInAccount?
            if (account != null) {
                account.email?.let {
                    appendQueryParameter("email", it)
                }
            }
            appendQueryParameter("client", "android-200")
            appendQueryParameter("lang", localeManager.langApplied)
        }.build().encodedQuery
    }

    private fun requestGooglePlayDataAndUpdateViews() {
        lifecycleScope.launch {
            // Both queries must succeed, and purchases are queried first. Because &&
            // short-circuits, product details are not requested if the purchase query fails.
            // fillViews runs before checkIfProByActivePurchases, so the views are filled before
            // that check.
            if (googlePlayBillingProvider.queryPurchases() &&
                googlePlayBillingProvider.queryProductDetails()
            ) {
                fillViews()
                googlePlayBillingProvider.checkIfProByActivePurchases()
            } else {
                // isActive is checked so the dialog is not built after lifecycleScope has been
                // cancelled by destroy. Both a failed query and a cancelled scope fall into this
                // else branch.
                if (isActive) {
                    showProblemDialog()
                }
            }
        }
    }

    private fun updateGooglePlayViewsVisibility() {
        // When the switch is on, only the 1-month and extra one-time variants show. When it is
        // off, the 1-month, 6-month and 1-year variants show, plus the plain one-time variant only
        // if config.showOneTimeVariant is set.
        val isSupportDeveloperChecked = binding.swSupportDeveloper.isChecked
        if (isSupportDeveloperChecked) {
            binding.ll1monthSection.visibility = View.VISIBLE
            binding.ll6monthSection.visibility = View.GONE
            binding.ll1yearSection.visibility = View.GONE
            binding.llOnetimeSection.visibility = View.GONE
            binding.llOnetimeExtraSection.visibility = View.VISIBLE
        } else {
            binding.ll1monthSection.visibility = View.VISIBLE
            binding.ll6monthSection.visibility = View.VISIBLE
            binding.ll1yearSection.visibility = View.VISIBLE
            binding.llOnetimeSection.visibility = if (config.showOneTimeVariant) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.llOnetimeExtraSection.visibility = View.GONE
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
        // Each variant logs a generic event and then its own event. It starts billing inside
        // lifecycleScope because launchBillingFlow is called from a coroutine. The purchase
        // outcome comes back through billingListener, not here.
        binding.ll1monthSection.setOnSafeClickListener {
            analyticManager.logEvent("purchase_variantAny_clicked")
            analyticManager.logEvent("purchase_variant1month_clicked")
            lifecycleScope.launch {
                googlePlayBillingProvider.launchBillingFlow(this@PurchaseActivity, target1Month)
            }
        }
        binding.ll6monthSection.setOnSafeClickListener {
            analyticManager.logEvent("purchase_variantAny_clicked")
            analyticManager.logEvent("purchase_variant6month_clicked")
            lifecycleScope.launch {
                googlePlayBillingProvider.launchBillingFlow(this@PurchaseActivity, target6Month)
            }
        }
        binding.ll1yearSection.setOnSafeClickListener {
            analyticManager.logEvent("purchase_variantAny_clicked")
            analyticManager.logEvent("purchase_variant1year_clicked")
            lifecycleScope.launch {
                googlePlayBillingProvider.launchBillingFlow(this@PurchaseActivity, target1Year)
            }
        }
        binding.llOnetimeSection.setOnSafeClickListener {
            analyticManager.logEvent("purchase_variantAny_clicked")
            analyticManager.logEvent("purchase_variantOneTime_clicked")
            lifecycleScope.launch {
                googlePlayBillingProvider.launchBillingFlow(this@PurchaseActivity, targetOnetime)
            }
        }
        binding.llOnetimeExtraSection.setOnSafeClickListener {
            analyticManager.logEvent("purchase_variantAny_clicked")
            analyticManager.logEvent("purchase_variantOneTimeExtra_clicked")
            lifecycleScope.launch {
                googlePlayBillingProvider.launchBillingFlow(this@PurchaseActivity, targetOnetimeExtra)
            }
        }
        // The new checked value is ignored here; updateGooglePlayViewsVisibility reads isChecked
        // again itself.
        binding.swSupportDeveloper.setOnCheckedChangeListener { _, _ ->
            analyticManager.logEvent("purchase_supportDeveloper_clicked")
            updateGooglePlayViewsVisibility()
        }
    }

    private fun openAltAppPage() {
        val intent = IntentUtils.getGooglePlayIntent("com.torlaria.gymup.exercises")
        if (checkIntent(intent)) {
            startActivity(intent)
        }
        // Set whether or not the store page actually opened, so the next resume always checks the
        // app status.
        checkProByAltAppOnResume = true
    }

    private fun fillViews() {
        // For each target, a missing entry in productDetailsMap shows an error text in the price
        // fields. Subscriptions read the first pricing phase of their first offer, and one-time
        // products read oneTimePurchaseOfferDetails. The !! asserts that these parts exist.
        var productDetails: ProductDetails? = googlePlayBillingProvider.productDetailsMap[target1Month]
        if (productDetails == null) {
            binding.tv1monthPrice.setText(R.string.error_error2)
        } else {
            val pricingPhase =
                productDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0]
            binding.tv1monthPrice.text =
                getString(R.string.purchase_1monthPrice2_msg, pricingPhase.formattedPrice)
            fillPurchaseState(binding.tv1monthPurchaseState, "gold_1month_v2")
        }
        productDetails = googlePlayBillingProvider.productDetailsMap[target6Month]
        if (productDetails == null) {
            binding.tv6monthPrice.setText(R.string.error_error2)
            binding.tv6monthPricePerMonth.setText(R.string.error_error2)
        } else {
            val pricingPhase =
                productDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0]
            binding.tv6monthPrice.text =
                getString(R.string.purchase_6monthPrice_msg, pricingPhase.formattedPrice)
            // Micros are converted to currency units and then spread over 6 months. For example,
            // 1990000000 micros gives 1990, then 331.67 per month, which getMonthlyPrice shows as
            // "332".
            val exactPricePerMonth = pricingPhase.priceAmountMicros / 1000000f / 6f
            binding.tv6monthPricePerMonth.text = getString(
                R.string.purchase_pricePerMonth_msg,
                getMonthlyPrice(exactPricePerMonth)
            )
            fillPurchaseState(binding.tv6monthPurchaseState, "gold_6months_v3")
        }
        productDetails = googlePlayBillingProvider.productDetailsMap[target1Year]
        if (productDetails == null) {
            binding.tv1yearPrice.setText(R.string.error_error2)
            binding.tv1yearPricePerMonth.setText(R.string.error_error2)
        } else {
            val pricingPhase =
                productDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0]
            binding.tv1yearPrice.text =
                getString(R.string.purchase_1yearPrice_msg, pricingPhase.formattedPrice)
            // This is the same conversion spread over 12 months. For example, 59990000 micros
            // gives 59.99, then about 4.999 per month, which getMonthlyPrice shows as "5.0".
            val exactPricePerMonth = pricingPhase.priceAmountMicros / 1000000f / 12f
            binding.tv1yearPricePerMonth.text = getString(
                R.string.purchase_pricePerMonth_msg,
                getMonthlyPrice(exactPricePerMonth)
            )
            fillPurchaseState(binding.tv1yearPurchaseState, "gold_1year_v4")
        }
        productDetails = googlePlayBillingProvider.productDetailsMap[targetOnetime]
        if (productDetails == null) {
            binding.tvOnetimePrice.setText(R.string.error_error2)
        } else {
            binding.tvOnetimePrice.text = getString(
                R.string.purchase_onetimePrice_msg,
                productDetails.oneTimePurchaseOfferDetails!!.formattedPrice
            )
            fillPurchaseState(binding.tvOnetimePurchaseState, targetOnetime)
        }
        productDetails = googlePlayBillingProvider.productDetailsMap[targetOnetimeExtra]
        if (productDetails == null) {
            binding.tvOnetimeExtraPrice.setText(R.string.error_error2)
        } else {
            binding.tvOnetimeExtraPrice.text = getString(
                R.string.purchase_onetimePrice_msg,
                productDetails.oneTimePurchaseOfferDetails!!.formattedPrice
            )
            fillPurchaseState(binding.tvOnetimeExtraPurchaseState, targetOnetimeExtra)
        }
    }

    /**
     * The label is hidden first and stays hidden when purchasesMap has no entry for productId.
     * Otherwise PURCHASED shows in green, PENDING in blue, and any other state in red.
     */
    private fun fillPurchaseState(tvState: TextView, productId: String) {
        tvState.visibility = View.GONE
        val purchase = googlePlayBillingProvider.purchasesMap[productId] ?: return
        tvState.visibility = View.VISIBLE
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                tvState.setText(R.string.purchase_purchasedState_msg)
                tvState.setTextColor(color(R.color.green))
            }
            Purchase.PurchaseState.PENDING -> {
                tvState.setText(R.string.purchase_pendingState_msg)
                tvState.setTextColor(color(R.color.blue))
            }
            else -> {
                tvState.setText(R.string.purchase_unknownState_msg)
                tvState.setTextColor(Color.RED)
            }
        }
    }

    /**
     * Builds the per-month price text from the exact value and has three cases: whole numbers,
     * values of 10 or more, and values below 10.
     */
    private fun getMonthlyPrice(exactPricePerMonth: Float): String {
        val result: String
        // The fractional part. When it is exactly zero the whole number is printed without a
        // decimal, so 500.0 becomes "500".
        val excessNumber = exactPricePerMonth - exactPricePerMonth.toInt()
        if (excessNumber == 0f) {
            result = exactPricePerMonth.toInt().toString()
        } else {
            // At 10 or more, any fraction rounds up to the next whole number, so 331.67 becomes
            // "332" and 10.01 becomes "11". Below 10, the value is rounded to one decimal, so
            // 0.8316 becomes 8/10, which is "0.8".
            result =
                if (exactPricePerMonth >= 10) (exactPricePerMonth.toInt() + 1).toString()
                else ((10 * exactPricePerMonth).roundToInt() / 10f).toString()
        }
        return result
    }

    /**
     * The dialog cannot be cancelled, and its only button finishes the activity. Without store
     * data the user therefore cannot stay on this screen.
     */
    private fun showProblemDialog() {
        analyticManager.logEvent("purchase_problemDialogShowed")
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.purchase_noGPConnection_error)
            .setCancelable(false)
            .setPositiveButton(
                android.R.string.ok
            ) { _: DialogInterface?, _: Int -> finish() }
            .show()
    }

    /**
     * Both callbacks do nothing once the activity is finishing. Otherwise each shows its dialog
     * and then reloads purchases and prices, so the state labels reflect the new purchase.
     */
    private val billingListener = object : GooglePlayBillingProvider.PurchaseListener {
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
         * Carries no extras, because this activity decides its payment flow itself through
         * getPurchaseFlowUseCase.
         */
        fun getStartIntent(context: Context) = Intent(context, PurchaseActivity::class.java)
    }
}
