/*
 * Wraps the Play Billing client for the one in-app product "rek_off", which turns ads off. connect
 * must run first: it builds the client with a purchase listener and starts the connection, and on
 * success it fills the SKU details map and checks past purchases. Every completed purchase goes
 * through payComplete, which stores a flag in SharedPreferences, shows a toast and sets
 * RekOffChange.rek_off. Setting that flag notifies the registered listeners. launchBilling needs
 * the SKU details query to have finished.
 */
package com.lorvavo.bartoappfree.bill

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.lorvavo.bartoappfree.R
import es.dmoral.toasty.Toasty
import kotlin.properties.Delegates

/**
 * Выспомогательный класс для обработки покупок.
 */
class Billing {
    /**
     * Filled asynchronously by querySkuDetails and keyed by SKU string; reading it before the
     * first querySkuDetails call throws.
     */
    private lateinit var mSkuDetailsMap: MutableMap<String, SkuDetails>

    lateinit var mBillingClient: BillingClient
    lateinit var _context: Context

    private var mSkuId = "rek_off"
    /**
     * Only payComplete sets this, and nothing here resets it to false.
     */
    var rekOff: Boolean = false

    fun connect(_context: Context) {
        //Создание библиотеки оплаты com.android.Billing
        this._context = _context
        // The listener receives purchases made through launchBillingFlow; one PURCHASED entry is
        // enough to call payComplete, and pending entries alone do not trigger it.
        mBillingClient = BillingClient.newBuilder(_context)
                .enablePendingPurchases()
                .setListener { billingResult, list ->
                    if (billingResult?.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null
                            && list.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                        payComplete()
                    }
                }.build()

        //Необходимо создать и запустить BillingClient перед вызовом любых методов.
        mBillingClient.startConnection(object : BillingClientStateListener {
            //Установлено ли соединение с библиотекой биллинга
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // If setup fails, nothing is queried, and the empty disconnect handler below means
                // no reconnection is attempted.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    //Отправить запрос в Google на получение информации о SKU и списке продуктов Google Play.
                    querySkuDetails()
                    //Проверка уже совершённых покупок
                    val purchasesList = queryPurchases() as List<Purchase>
                    val size = purchasesList.size
                    // payComplete can run once for each matching purchase, repeating the toast and
                    // the listener notifications.
                    for (i in 0 until size) {
                        val purchase = purchasesList[i]
                        //Получение заказа Id
                        val orderId: String = purchase.orderId
                        //Если покупка оплачена
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && TextUtils.equals(mSkuId, orderId)) {
                            payComplete()
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    //Запрос на получение списка продуктов, поступивших в Google Play.
    fun querySkuDetails() {
        // Each call replaces the map with an empty one, so launchBilling finds no details until
        // this query's callback adds them.
        mSkuDetailsMap = LinkedHashMap<String, SkuDetails>()
        val params = SkuDetailsParams.newBuilder()
        //Список идентификаторов запрашиваемых продуктов
        val skuList = ArrayList<String>()
        skuList.add(mSkuId)
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        //Запрос на получение информации о продукте.
        mBillingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    // A duplicate SKU overwrites the earlier entry.
                    mSkuDetailsMap.put(skuDetails.sku, skuDetails)
                }
            }
        }
    }

    //Запрос уже совершённых покупок
    private fun queryPurchases(): MutableList<Purchase>? {
        // This queries purchases synchronously, so the result is available inside the setup
        // callback.
        val purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        return purchasesResult.purchasesList
    }

    private fun payComplete() {
        //Отключение рекламы после покупки
        rekOff = true
        // The preference key and the file name both come from string resources, so any code
        // reading the flag must use the same two resources.
        val keyP = _context.getResources().getString(R.string.rek_off)
        val preferences = _context.getResources().getString(R.string.bartopref)
        val pref: SharedPreferences = _context.getSharedPreferences(preferences, Context.MODE_PRIVATE)
        // apply writes to disk asynchronously, while the in-memory value changes at once.
        pref.edit().putBoolean(keyP, true).apply()

        Toasty.info(_context, "Спасибо за вашу поддержку!", Toast.LENGTH_SHORT, true).show()
        // The observable delegate fires on every assignment, so listeners are notified even when
        // rek_off was already true.
        RekOffChange.rek_off = true
    }

    //Запуск окна оплаты
    fun launchBilling(skuId: String?, activity: Activity) {
        // This needs the SKU details for skuId to be in the map; if the query has not returned or
        // the ID is unknown, the !! throws.
        this.__activity = activity

        //Форма заказа
        val flowParams = BillingFlowParams.newBuilder()
                //Установленный выше SkuDetails продукта
                .setSkuDetails(mSkuDetailsMap[skuId]!!)
                .build()
        //запуск окна оплаты
        mBillingClient.launchBillingFlow(__activity, flowParams)
    }

    lateinit var __activity: Activity

    interface InterfaceRefreshList {
        fun refreshListRequest()
    }

    object RekOffChange {
        /**
         * Listeners are added directly to this public list and are notified in the order they were
         * added; nothing here removes them.
         */
        var rekoffListeners = ArrayList<InterfaceRefreshList>()

        /**
         * The callback ignores oldValue and newValue and simply asks every listener to refresh.
         */
        var rek_off: Boolean by Delegates.observable(false) { property, oldValue, newValue ->
            for (listener in rekoffListeners) {
                listener.refreshListRequest()
            }
        }
    }
}
