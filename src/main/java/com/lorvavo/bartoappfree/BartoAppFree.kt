/*
 * Sets up objects shared across the process when the app starts. These are an InterAds built from
 * the application context and two string resources, and a Billing client that connects at once.
 * Both are kept in the companion object, so other classes can reach them without a context.
 */
package com.lorvavo.bartoappfree

import android.app.Application
import android.content.Context
import com.lorvavo.bartoappfree.ads.InterAds
import com.lorvavo.bartoappfree.bill.Billing
import com.lorvavo.bartoappfree.fragment.MainMenuItem
import java.util.ArrayList

class BartoAppFree : Application(){

    private var sInstance: Context? = null
    override fun onCreate() {
        super.onCreate()

        IAds = InterAds(applicationContext,R.string.prefrek,R.string.inter)
        sInstance = this
        billing = Billing()
        billing.connect(applicationContext)

    }
    override fun onTerminate() {
        BartoAppFree.IAds.rekshow = false
        super.onTerminate()
    }
    val instance: Context?
        get() = sInstance
    companion object{
        /**
         * These are lateinit, so reading billing or IAds before onCreate runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var billing: Billing
        var itemsList: MutableList<MainMenuItem> = ArrayList()
        lateinit var IAds: InterAds

    }

}
