/*
 * Shows the subscription and one-time purchase options with their store prices and the state of
 * each product already bought. The data path is a chain: onCreate, onBillingConnected and
 * onPurchasesUpdated each call queryPurchases; its success calls querySkuDetails, whose success
 * calls updatePrices, which fills each price row and lets showPurchaseState label it. An error at
 * either query step opens a dialog whose only outcomes close the activity. The support-developer
 * checkbox switches which purchase buttons are visible, and each button logs analytics events
 * before handing its product id to BillingManager.
 */
package com.torlaria.gymup.main.monetization

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import base.BaseToolbarActivity
import dialog.AlertDialogBuilder
import com.torlaria.gymup.R
import com.torlaria.gymup.main.ConfigManager
import com.android.billingclient.api.Purchase
import kotlin.math.roundToInt
import util.IntentHelper
import billing.BillingManager
import databinding.ActivityPurchaseBinding
import analytics.Analytics

class PurchaseActivity : BaseToolbarActivity() {

    /**
     * Inflated in onCreate before any other step. Every view access below depends on it.
     */
    private lateinit var mBinding: ActivityPurchaseBinding

    /**
     * Reads the cached BillingManager.skuDetails for five product ids. A missing entry puts error
     * text in that row's price fields, and that row's purchase-state label is then left untouched.
     */
    private fun updatePrices() {
        val skuDetailMap = BillingManager.skuDetails

        // 1month
        val oneMonthSkuDetails = skuDetailMap["gold_1month"]
        if (oneMonthSkuDetails == null)
            mBinding.tv1monthPrice.setText(R.string.error_error2)
        else {
            mBinding.tv1monthPrice.text = getString(R.string.purchase_1monthPrice2_msg, oneMonthSkuDetails.price)
            showPurchaseState(mBinding.tv1monthPurchaseState, "gold_1month")
        }

        // 6 months
        val sixMonthSkuDetails = skuDetailMap["gold_6months_v2"]
        if (sixMonthSkuDetails == null) {
            mBinding.tv6monthPrice.setText(R.string.error_error2)
            mBinding.tv6monthPricePerMonth.setText(R.string.error_error2)
        } else {
            mBinding.tv6monthPrice.text = getString(R.string.purchase_6monthPrice_msg, sixMonthSkuDetails.price)
            // priceAmountMicros is in millionths of the currency unit. For example, 89940000
            // micros gives 89.94, divided by 6 gives 14.99, and that is shown as "15".
            val pricePerMonth = formatPricePerMonth((sixMonthSkuDetails.priceAmountMicros / 1E6f) / 6)
            mBinding.tv6monthPricePerMonth.text = getString(R.string.purchase_pricePerMonth_msg, pricePerMonth)
            showPurchaseState(mBinding.tv6monthPurchaseState, "gold_6months_v2")
        }

        // 1year
        val oneYearSkuDetails = skuDetailMap["gold_1year_v3"]
        if (oneYearSkuDetails == null) {
            mBinding.tv1yearPrice.setText(R.string.error_error2)
            mBinding.tv1yearPricePerMonth.setText(R.string.error_error2)
        } else {
            mBinding.tv1yearPrice.text = getString(R.string.purchase_1yearPrice_msg, oneYearSkuDetails.price)
            // Here the price is split over 12 months. For example, 47880000 micros gives 47.88 /
            // 12 = 3.99, which is formatted as "4.0".
            val pricePerMonth = formatPricePerMonth((oneYearSkuDetails.priceAmountMicros / 1E6f) / 12)
            mBinding.tv1yearPricePerMonth.text = getString(R.string.purchase_pricePerMonth_msg, pricePerMonth)
            showPurchaseState(mBinding.tv1yearPurchaseState, "gold_1year_v3")
        }

        // one time
        val oneTimeSkuDetails = skuDetailMap["gold_onetime"]
        if (oneTimeSkuDetails == null)
            mBinding.tvOnetimePrice.setText(R.string.error_error2)
        else {
            mBinding.tvOnetimePrice.text = getString(R.string.purchase_onetimePrice_msg, oneTimeSkuDetails.price)
            showPurchaseState(mBinding.tvOnetimePurchaseState, "gold_onetime")
        }

        // one time extra
        val oneTimeExtraSkuDetails = skuDetailMap["gold_onetime_v2"]
        if (oneTimeExtraSkuDetails == null)
            mBinding.tvOnetimeExtraPrice.setText(R.string.error_error2)
        else {
            mBinding.tvOnetimeExtraPrice.text = getString(R.string.purchase_onetimePrice_msg, oneTimeExtraSkuDetails.price)
            showPurchaseState(mBinding.tvOnetimeExtraPurchaseState, "gold_onetime_v2")
        }
    }

