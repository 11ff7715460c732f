/*
 * The screen loads the user's purchases and the product details from BillingManager, fills a price
 * label and a purchase-state label for each subscription or one-time variant, and starts a billing
 * flow when a variant section is tapped. onCreate first picks one of two product id sets based on
 * ConfigManager.upperPrice, then calls updateAll, updateViewsVisibility and setListeners. All
 * three read the lateinit id fields, so the ids must be assigned before any of them runs.
 * updateAll runs in lifecycleScope and runs again on the pending and acknowledged purchase
 * callbacks, so the labels refresh as purchase state changes. If either query fails, a dialog that
 * cannot be cancelled closes the screen.
 */
package com.torlaria.gymup.presentation.monetization

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.data.legacy.FbManager
import com.torlaria.gymup.data.legacy.monetization.BillingManager
import com.torlaria.gymup.databinding.ActivityBuyBinding
import com.torlaria.gymup.presentation.base.activity.My1Activity
import com.android.billingclient.api.Purchase
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.launch

import kotlin.math.roundToInt

/**
 * Экран покупки подписки
 */
class PurchaseActivity : My1Activity() {
    private lateinit var mBinding: ActivityBuyBinding
    /**
     * Product ids for each variant, assigned once in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var target1Month: String
    lateinit var target6Month: String
    lateinit var target1Year: String
    lateinit var targetOnetime: String
    lateinit var targetOnetimeExtra: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityBuyBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        FbManager.logEvent("purchase_purchaseActivityOpened")

        // The lower set's extra one-time id is the same string as the upper set's regular one-time
        // id, gold_onetime_v2.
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

        // updateAll only launches a coroutine, so the layout shows its initial text until both
        // queries finish.
        updateAll()
        updateViewsVisibility()
        setListeners()
    }

    /**
     * Rebuilds the labels so a purchase that just became pending shows the pending state text.
     */
    override fun onPurchasePending() {
        super.onPurchasePending()
        updateAll()
    }

    override fun onPurchaseAcknowledged() {
        super.onPurchaseAcknowledged()
        updateAll()
    }

    private fun updateAll() {
        lifecycleScope.launch {
            // Purchases are queried before product details so that purchasesMap is filled before
            // fillViews reads it through fillPurchaseState. A false result stops here, and product
            // details are not queried.
            if (!BillingManager.queryPurchases()) {
                showProblemDialog()
                return@launch
            }
            if (BillingManager.querySkuDetails()) {
                fillViews()
                // Runs only after both queries succeeded and the views were filled.
                BillingManager.checkIfProByActivePurchases()
            } else {
                showProblemDialog()
            }
        }
    }

    /**
     * Refresh views visibility.
     */
    private fun updateViewsVisibility() {
        // With the support switch on, only the 1-month and extra one-time sections are shown. With
        // it off, the 1-month, 6-month and 1-year sections are always shown, the extra one-time
        // section is hidden, and the one-time and pro sections follow their ConfigManager flags.
        if (mBinding.swSupportDeveloper.isChecked) {
            mBinding.ll1monthSection.visibility = View.VISIBLE
            mBinding.ll6monthSection.visibility = View.GONE
            mBinding.ll1yearSection.visibility = View.GONE
            mBinding.llOnetimeSection.visibility = View.GONE
            mBinding.llOnetimeExtraSection.visibility = View.VISIBLE
            mBinding.llProVersionSection.visibility = View.GONE
        } else {
            mBinding.ll1monthSection.visibility = View.VISIBLE
            mBinding.ll6monthSection.visibility = View.VISIBLE
            mBinding.ll1yearSection.visibility = View.VISIBLE
            mBinding.llOnetimeExtraSection.visibility = View.GONE
            mBinding.llOnetimeSection.visibility = if (ConfigManager.showOneTimeVariant) View.VISIBLE else View.GONE
            mBinding.llProVersionSection.visibility = if (ConfigManager.showProVariant) View.VISIBLE else View.GONE
        }
    }

