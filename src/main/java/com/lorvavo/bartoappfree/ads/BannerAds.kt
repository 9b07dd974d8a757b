package com.lorvavo.bartoappfree.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * Holds the banner found by the last showBanner call; reading mAdView before any call throws
 * because it is lateinit.
 */
class BannerAds {

    lateinit var mAdView: AdView

    fun showBanner(context: Context, activity: Activity, idBannerView: Int) {
        // Initialization is started on every call and its completion is not awaited, so the load
        // below goes ahead regardless.
        MobileAds.initialize(context, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
        })

        val configuration = RequestConfiguration
                .Builder()
                .build()
        MobileAds.setRequestConfiguration(configuration)

        // The activity's layout must already contain an AdView with idBannerView, or the cast to
        // AdView fails.
        mAdView = activity.findViewById(idBannerView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mAdView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        })
    }
}