    // Whole prices are shown as is, prices from 10 up are rounded up, smaller ones keep one decimal
    private fun formatPricePerMonth(price: Float): String {
        val int = price.toInt()
        return if (price - int == 0f)
            int.toString()
        else if (price >= 10f)
            (int + 1).toString()
        else
            ((price * 10).roundToInt() / 10f).toString()
    }

    /**
     * Second step of the chain. Prices are shown only after the purchases are known, so each row
     * can also display its purchase state.
     */
    private fun querySkuDetails() {
        val productListener = object : BillingManager.Listener {
            override fun onSuccess() {
                // The billing callback may arrive after the user has closed the screen. Returning
                // early then skips the view updates and the dialog.
                if (isFinishing)
                    return
                updatePrices()
            }

            override fun onError(msg: String) {
                if (isFinishing)
                    return
                showNoGpConnectionDialog()
            }
        }
        BillingManager.querySkuDetails(productListener)
    }

    private fun setupClickListeners() {
        mBinding.btnClose.setOnClickListener { onCloseClicked(it) }
        mBinding.btn1month.setOnClickListener { onOneMonthClicked(it) }
        mBinding.btn6month.setOnClickListener { onSixMonthsClicked(it) }
        mBinding.btn1year.setOnClickListener { onOneYearClicked(it) }
        mBinding.btnOnetime.setOnClickListener { onOneTimeClicked(it) }
        mBinding.btnOnetimeExtra.setOnClickListener { onOneTimeExtraClicked(it) }
        mBinding.btnProVersion.setOnClickListener { onProVersionClicked(it) }
        // Each change of the checkbox logs an event and switches the set of visible buttons.
        mBinding.cbSupportDeveloper.setOnCheckedChangeListener { buttonView, isChecked -> onSupportDeveloperChecked(buttonView, isChecked)  }
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun onOneMonthClicked(view: View) {
        Analytics.logEvent("purchase_variantAny_clicked")
        Analytics.logEvent("purchase_variant1month_clicked")
        BillingManager.launchPurchaseFlow(this, "gold_1month")
    }

    private fun onSixMonthsClicked(view: View) {
        Analytics.logEvent("purchase_variantAny_clicked")
        Analytics.logEvent("purchase_variant6month_clicked")
        BillingManager.launchPurchaseFlow(this, "gold_6months_v2")
    }

    private fun onOneYearClicked(view: View) {
        Analytics.logEvent("purchase_variantAny_clicked")
        Analytics.logEvent("purchase_variant1year_clicked")
        BillingManager.launchPurchaseFlow(this, "gold_1year_v3")
    }

    private fun onOneTimeClicked(view: View) {
        Analytics.logEvent("purchase_variantAny_clicked")
        Analytics.logEvent("purchase_variantOneTime_clicked")
        BillingManager.launchPurchaseFlow(this, "gold_onetime")
    }

    private fun onOneTimeExtraClicked(view: View) {
        Analytics.logEvent("purchase_variantAny_clicked")
        Analytics.logEvent("purchase_variantOneTimeExtra_clicked")
        BillingManager.launchPurchaseFlow(this, "gold_onetime_v2")
    }

    private fun onProVersionClicked(view: View) {
        Analytics.logEvent("purchase_variantAny_clicked")
        Analytics.logEvent("purchase_variantProVersion_clicked")
        // The pro app is opened only when canHandleIntent accepts the Intent. Otherwise the click
        // only logs the two events.
        IntentHelper.createIntent("com.torlaria.gymup_pro", "fromFreeVersion").let {
            if (canHandleIntent(it))
                startActivity(it)
        }
    }

    private fun showPurchaseState(view: TextView, sku: String) {
        // The label is hidden first, so a product with no entry in BillingManager.purchases shows
        // nothing, even if the label was visible before.
        view.visibility = View.GONE

        val purchase = BillingManager.purchases[sku] ?: return
        view.visibility = View.VISIBLE

        // PURCHASED gives green text and PENDING gives blue text. Any other state gets the
        // unknown-state message in red.
        when(purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                view.setText(R.string.purchase_purchasedState_msg)
                view.setTextColor(ContextCompat.getColor(this, R.color.green))
            }
            Purchase.PurchaseState.PENDING -> {
                view.setText(R.string.purchase_pendingState_msg)
                view.setTextColor(ContextCompat.getColor(this, R.color.blue))
            }
            else -> {
                view.setText(R.string.purchase_unknownState_msg)
                view.setTextColor(Color.RED)
            }
        }
    }