    private fun setListeners() {
        mBinding.ivClose.setOnClickListener { finish() }
        mBinding.ll1monthSection.setOnClickListener {
            FbManager.logEvent("purchase_variantAny_clicked")
            FbManager.logEvent("purchase_variant1month_clicked")
            // launchBillingFlow is called from a coroutine in lifecycleScope, so the call is
            // cancelled if the activity is destroyed while it is suspended.
            lifecycleScope.launch {
                BillingManager.launchBillingFlow(this@PurchaseActivity, target1Month)
            }
        }
        mBinding.ll6monthSection.setOnClickListener {
            FbManager.logEvent("purchase_variantAny_clicked")
            FbManager.logEvent("purchase_variant6month_clicked")
            lifecycleScope.launch {
                BillingManager.launchBillingFlow(this@PurchaseActivity, target6Month)
            }
        }
        mBinding.ll1yearSection.setOnClickListener {
            FbManager.logEvent("purchase_variantAny_clicked")
            FbManager.logEvent("purchase_variant1year_clicked")
            lifecycleScope.launch {
                BillingManager.launchBillingFlow(this@PurchaseActivity, target1Year)
            }
        }
        mBinding.llOnetimeSection.setOnClickListener {
            FbManager.logEvent("purchase_variantAny_clicked")
            FbManager.logEvent("purchase_variantOneTime_clicked")
            lifecycleScope.launch {
                BillingManager.launchBillingFlow(this@PurchaseActivity, targetOnetime)
            }
        }
        mBinding.llOnetimeExtraSection.setOnClickListener {
            FbManager.logEvent("purchase_variantAny_clicked")
            FbManager.logEvent("purchase_variantOneTimeExtra_clicked")
            lifecycleScope.launch {
                BillingManager.launchBillingFlow(this@PurchaseActivity, targetOnetimeExtra)
            }
        }
        mBinding.llProVersionSection.setOnClickListener {
            FbManager.logEvent("purchase_variantAny_clicked")
            FbManager.logEvent("purchase_variantProVersion_clicked")
            // The pro variant is not billed here. It opens the Play listing of a separate package
            // instead, and the intent is started only when checkIntent returns true.
            val intent = IntentUtils.getGooglePlayIntent(
                "com.torlaria.gymup_pro",
                "fromFreeVersion"
            )
            if (checkIntent(intent)) startActivity(intent)
        }
        // Only visibility is changed here, because fillViews has already filled every section,
        // hidden or not.
        mBinding.swSupportDeveloper.setOnCheckedChangeListener { _, _ ->
            FbManager.logEvent("purchase_supportDeveloper_clicked")
            updateViewsVisibility()
        }
    }

