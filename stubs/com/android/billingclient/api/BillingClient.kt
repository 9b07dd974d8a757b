// Stand-in for the Google Play Billing library (a billing service, not rebuilt here): only the members
// the app calls. It answers unpaid: setup succeeds, each requested sku has its details, no purchase
// is owned and a billing flow buys nothing. Only a test's own call to deliverTestPurchase completes one.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object BillingResponseCode {
        const val OK = 0
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases() = this

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(listener)
    }

    fun startConnection(stateListener: BillingClientStateListener) =
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) =
        responseListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), params.skus.map { SkuDetails(it) })

    /**
     * Always empty here; the real client lists owned purchases.
     */
    fun queryPurchases(skuType: String) = PurchasesResult(mutableListOf())

    /**
     * Returns OK but shows no purchase screen and never calls the listener, unlike the real
     * client.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = BillingResult(BillingResponseCode.OK)

    /** Test only: the store reports the sku bought, as after a paid billing flow. */
    fun deliverTestPurchase(sku: String) =
        listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(Purchase(sku, Purchase.PurchaseState.PURCHASED)))

    class PurchasesResult(val purchasesList: MutableList<Purchase>?)

    companion object {
        fun newBuilder(context: Context) = Builder()
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

class Purchase(val orderId: String, val purchaseState: Int) {
    object PurchaseState {
        const val PURCHASED = 1
    }
}

class SkuDetails(val sku: String)

class SkuDetailsParams(val skus: List<String>) {
    class Builder {
        private var skus: List<String> = emptyList()

        fun setSkusList(skus: List<String>) = apply { this.skus = skus }

        fun setType(type: String) = this

        fun build() = SkuDetailsParams(skus)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams {
    class Builder {
        fun setSkuDetails(skuDetails: SkuDetails) = this

        fun build() = BillingFlowParams()
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