    private fun onSupportDeveloperChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        Analytics.logEvent("purchase_supportDeveloper_clicked")
        updateVariantVisibility()
    }

    /**
     * When checked, only the 1-month and extra one-time buttons show. When unchecked, the 1-month,
     * 6-month and 1-year buttons always show, the extra one-time button is hidden, and the
     * one-time and pro buttons depend on ConfigManager flags.
     */
    private fun updateVariantVisibility() {
        if (mBinding.cbSupportDeveloper.isChecked) {
            mBinding.btn1month.visibility = View.VISIBLE
            mBinding.btn6month.visibility = View.GONE
            mBinding.btn1year.visibility = View.GONE
            mBinding.btnOnetime.visibility = View.GONE
            mBinding.btnOnetimeExtra.visibility = View.VISIBLE
            mBinding.btnProVersion.visibility = View.GONE
        } else {
            mBinding.btn1month.visibility = View.VISIBLE
            mBinding.btn6month.visibility = View.VISIBLE
            mBinding.btn1year.visibility = View.VISIBLE
            mBinding.btnOnetimeExtra.visibility = View.GONE
            mBinding.btnOnetime.visibility = if (ConfigManager.get().showOneTimeVariant) View.VISIBLE else View.GONE
            mBinding.btnProVersion.visibility = if (ConfigManager.get().showProVariant) View.VISIBLE else View.GONE
        }
    }

    private fun showNoGpConnectionDialog() {
        Analytics.logEvent("purchase_problemDialogShowed")
        // OK and cancel both finish the activity, so the screen never stays open after a failed
        // query.
        AlertDialogBuilder(this)
            .setMessage(R.string.purchase_noGPConnection_error)
            .setPositiveButton(android.R.string.ok) { dialog, which -> onNoGpDialogOkClicked(dialog, which) }
            .setOnCancelListener { onNoGpDialogCancelled(it) }
            .show()
    }

    private fun onNoGpDialogOkClicked(dialog: DialogInterface, which: Int) {
        finish()
    }

    private fun onNoGpDialogCancelled(dialog: DialogInterface) {
        finish()
    }

    /**
     * A new billing connection restarts the chain, so the prices and states are loaded again.
     */
    override fun onBillingConnected() {
        super.onBillingConnected()
        queryPurchases()
    }

    private fun queryPurchases() {
        val productListener = object : BillingManager.Listener {
            override fun onSuccess() {
                if (isFinishing)
                    return
                querySkuDetails()
            }

            override fun onError(msg: String) {
                if (isFinishing)
                    return
                showNoGpConnectionDialog()
            }
        }
        BillingManager.queryPurchases(productListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityPurchaseBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        Analytics.logEvent("purchase_purchaseActivityOpened")

        // Starts the purchase, details and prices chain, then sets the buttons from the checkbox's
        // current state before the click handlers are attached.
        queryPurchases()
        updateVariantVisibility()
        setupClickListeners()
    }

    /**
     * A changed purchase reruns the whole chain, so the state labels and prices are refreshed
     * together.
     */
    override fun onPurchasesUpdated() {
        super.onPurchasesUpdated()
        queryPurchases()
    }
}