    /**
     * Each section looks up its id in skuDetailsMap. When an entry is missing, the price labels,
     * including any per-month label, show the error text and fillPurchaseState is not called, so
     * the state label keeps whatever it had before.
     */
    private fun fillViews() {
        // fill 1month section
        val skuDetails1Month = BillingManager.skuDetailsMap[target1Month]
        if (skuDetails1Month == null) {
            mBinding.tv1monthPrice.setText(R.string.error_error2)
        } else {
            mBinding.tv1monthPrice.text = getString(R.string.purchase_1monthPrice2_msg, skuDetails1Month.getPrice())
            fillPurchaseState(mBinding.tv1monthPurchaseState, target1Month)
        }
        // fill 6mounth section
        val skuDetails6Month = BillingManager.skuDetailsMap[target6Month]
        if (skuDetails6Month == null) {
            mBinding.tv6monthPrice.setText(R.string.error_error2)
            mBinding.tv6monthPricePerMonth.setText(R.string.error_error2)
        } else {
            mBinding.tv6monthPrice.text = getString(R.string.purchase_6monthPrice_msg, skuDetails6Month.getPrice())
            // priceAmountMicros is the price times 1,000,000. For example, 59,990,000 micros
            // becomes 59.99, and divided by 6 that is about 9.998. This is below 10, so it is
            // rounded to one decimal, giving "10.0".
            val pricePerMonth = getMonthlyPrice(skuDetails6Month.priceAmountMicros / 1000000f / 6)
            mBinding.tv6monthPricePerMonth.text =
                getString(R.string.purchase_pricePerMonth_msg, pricePerMonth)
            fillPurchaseState(mBinding.tv6monthPurchaseState, target6Month)
        }
        // fill 1yearSection
        val skuDetails1Year = BillingManager.skuDetailsMap[target1Year]
        if (skuDetails1Year == null) {
            mBinding.tv1yearPrice.setText(R.string.error_error2)
            mBinding.tv1yearPricePerMonth.setText(R.string.error_error2)
        } else {
            mBinding.tv1yearPrice.text = getString(R.string.purchase_1yearPrice_msg, skuDetails1Year.getPrice())
            // For example, 1,199,000,000 micros becomes 1199, and divided by 12 that is about
            // 99.92. This is 10 or more and not whole, so it is rounded up to "100".
            val pricePerMonth = getMonthlyPrice(skuDetails1Year.priceAmountMicros / 1000000f / 12)
            mBinding.tv1yearPricePerMonth.text =
                getString(R.string.purchase_pricePerMonth_msg, pricePerMonth)
            fillPurchaseState(mBinding.tv1yearPurchaseState, target1Year)
        }
        // fill onetime section
        val skuDetails = BillingManager.skuDetailsMap[targetOnetime]
        if (skuDetails == null) {
            mBinding.tvOnetimePrice.setText(R.string.error_error2)
        } else {
            mBinding.tvOnetimePrice.text = getString(R.string.purchase_onetimePrice_msg, skuDetails.getPrice())
            fillPurchaseState(mBinding.tvOnetimePurchaseState, targetOnetime)
        }
        // fill onetime extra section
        val skuDetails2 = BillingManager.skuDetailsMap[targetOnetimeExtra]
        if (skuDetails2 == null) {
            mBinding.tvOnetimeExtraPrice.setText(R.string.error_error2)
        } else {
            mBinding.tvOnetimeExtraPrice.text = getString(R.string.purchase_onetimePrice_msg, skuDetails2.getPrice())
            fillPurchaseState(mBinding.tvOnetimeExtraPurchaseState, targetOnetimeExtra)
        }
    }

    /**
     * Fills [tvState] with purchase state info.
     * Hides it if there is no purchase for [sku].
     */
    private fun fillPurchaseState(tvState: TextView, sku: String) {
        // The label is hidden first, so a state shown by an earlier fill disappears once the id is
        // no longer in purchasesMap.
        tvState.visibility = View.GONE
        val purchase = BillingManager.purchasesMap[sku] ?: return

        tvState.visibility = View.VISIBLE
        // Any state other than PURCHASED or PENDING gets the unknown-state text in red.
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
     * A whole value is returned without decimals, for example 60 divided by 6 gives "10". A
     * fractional value of 10 or more is cut to its integer part and then raised by one. A
     * fractional value below 10 is rounded to one decimal and printed with Float.toString, so 4.99
     * becomes 49.9, then 50, then "5.0".
     */
    private fun getMonthlyPrice(exactPricePerMonth: Float): String {
        val pricePerMonthInt = exactPricePerMonth.toInt()
        return if (exactPricePerMonth - pricePerMonthInt == 0f) {
            pricePerMonthInt.toString()
        } else if (exactPricePerMonth >= 10) {
            (pricePerMonthInt + 1).toString()
        } else {
            ((exactPricePerMonth * 10).roundToInt() / 10f).toString()
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the OK button, which finishes the
     * activity. This stops the user from staying on a screen with missing or stale prices.
     */
    private fun showProblemDialog() {
        FbManager.logEvent("purchase_problemDialogShowed")
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.purchase_noGPConnection_error)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int -> finish() }
            .show()
    }
}
